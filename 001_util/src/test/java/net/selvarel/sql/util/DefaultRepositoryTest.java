/*
 * Tests DefaultRepository against a separate in-memory H2 database for each test. setUp creates
 * schema sales and maps Order and Item with one key column each and Note with a two-column key; it
 * links orders and items both ways and items to their notes. Tests write with create and save,
 * check the stored rows with raw SQL through column, and read back through get, find and findAll,
 * where depth 1 gives the row alone and each higher depth fills one more layer.
 */
package net.selvarel.sql.util;

import static net.selvarel.sql.util.schema.SchemaBuilder.col;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.selvarel.sql.SQLStatement;
import net.selvarel.sql.SQLTemplate;
import net.selvarel.sql.SQLUtils;
import net.selvarel.sql.util.schema.OneToMany;
import net.selvarel.sql.util.schema.Schema;
import net.selvarel.sql.util.schema.SchemaBuilder;
import net.selvarel.sql.util.schema.TableBuilder;

class DefaultRepositoryTest {

    enum Status { OPEN, SHIPPED }

    static class Order {
        Integer id;
        String customer;
        Status status;
        /**
         * Starts as an empty list because the relation's setter adds each child to it.
         */
        List<Item> items = new ArrayList<>();
    }

    static class Item {
        Integer id;
        String name;
        Order order;
        List<Note> notes = new ArrayList<>();
    }

    static class Note {
        Integer itemId;
        Integer seq;
        String text;
    }

    SQLTemplate sql;
    DefaultRepository<Order> orders;
    DefaultRepository<Item> items;
    DefaultRepository<Note> notes;

    @BeforeEach
    void setUp() {
        // The random UUID keeps each test's database apart. DATABASE_TO_LOWER stores unquoted
        // names in lower case, the same as the names in the mapping.
        sql = new SQLTemplate(JdbcConnectionPool.create("jdbc:h2:mem:" + UUID.randomUUID() + ";DATABASE_TO_LOWER=TRUE", "", ""));
        sql.execute(SQLStatement.sql("create schema sales"));
        sql.execute(SQLStatement.sql("create table sales.orders (id int primary key, customer varchar(20), status varchar(10), item_count int)"));
        sql.execute(SQLStatement.sql("create table sales.items (id int primary key, order_id int, name varchar(20))"));
        sql.execute(SQLStatement.sql("create table sales.notes (item_id int, seq int, text varchar(20), primary key (item_id, seq))"));

        TableBuilder<Order> orderTable = SchemaBuilder.table("orders", Order.class)
                .constructor(key -> new Order())
                .primaryKey(col("id", (Order o) -> o.id, (o, v) -> o.id = v))
                .column("customer", o -> o.customer, (o, v) -> o.customer = v)
                .column("status", o -> o.status, (o, v) -> o.status = v, Status::valueOf, Status::name)
                .column("item_count", o -> o.items.size());
        // The orders-to-items link is built directly with OneToMany.builder, binding orders.id to
        // items.order_id; the items table maps the reverse link with manyToOne below.
        orderTable.addRelation(OneToMany.<Order, Item>builder().name("items").owner("orders").target(Item.class)
                .getter(o -> o.items).setter((o, i) -> o.items.add(i)).columnBindings(Map.of("id", "order_id")).build());
        TableBuilder<Item> itemTable = SchemaBuilder.table("items", Item.class)
                .constructor(key -> new Item())
                .primaryKey(col("id", (Item i) -> i.id, (i, v) -> i.id = v))
                .column("name", i -> i.name, (i, v) -> i.name = v)
                .manyToOne(Order.class).mapColumns("order_id", "id").getter(i -> i.order).setter((i, o) -> i.order = o).create()
                .oneToMany(Note.class).mapColumns("id", "item_id").getter(i -> i.notes).setter((i, n) -> i.notes.add(n)).create();
        TableBuilder<Note> noteTable = SchemaBuilder.table("notes", Note.class)
                .constructor(key -> new Note())
                .primaryKey(col("item_id", (Note n) -> n.itemId, (n, v) -> n.itemId = v), col("seq", (Note n) -> n.seq, (n, v) -> n.seq = v))
                .column("text", n -> n.text, (n, v) -> n.text = v);
        Schema schema = SchemaBuilder.schema("sales").add(orderTable.build()).add(itemTable.build()).add(noteTable.build());

        orders = new DefaultRepository<>(Order.class, schema, sql) { };
        items = new DefaultRepository<>(Item.class, schema, sql) { };
        notes = new DefaultRepository<>(Note.class, schema, sql) { };
    }

    /**
     * Writes the order before its items, while items is still empty, so item_count is stored as 0.
     * Item ids are id * 10 + i, so order(1, "ann", 2) writes items 11 and 12 pointing at order 1;
     * they are added to order.items only in memory.
     */
    Order order(int id, String customer, int itemCount) {
        Order order = new Order();
        order.id = id;
        order.customer = customer;
        order.status = Status.OPEN;
        orders.create(order);
        for (int i = 1; i <= itemCount; i++) {
            Item item = new Item();
            item.id = id * 10 + i;
            item.name = "item " + item.id;
            item.order = order;
            items.create(item);
            order.items.add(item);
        }
        return order;
    }

    void note(int itemId, int seq) {
        Note note = new Note();
        note.itemId = itemId;
        note.seq = seq;
        note.text = "note " + itemId + "." + seq;
        notes.create(note);
    }

