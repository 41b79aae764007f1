/*
 * Adds children to a collection-valued property of an owner object, one joined row at a time. For
 * each row it reads the target's columns named on the value side of the bindings and ignores the
 * row when all of them are null. It then maps the child through the target table and compares the
 * owner's key columns with the child's bound columns. A match passes the child to the setter
 * unless the owner's collection already contains it, and a mismatch throws. The nested builder
 * assembles the constructor arguments field by field without checking them, so a missing getter or
 * setter fails in the constructor's null checks.
 */
package net.selvarel.sql.util.schema;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.util.Key;
import net.selvarel.sql.util.MappingContext;
import net.selvarel.util.Pair;

public class OneToMany<T, K> extends BaseRelationship<T, K> {

    private BiConsumer<T, K> setter;
    private Function<T, ? extends Collection<K>> getter;

    public OneToMany(String name, String owner, Class<K> target, Function<T, ? extends Collection<K>> getter, BiConsumer<T, K> setter,
            Map<String, String> columnBindings) {
        super(name, owner, target, columnBindings);
        this.getter = Objects.requireNonNull(getter, "getter is a required parameter");
        this.setter = Objects.requireNonNull(setter, "setter is a required parameter");
    }

    @Override
    public void map(ResultSet rs, Schema schema, MappingContext context, Key ownerKey, T result) {
        Table<K> targetTable = schema.getByType(getTarget());
        // Unlike ManyToOne, the index is looked up under the target table's plain name, so the
        // context must register indexes under that name.
        ColumnIndex tableIndex = context.getTableIndexMap(targetTable.getName())
                .extract(columnBindings.values().toArray(new String[0]));
        Key foreignKey = Key.createKey(tableIndex, rs);
        // All-null bound columns mean this row carries no child for the owner.
        if (foreignKey.isNull()) {
            return;
        }
        Pair<Key, K> targetInstance = targetTable.mapInstance(context, rs);

        if (targetInstance == null) {
            return;
        }

        boolean isSame = true;
        for (Map.Entry<String, String> binding : columnBindings.entrySet()) {
            isSame &= Objects.equals(ownerKey.get(binding.getKey()), foreignKey.get(binding.getValue()));
        }

        // The getter must return a non-null collection, because contains is called on it directly.
        // Duplicates are judged by that collection's own equality.
        if (isSame) {
            // Runs once per joined row, so the setter receives each child separately, and only
            // when the owner's collection doesn't hold it yet.
            if (!getter.apply(result).contains(targetInstance.getRight())) {
                setter.accept(result, targetInstance.getRight());
            }
        } else {
            throw new IllegalStateException(ownerKey + " didn't match " + foreignKey);
        }
    }

    public BiConsumer<T, K> getSetter() {
        return setter;
    }

    public Function<T, ? extends Collection<K>> getGetter() {
        return getter;
    }


    /**
     * Each builder starts with every field null.
     */
    public static <T, K> OneToManyBuilder<T, K> builder() {
        return new OneToManyBuilder<T, K>();
    }

    public static class OneToManyBuilder<T, K> {

        private String name;
        private String owner;
        private Class<K> target;
        private Function<T, ? extends Collection<K>> getter;
        private BiConsumer<T, K> setter;
        private Map<String, String> columnBindings;

        OneToManyBuilder() {
        }

        public OneToManyBuilder<T, K> name(String name) {
            this.name = name;
            return this;
        }

        public OneToManyBuilder<T, K> owner(String owner) {
            this.owner = owner;
            return this;
        }

        public OneToManyBuilder<T, K> target(Class<K> target) {
            this.target = target;
            return this;
        }

        public OneToManyBuilder<T, K> getter(Function<T, ? extends Collection<K>> getter) {
            this.getter = getter;
            return this;
        }

        public OneToManyBuilder<T, K> setter(BiConsumer<T, K> setter) {
            this.setter = setter;
            return this;
        }

        public OneToManyBuilder<T, K> columnBindings(Map<String, String> columnBindings) {
            this.columnBindings = columnBindings;
            return this;
        }

        /**
         * Unset fields are passed as null. The constructor rejects a null getter or setter with
         * NullPointerException, and the other fields are stored as they are.
         */
        public OneToMany<T, K> build() {
            return new OneToMany<T, K>(name, owner, target, getter, setter, columnBindings);
        }

        @Override
        public String toString() {
            return "OneToMany.OneToManyBuilder(name=" + this.name + ", owner=" + this.owner + ", target=" + this.target + ", getter="
                    + this.getter + ", setter=" + this.setter + ", columnBindings=" + this.columnBindings + ")";
        }
    }
}
