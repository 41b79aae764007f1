package net.selvarel.sql.util.schema;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Holds what every relation has: its name, the owner table name, the target type and the column
 * bindings.
 */
public abstract class BaseRelationship<T, K> implements Relation<T, K> {

    protected final String name;
    protected final String owner;
    protected final Class<K> target;
    protected final Map<String, String> columnBindings;

    protected BaseRelationship(String name, String owner, Class<K> target, Map<String, String> columnBindings) {
        this.name = name;
        this.owner = owner;
        this.target = Objects.requireNonNull(target, "target is a required parameter");
        this.columnBindings = Objects.requireNonNull(columnBindings, "columnBindings is a required parameter");
    }

    /**
     * Owner "orders" bound {id -> order_id} to table "items" in schema "sales" gives
     * "left join sales.items on orders.id = items.order_id".
     */
    @Override
    public String leftJoin(Schema schema) {
        Table<K> targetTable = schema.getByType(target);
        return "left join " + targetTable.getFullName() + " on " + columnBindings.entrySet().stream()
                .map(it -> owner + "." + it.getKey() + " = " + targetTable.getName() + "." + it.getValue())
                .collect(Collectors.joining(" and "));
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public Class<K> getTarget() {
        return target;
    }

    @Override
    public Map<String, String> getColumnBindings() {
        return columnBindings;
    }
}
