/*
 * Binds one database column to a bean property, converting between the property type K and the
 * database type Z in both directions. Without explicit converters, values pass through unchanged
 * by an unchecked cast. Null values skip the converters both ways, so a converter is never handed
 * null.
 */
package net.selvarel.sql.util.schema;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.selvarel.beans.PropertyBinding;
import net.selvarel.util.NullSafe;
import net.selvarel.util.Strings;

@Data
@EqualsAndHashCode(callSuper = true)
public class Column<T, K, Z> // Prop Type - Data Type
        extends PropertyBinding<T, K> {

    private final String name;
    private final Function<Z, K> dbToObjectConverter;
    private final Function<K, Z> objectToDbConverter;


    public Column(String name, BiConsumer<T, K> setter, Function<T, K> getter) {
        // Identity converters: the database value is used as the property value and vice versa.
        this(name, setter, getter, it -> (K) it, it -> (Z) it);
    }

    public Column(String name, BiConsumer<T, K> setter, Function<T, K> getter, Function<Z, K> dbToObjectConverter,
            Function<K, Z> objectToDbConverter) {
        super(getter, setter);
        this.name = Strings.requireNotBlank(name, "you need to specify the column name");
        // A null converter is replaced with the identity function, so the getters never return
        // null.
        this.dbToObjectConverter = (Function) NullSafe.ifNullReturn(dbToObjectConverter, (Function<Object, Object>) it -> it);
        this.objectToDbConverter = (Function) NullSafe.ifNullReturn(objectToDbConverter, (Function<Object, Object>) it -> it);
    }

    public Z getForDB(T instance) {
        K value = get(instance);
        // For example, with a Boolean-to-Integer converter a true property gives the converted
        // value, while a null property gives null without calling the converter.
        return value != null ? getObjectToDbConverter().apply(value) : null;
    }

    public void setFromDB(T instance, Z dbValue) {
        K value = dbValue != null ? getDbToObjectConverter().apply(dbValue) : null;
        set(instance, value);
    }

    protected void checkValid() {
    }

    /**
     * A column built with a null setter reports itself as not writable.
     */
    public boolean isWritable() {
        return setter != null;
    }

    public boolean isReadable() {
        return getter != null;
    }

}
