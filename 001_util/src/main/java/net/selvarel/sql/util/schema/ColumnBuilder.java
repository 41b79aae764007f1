/*
 * Collects a column's name, getter, setter and two converters for a TableBuilder. Each setting
 * method only stores its argument and returns this, so calls may come in any order and a repeated
 * call replaces the earlier value. create builds the Column from what was set, passing null for
 * anything never set, hands it to the table builder and returns that builder so the table's chain
 * goes on.
 */
package net.selvarel.sql.util.schema;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Builds a Column and adds it to the table builder. K is the property type and Z the database
 * value type.
 */
public class ColumnBuilder<T, K, Z> {

    private final TableBuilder<T> builder;
    private String name;
    private Function<T, K> getter;
    private BiConsumer<T, K> setter;
    private Function<Z, K> dbToObjectConverter;
    private Function<K, Z> objectToDbConverter;

    public ColumnBuilder(TableBuilder<T> builder) {
        this.builder = builder;
    }

    public ColumnBuilder<T, K, Z> name(String name) {
        this.name = name;
        return this;
    }

    public ColumnBuilder<T, K, Z> getter(Function<T, K> getter) {
        this.getter = getter;
        return this;
    }

    public ColumnBuilder<T, K, Z> setter(BiConsumer<T, K> setter) {
        this.setter = setter;
        return this;
    }

    public ColumnBuilder<T, K, Z> dbToObjectConverter(Function<Z, K> dbToObjectConverter) {
        this.dbToObjectConverter = dbToObjectConverter;
        return this;
    }

    public ColumnBuilder<T, K, Z> objectToDbConverter(Function<K, Z> objectToDbConverter) {
        this.objectToDbConverter = objectToDbConverter;
        return this;
    }

    public TableBuilder<T> create() {
        // Column takes the setter ahead of the getter, the reverse of the order of this builder's
        // methods.
        return builder.column(new Column<>(name, setter, getter, dbToObjectConverter, objectToDbConverter));
    }
}
