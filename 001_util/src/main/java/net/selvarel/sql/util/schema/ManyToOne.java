/*
 * Fills a single-valued reference on an owner object from the same joined row that produced the
 * owner. It reads the target's bound columns and skips the row when all of them are null, meaning
 * no target row was joined. It then maps the target through its table and checks the owner's bound
 * columns against the target's before calling the setter.
 */
package net.selvarel.sql.util.schema;

import java.sql.ResultSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.util.Key;
import net.selvarel.sql.util.MappingContext;
import net.selvarel.util.Pair;

public class ManyToOne<T, K> extends BaseRelationship<T, K> {

    private BiConsumer<T, K> setter;
    private Function<T, K> getter;

    public ManyToOne(String name, String owner, Class<K> target, Function<T, K> getter, BiConsumer<T, K> setter,
            Map<String, String> columnBindings) {
        super(name, owner, target, columnBindings);
        this.getter = Objects.requireNonNull(getter, "getter is a required parameter");
        this.setter = Objects.requireNonNull(setter, "setter is a required parameter");
    }

    @Override
    public void map(ResultSet rs, Schema schema, MappingContext context, Key ownerKey, T result) {
        Table<K> targetTable = schema.getByType(getTarget());
        // The index is looked up under the target table's full name and then narrowed to the bound
        // target columns.
        ColumnIndex tableIndex = context.getTableIndexMap(targetTable.getFullName())
                .extract(columnBindings.values().toArray(new String[0]));
        Key foreignKey = Key.createKey(tableIndex, rs);
        if (foreignKey.isNull()) {
            return;
        }
        Pair<Key, K> targetInstance = targetTable.mapInstance(context, rs);

        if (targetInstance == null) {
            return;
        }
        // The owner's bound columns are read from the current row, not taken from ownerKey.
        ColumnIndex localIndex = context.getTableIndexMap(getOwner())
                .extract(columnBindings.keySet().toArray(new String[0]));
        Key localKey = Key.createKey(localIndex, rs);

        boolean isSame = true;
        for (Map.Entry<String, String> binding : columnBindings.entrySet()) {
            isSame &= Objects.equals(localKey.get(binding.getKey()), foreignKey.get(binding.getValue()));
        }
        if (isSame) {
            setter.accept(result, targetInstance.getRight());
        } else {
            throw new IllegalStateException(localKey + " didn't match " + foreignKey);
        }
    }

    public BiConsumer<T, K> getSetter() {
        return setter;
    }

    public Function<T, K> getGetter() {
        return getter;
    }

}
