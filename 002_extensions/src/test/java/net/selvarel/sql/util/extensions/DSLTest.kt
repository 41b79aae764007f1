/*
 * Checks the Kotlin extensions. The schema block maps Order, Item and Invoice through the DSL. One
 * test writes and reads them through DefaultRepository on H2, another checks Key.value, and a
 * third checks the plus operator on ModuleBuilder. The tables are created without a schema prefix,
 * and the schema block is given no schema name.
 */
package net.selvarel.sql.util.extensions

import java.util.UUID

import org.h2.jdbcx.JdbcConnectionPool
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

import net.selvarel.container.ModuleBuilder
import net.selvarel.container.injection.BeanDefinition
import net.selvarel.sql.SQLStatement
import net.selvarel.sql.SQLTemplate
import net.selvarel.sql.SQLUtils
import net.selvarel.sql.util.DefaultRepository
import net.selvarel.sql.util.Key
import net.selvarel.sql.util.schema.Schema

enum class Status { OPEN, SHIPPED }

/**
 * Default arguments give Order a no-argument constructor, which the table's constructor block
 * uses.
 */
class Order(var id: Int = 0, var status: Status? = null, val items: MutableList<Item> = mutableListOf())

class Item(var id: Int = 0, var order: Order? = null)

class Invoice(var id: Int = 0, var order: Order? = null)

class DSLTest {

    private val schema = schema {
        table<Order>("orders") {
            constructor { Order() }
            primaryKey<Order, Int, Int>("id") {
                getter = { it.id }
                setter = { order, id -> order.id = id }
            }
            // The property is a Status and the stored value is a String: the text goes through
            // Status.valueOf when reading and name when writing.
            column(Status::class, String::class) {
                name("status").getter { it.status }.setter { order, status -> order.status = status }
                dbToObjectConverter { Status.valueOf(it) }.objectToDbConverter { it.name }
            }
            oneToMany<Item> {
                mapColumns("id", "order_id").getter { it.items }.setter { order, item -> order.items.add(item) }
            }
        }
        table<Item>("items") {
            constructor { Item() }
            primaryKey<Item, Int, Int>("id") {
                getter = { it.id }
                setter = { item, id -> item.id = id }
            }
            manyToOne<Order> {
                mapColumns("order_id", "id").getter { it.order }.setter { item, order -> item.order = order }
            }
        }
        table<Invoice>("invoices") {
            constructor { Invoice() }
            // Only a getter is given, which is enough here because Invoice is written but never
            // read back.
            primaryKey<Invoice, Int, Int>("id") {
                getter = { it.id }
            }
            // invoices.order_id is written from the linked order's id, which the last assertion
            // reads back as 1.
            oneToOne<Order> {
                mapColumns("order_id", "id").getter { it.order }.setter { invoice, order -> invoice.order = order }
            }
        }
    }

    /**
     * The reified T supplies T::class.java, and object : ... {} makes an anonymous subclass on
     * each call, as the Java test does.
     */
    private inline fun <reified T : Any> repository(sql: SQLTemplate, schema: Schema) =
        object : DefaultRepository<T>(T::class.java, schema, sql) {}

    @Test
    fun `a schema declared in the DSL creates and reads an order with its items`() {
        val sql = SQLTemplate(JdbcConnectionPool.create("jdbc:h2:mem:${UUID.randomUUID()};DATABASE_TO_LOWER=TRUE", "", ""))
        sql.execute(SQLStatement.sql("create table orders (id int primary key, status varchar(10))"))
        sql.execute(SQLStatement.sql("create table items (id int primary key, order_id int)"))
        sql.execute(SQLStatement.sql("create table invoices (id int primary key, order_id int)"))
        val orders = repository<Order>(sql, schema)
        val items = repository<Item>(sql, schema)

        val order = Order(1, Status.SHIPPED)
        orders.create(order)
        items.create(Item(11, order))
        items.create(Item(12, order))
        repository<Invoice>(sql, schema).create(Invoice(5, order))

        val read = orders.get(Key.of(1), 2).orElseThrow()
        assertEquals(Status.SHIPPED, read.status)
        assertEquals(listOf(11, 12), read.items.map { it.id }.sorted())
        read.items.forEach { assertSame(read, it.order) }
        // orders and invoices each hold one row, so the cross join gives one line: the status
        // stored by its name, then the invoice's order_id.
        assertEquals(listOf("SHIPPED,1"), sql.stream(SQLStatement.sql("select concat_ws(',', status, order_id) from orders, invoices")) {
            SQLUtils.getColumn<String>(it, 1)
        }.toList())
    }

    @Test
    fun `value converts a present property, else gives the default or throws`() {
        val key = Key.of("id", 5)
        // The Int 5 comes back as 5L, unlike Key.getLong, which throws ClassCastException. A
        // missing property gives the default when one is passed and IllegalArgumentException when
        // it is not.
        assertEquals(5L, key.value<Long>("id"))
        assertEquals(7L, key.value("code", 7L))
        assertThrows(IllegalArgumentException::class.java) { key.value<Long>("code") }
    }

    @Test
    fun `module plus bean adds a startup bean`() {
        val module = ModuleBuilder()
        val bean = BeanDefinition<Runnable>()
        // The plus operator adds the bean to the module's startup beans.
        module + bean
        assertTrue(bean in module.startupBeans)
    }
}
