/*
 * Kotlin DSL helpers over the Java schema builders: each one runs the caller's block on a fresh
 * builder, then finalizes it and returns it, while Key.value reads a property converted to a
 * reified type.
 */
package net.selvarel.sql.util.extensions

import java.math.BigDecimal
import java.math.BigInteger

import kotlin.reflect.KClass

import net.selvarel.container.ModuleBuilder
import net.selvarel.container.injection.BeanDefinition
import net.selvarel.sql.util.Key
import net.selvarel.sql.util.schema.ColumnBuilder
import net.selvarel.sql.util.schema.Schema
import net.selvarel.sql.util.schema.SchemaBuilder
import net.selvarel.sql.util.schema.TableBuilder

inline fun <reified T : Any> Key.value(property: String, defaultValue: T? = null ) : T {
    // A missing property gives the default value, where one is given.
    val rawValue = this[property] ?: defaultValue ?: throw IllegalArgumentException("$property not found in key")
    // The branch is picked by T's qualified name.
    val value = when (T::class.qualifiedName) {
        // Numeric and big types parse the text form, so 42 read as Long gives 42L and a
        // non-numeric string throws NumberFormatException.
        String::class.qualifiedName -> rawValue.toString()
        Int::class.qualifiedName -> rawValue.toString().toInt()
        Byte::class.qualifiedName -> rawValue.toString().toByte()
        Short::class.qualifiedName -> rawValue.toString().toShort()
        // toBoolean yields true only for "true" in any letter case; any other text gives false.
        Boolean::class.qualifiedName -> rawValue.toString().toBoolean()
        Long::class.qualifiedName -> rawValue.toString().toLong()
        Double::class.qualifiedName -> rawValue.toString().toDouble()
        Float::class.qualifiedName -> rawValue.toString().toFloat()
        BigDecimal::class.qualifiedName -> BigDecimal(rawValue.toString())
        BigInteger::class.qualifiedName -> BigInteger( rawValue.toString())
        else -> rawValue
    }
    // Because T is reified this cast is checked, so a value from the else branch that is not a T
    // throws ClassCastException.
    return value as T
}

@Suppress("unused")
fun schema (name: String? = null, builder: Schema.() -> Unit) : Schema {
   val schema =  if(name !=null) SchemaBuilder.schema(name) else SchemaBuilder.schema()
    builder(schema)
    return schema
}

/**
 * Lets moduleBuilder + bean register a startup bean; the expression yields Unit.
 */
operator fun <T: Runnable> ModuleBuilder.plus(beanDefinition: BeanDefinition<T>) {
    addStartupBean(beanDefinition)
}

@Suppress("unused")
fun <T, K : Any, Z : Any> TableBuilder<T>.column(type: KClass<K>, target: KClass<Z>, init: ColumnBuilder<T, K, Z>.() -> Unit) : TableBuilder<T>  {
    // type and target only fix K and Z; the block runs before create() so create() sees the
    // configured values.
    val property = column<K, Z>()
    init.invoke(property)
    property.create()
    return this
}

@Suppress("unused")
fun <T, K, Z> TableBuilder<T>.primaryKey(name: String, init: ColumnKt<T, K, Z>.() -> Unit) : TableBuilder<T>  {
    val property = ColumnKt<T, K, Z>(name = name)
    init.invoke(property)
    // The block must set a getter, else build() throws.
    primaryKey(property.build())
    return this
}

@Suppress("unused")
inline fun<reified T: Any> Schema.table(name: String, table: TableBuilderKt<T>.() -> Unit): TableBuilderKt<T> {
    val tableBuilderKt = TableBuilderKt(name, T::class)
    table.invoke(tableBuilderKt)
    // The table is added to the schema only after the block has configured it.
    add(tableBuilderKt.build())
    return tableBuilderKt
}