    /**
     * Returns the first column of every row as read, so the queries fold each row into one string
     * with concat_ws.
     */
    List<Object> column(String query) {
        return sql.stream(SQLStatement.sql(query), rs -> SQLUtils.getColumn(rs, 1)).collect(Collectors.toList());
    }

    @Test
    void createWritesOneRowWithConvertersAndManyToOneKeys() {
        order(1, "ann", 2);
        // The trailing 0 is item_count: the items were added after the order row was written.
        assertEquals(List.of("1,ann,OPEN,0"), column("select concat_ws(',', id, customer, status, item_count) from sales.orders"));
        assertEquals(List.of("11,1,item 11", "12,1,item 12"),
                column("select concat_ws(',', id, order_id, name) from sales.items order by id"));
        assertThrows(NullPointerException.class, () -> orders.create(null));
    }

    @Test
    void saveChangesOnlyTheRowWithTheKey() {
        Order order = order(1, "ann", 0);
        order(2, "bob", 0);
        order.customer = "amy";
        order.status = Status.SHIPPED;
        // save returns the count of changed rows. Only order 1 is updated, and order 2 keeps bob
        // and OPEN.
        assertEquals(1, orders.save(order));
        assertEquals(List.of("1,amy,SHIPPED", "2,bob,OPEN"),
                column("select concat_ws(',', id, customer, status) from sales.orders order by id"));
    }

    @Test
    void getByKeyAtDepthOneReadsTheRowOnly() {
        order(1, "ann", 2);
        // Depth 1 leaves items empty even though two item rows exist, and an unknown key gives an
        // empty Optional.
        Order order = orders.get(Key.of(1), 1).orElseThrow();
        assertEquals("ann", order.customer);
        assertEquals(Status.OPEN, order.status);
        assertTrue(order.items.isEmpty());
        assertFalse(orders.get(Key.of(9), 1).isPresent());

        note(11, 1);
        note(11, 2);
        assertEquals("note 11.2", notes.get(Key.of("item_id", 11, "seq", 2), 1).orElseThrow().text);
    }

    @Test
    void aTableWithOnlyKeyColumnsIsWrittenAndRead() {
        sql.execute(SQLStatement.sql("create table sales.tags (name varchar(20) primary key)"));
        // The tags table has only its key column, mapped onto Note.text through the single-column
        // primaryKey overload; create and get still work with no column outside the key.
        Schema schema = SchemaBuilder.schema("sales").add(SchemaBuilder.table("tags", Note.class)
                .constructor(key -> new Note()).primaryKey("name", (Note n) -> n.text, (n, v) -> n.text = v).build());
        DefaultRepository<Note> tags = new DefaultRepository<>(Note.class, schema, sql) { };
        Note tag = new Note();
        tag.text = "red";
        tags.create(tag);
        assertEquals("red", tags.get(Key.of("name", "red"), 1).orElseThrow().text);
    }

    @Test
    void findBindsValuesAndFillsTheManyToOneFromTheJoin() {
        order(1, "ann", 2);
        order(2, "bob", 1);
        // The query selects both tables' columns and binds "ann" to its one placeholder. Order 1's
        // items come back in id order, with their order filled from the joined columns.
        List<Item> found = items.find(SQLStatement.sql("select sales.items.*, sales.orders.* from sales.items"
                + " join sales.orders on orders.id = items.order_id where orders.customer = ? order by items.id").bind("ann"))
                .collect(Collectors.toList());
        assertEquals(List.of(11, 12), found.stream().map(i -> i.id).collect(Collectors.toList()));
        assertEquals("ann", found.get(0).order.customer);
        // Both items hold the same Order instance, not one copy per row.
        assertSame(found.get(0).order, found.get(1).order);
    }

    @Test
    void getAtDepthTwoGivesEachChildOnceWithItsOwner() {
        order(1, "ann", 3);
        order(2, "bob", 1);
        // Depth 2 brings the items. The join has three rows for order 1, yet each item appears
        // once and points back at the very Order returned.
        Order order = orders.get(Key.of(1), 2).orElseThrow();
        assertEquals(List.of(11, 12, 13), order.items.stream().map(i -> i.id).sorted().collect(Collectors.toList()));
        order.items.forEach(item -> assertSame(order, item.order));
    }

    @Test
    void getAtDepthThreeGivesEachItemItsOwnNotes() {
        order(1, "ann", 2);
        note(11, 1);
        note(11, 2);
        note(12, 1);
        // Depth 3 reaches the notes: item 11 gets its two and item 12 its one, with none shared
        // between them.
        Order order = orders.get(Key.of(1), 3).orElseThrow();
        Map<Integer, List<String>> notesByItem = order.items.stream().collect(Collectors.toMap(i -> i.id,
                i -> i.notes.stream().map(n -> n.text).sorted().collect(Collectors.toList())));
        assertEquals(Map.of(11, List.of("note 11.1", "note 11.2"), 12, List.of("note 12.1")), notesByItem);
    }

    @Test
    void findAllGivesEachOrderOnce() {
        order(1, "ann", 3);
        order(2, "bob", 1);
        // Collectors.toMap throws on a repeated key, so this also shows that each order comes once
        // despite one join row per item: order 1 has 3 items and order 2 has 1.
        Map<Integer, Integer> itemCounts = orders.findAll(2).collect(Collectors.toMap(o -> o.id, o -> o.items.size()));
        assertEquals(Map.of(1, 3, 2, 1), itemCounts);
        // At depth 1 no items are read, and the two orders still come back once each.
        assertTrue(orders.findAll(1).allMatch(o -> o.items.isEmpty()));
        assertEquals(2, orders.findAll(1).count());
    }
}
