/*
 * Collects a table definition step by step (name, type, instance constructor, primary-key columns,
 * regular columns and relations) and passes it all to a new Table in build. The relation builders
 * are created with this builder, the table name as owner and the target class. The collections are
 * created on first use, so a builder that never received columns or relations keeps them null
 * until build.
 */
package net.selvarel.sql.util.schema;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import net.selvarel.sql.util.Key;
import net.selvarel.util.ListBackedSet;
import net.selvarel.util.Strings;

@Getter
public class TableBuilder<T> {

    private String name;

    private Set<Relation> relationships;

    private Map<String, Column> columns;

    private Set<Column<T, ?, ?>> primaryKey;

    private Function<Key, T> constructor;

    private Class<T> type;

    public TableBuilder(String name, Class<T> type) {
        this.name = Strings.requireNotBlank(name, "name is required");
        this.type = Objects.requireNonNull(type, "type is required");
    }

    public static <K> TableBuilder<K> table(String name, Class<K> type) {
        return new TableBuilder<>(name, type);
    }

    public TableBuilder<T> constructor(Function<Key, T> constructor) {
        this.constructor = constructor;
        return this;
    }

    /**
     * Adds the column to the primary key only. Unlike the varargs overload, it does not also
     * register it as a regular column.
     */
    public <K> TableBuilder<T> primaryKey(String name, Function<T, K> getter, BiConsumer<T, K> setter) {
        getPrimaryKey().add(new Column<>(name, setter, getter));
        return this;
    }

    public <K> TableBuilder<T> primaryKey(String name, Function<T, K> getter) {
        return primaryKey(name, getter, null);
    }

    @SafeVarargs
    public final TableBuilder<T> primaryKey(Column<T, ?, ?>... columns) {
        // The arguments are gathered into a Set first. The order in which they reach the primary
        // key and the column map therefore follows that set's iteration, not the argument order.
        Set<Column<T, ?, ?>> columnSet = Arrays.stream(columns).collect(Collectors.toSet());
        getPrimaryKey().addAll(columnSet);
        columnSet.forEach(this::column);
        return this;
    }

    public Set<Column<T, ?, ?>> getPrimaryKey() {
        if (primaryKey == null) {
            // Created lazily. build reads the field directly, so a builder on which no primary key
            // was ever declared passes null to Table and fails there with a NullPointerException.
            primaryKey = new ListBackedSet<>(1);
        }
        return primaryKey;
    }

    public <K, Z> TableBuilder<T> column(Column<T, K, Z> column) {
        initColumns();
        columns.put(column.getName(), column);
        return this;
    }

    private void initColumns() {
        if (columns == null) {
            columns = new LinkedHashMap<>();
        }
    }

    public <K> TableBuilder<T> column(String columnName, Function<T, K> getter, BiConsumer<T, K> setter) {
        initColumns();
        columns.put(columnName, new Column<>(columnName, setter, getter));
        return this;
    }

    public <K, Z> ColumnBuilder<T, K, Z> column() {
        initColumns();
        return new ColumnBuilder<>(this);
    }

    public <K, Z> TableBuilder<T> column(String columnName, Function<T, K> getter
            , BiConsumer<T, K> setter
            , Function<Z, K> dbToObjectConverter, Function<K, Z> objectToDbConverter) {
        initColumns();
        columns.put(columnName, new Column<>(columnName, setter, getter, dbToObjectConverter, objectToDbConverter));
        return this;
    }

    public <K> TableBuilder<T> column(String columnName, Function<T, K> getter) {
        initColumns();
        columns.put(columnName, new Column<>(columnName, null, getter));
        return this;
    }

    public final <K> OneToManyBuilder<T, K> oneToMany(Class<K> target) {
        return new OneToManyBuilder<T, K>(this)
                .owner(getName())
                .target(target);
    }

    public final TableBuilder<T> addRelation(Relation<T, ?> relation) {
        if (relationships == null) {
            relationships = new LinkedHashSet<>();
        }
        relationships.add(Objects.requireNonNull(relation, "relation cannot be null"));
        return this;
    }

    public final <K> ManyToOneBuilder<T, K> manyToOne(Class<K> target) {
        return new ManyToOneBuilder<T, K>(this)
                .owner(getName())
                .target(target);
    }

    @SuppressWarnings("unchecked")
    public final <K> OneToOneBuilder<T, K> oneToOne(Class<K> target) {
        return (OneToOneBuilder<T, K>) new OneToOneBuilder<T, K>(this)
                .owner(getName())
                .target(target);
    }

    /**
     * Fails with a null constructor, or with a missing or empty primary key, through the Table and
     * PrimaryKey constructors. initColumns lets a table with no regular columns build with an
     * empty map. Each call makes a new Table that shares the same column and relation objects. The
     * table's schema is not set here.
     */
    public Table<T> build() {
        Table<T> table = new Table<>(name, type, constructor, primaryKey);
        initColumns();
        columns.forEach((name, column) -> {
            table.column(column);
        });
        if (relationships != null) {
            relationships.forEach(table::addRelationship);
        }
        return table;
    }
}
