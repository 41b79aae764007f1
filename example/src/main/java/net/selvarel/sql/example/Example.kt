/*
 * Runs a small demo on an in-memory H2 database. It maps Order and Item with the DSL, creates
 * their two tables, writes an order and two items and renames the customer with save. It then
 * prints the order read at depth 2 with its items, followed by the orders from findAll(1).
 */
package net.selvarel.sql.example

import org.h2.jdbcx.JdbcConnectionPool

import net.selvarel.sql.SQLStatement
import net.selvarel.sql.SQLTemplate
import net.selvarel.sql.util.DefaultRepository
import net.selvarel.sql.util.Key
import net.selvarel.sql.util.extensions.column
import net.selvarel.sql.util.extensions.primaryKey
import net.selvarel.sql.util.extensions.schema
import net.selvarel.sql.util.extensions.table
import net.selvarel.sql.util.schema.Schema

class Order(var id: Int = 0, var customer: String? = null, val items: MutableList<Item> = mutableListOf()) {
    override fun toString() = "order $id for $customer"
}

class Item(var id: Int = 0, var name: String? = null, var order: Order? = null) {
    /**
     * order?.id gives null when the item's order was never filled.
     */
    override fun toString() = "item $id $name of ${order?.id}"
}

/**
 * A named subclass for each mapped type, where the tests use anonymous ones.
 */
class Orders(schema: Schema, sql: SQLTemplate) : DefaultRepository<Order>(Order::class.java, schema, sql)

class Items(schema: Schema, sql: SQLTemplate) : DefaultRepository<Item>(Item::class.java, schema, sql)

fun main() {
    val schema = schema {
        table<Order>("orders") {
            constructor { Order() }
            primaryKey<Order, Int, Int>("id") {
                getter = { it.id }
                setter = { order, id -> order.id = id }
            }
            column(String::class, String::class) {
                name("customer").getter { it.customer }.setter { order, customer -> order.customer = customer }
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
            column(String::class, String::class) {
                name("name").getter { it.name }.setter { item, name -> item.name = name }
            }
            manyToOne<Order> {
                mapColumns("order_id", "id").getter { it.order }.setter { item, order -> item.order = order }
            }
        }
    }
    /**
     * DATABASE_TO_LOWER keeps the unquoted table and column names lower case, the same as in the
     * mapping.
     */
    val sql = SQLTemplate(JdbcConnectionPool.create("jdbc:h2:mem:example;DATABASE_TO_LOWER=TRUE", "", ""))
    sql.execute(SQLStatement.sql("create table orders (id int primary key, customer varchar(40))"))
    sql.execute(SQLStatement.sql("create table items (id int primary key, order_id int, name varchar(40))"))
    val orders = Orders(schema, sql)
    val items = Items(schema, sql)

    val order = Order(1, "Ann")
    orders.create(order)
    items.create(Item(11, "pen", order))
    items.create(Item(12, "ink", order))
    order.customer = "Ann Lee"
    /**
     * Rewrites each non-key column of row 1, here only customer, and matches the row on id.
     */
    orders.save(order)

    /**
     * Depth 2 fills items, and each item's order points back at this Order, so an item prints as
     * "item 11 pen of 1".
     */
    val read = orders.get(Key.of(1), 2).orElseThrow()
    println(read)
    read.items.forEach { println("  $it") }
    /**
     * Depth 1 leaves items empty, so this prints only the single order: [order 1 for Ann Lee].
     */
    println("findAll(1): " + orders.findAll(1).toList())
}
