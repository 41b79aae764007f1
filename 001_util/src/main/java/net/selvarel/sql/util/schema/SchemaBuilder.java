/*
 * Static shortcuts for creating schemas, table builders and columns.
 */
package net.selvarel.sql.util.schema;

import java.util.function.BiConsumer;
import java.util.function.Function;

public class SchemaBuilder {

    public static Schema schema() {
        return new Schema();
    }

    public static Schema schema(String name) {
        return new Schema(name);
    }

    public static <T> TableBuilder<T> table(String name, Class<T> type) {
        return TableBuilder.table(name, type);
    }

    /**
     * Column's constructor takes the setter before the getter, so the arguments swap places here.
     */
    public static <T, K, Z> Column<T, K, Z> col(String name, Function<T, K> getter, BiConsumer<T, K> setter) {
        return new Column<>(name, setter, getter);
    }

    public static <T, K, Z> Column<T, K, Z> col(String name, Function<T, K> getter) {
        return new Column<>(name, null, getter);
    }
}
