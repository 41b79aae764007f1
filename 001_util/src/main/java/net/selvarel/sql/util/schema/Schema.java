/*
 * Keeps Table definitions in a LinkedHashMap keyed by mapped class, so they stay in the order
 * added. add points the table back at this schema before storing it. Lookups match the exact
 * class: getDefn gives an empty Optional for an unknown class and getByType throws.
 */
package net.selvarel.sql.util.schema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Named group of tables, each registered by its mapped type. A blank name gives plain table names.
 */
public class Schema {

    private final String name;

    private final Map<Class<?>, Table<?>> tables = new LinkedHashMap<>();

    public Schema() {
        this(null);
    }

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Schema add(Table<?> table) {
        table.setSchema(this);
        // A second table for the same class replaces the first one under that key.
        tables.put(table.getType(), table);
        return this;
    }

    public <T> Optional<Table<T>> getDefn(Class<T> type) {
        return Optional.ofNullable((Table<T>) tables.get(type));
    }

    public <T> Table<T> getByType(Class<T> type) {
        return getDefn(type).orElseThrow(() -> new IllegalStateException("no table is registered for " + type));
    }
}
