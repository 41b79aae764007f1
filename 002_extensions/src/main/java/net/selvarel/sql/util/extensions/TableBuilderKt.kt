/*
 * Adds reified relation helpers to TableBuilder: each takes the target class from K, runs the
 * block on the relation builder, calls create() afterwards and returns this table builder for
 * chaining.
 */
package net.selvarel.sql.util.extensions

import kotlin.reflect.KClass

import net.selvarel.sql.util.schema.ManyToOneBuilder
import net.selvarel.sql.util.schema.OneToManyBuilder
import net.selvarel.sql.util.schema.OneToOneBuilder
import net.selvarel.sql.util.schema.TableBuilder

@Suppress("unused")
class TableBuilderKt<T : Any>(name: String, type: KClass<T>) : TableBuilder<T>(name, type.java) {

    @Suppress("unused")
    inline fun<reified K: Any> oneToMany(builder: OneToManyBuilder<T, K>.() -> Unit) : TableBuilder<*> {
        val oneToManyBuilder = oneToMany<K>(K::class.java)
        builder(oneToManyBuilder)
        oneToManyBuilder.create()
        return this
    }

    @Suppress("unused")
    inline fun<reified K: Any> manyToOne(builder: ManyToOneBuilder<T, K>.() -> Unit) : TableBuilder<T> {
        val manyToOneBuilder = manyToOne<K>(K::class.java)
        builder(manyToOneBuilder)
        manyToOneBuilder.create()
        return this
    }

    @Suppress("unused")
    inline fun<reified K: Any> oneToOne(builder: OneToOneBuilder<T, K>.() -> Unit) : TableBuilder<T> {
        val oneToOneBuilder = oneToOne<K>(K::class.java)
        builder(oneToOneBuilder)
        oneToOneBuilder.create()
        return this
    }
}
