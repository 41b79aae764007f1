/*
 * Pairs a mapped object with the primary key it was read under. Both are required to be non-null,
 * and neither can be replaced afterwards.
 */
package net.selvarel.sql.util;

import net.selvarel.util.Assertions;

public class MappedInstance<T> {

    private T instance;
    private Key primaryKey;

    public MappedInstance(T instance, Key primaryKey) {
        this.instance = Assertions.notNull(instance, "instance");
        this.primaryKey = Assertions.notNull(primaryKey, "primaryKey");
    }

    @Override
    public String toString() {
        return "MappedInstance{" + instance + '}';
    }

    public T getInstance() {
        return instance;
    }

    public Key getPrimaryKey() {
        return primaryKey;
    }
}
