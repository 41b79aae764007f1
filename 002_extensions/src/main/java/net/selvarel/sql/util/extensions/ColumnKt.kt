/*
 * Holds a column's name and Kotlin lambdas in mutable fields for a DSL block to fill, then build()
 * wraps them in Java BiConsumer and Function objects to construct a Column.
 */
package net.selvarel.sql.util.extensions

import java.util.function.BiConsumer
import java.util.function.Function

import net.selvarel.sql.util.schema.Column

@Suppress("unused")
class ColumnKt<T, K, Z>(var name: String? = null,
                        var setter: ((T, K) -> Unit)? = null,
                        var getter: ((T) -> K)? = null,
                        var fromDb: ((Z) -> K)? = null,
                        var toDb: ((K) -> Z)? = null) {
    /**
     * An unset getter makes build throw NullPointerException; other unset lambdas pass through as
     * null.
     */
    fun build(): Column<T, K, Z> {
        return Column(
            name,
            setter?.let { BiConsumer { t: T, z: K -> it(t, z) } },
            getter!!.let { Function { t: T -> it(t) } },
            fromDb?.let { Function { t: Z -> it(t) } },
            toDb?.let { Function { t: K -> it(t) } }
        )
    }
}
