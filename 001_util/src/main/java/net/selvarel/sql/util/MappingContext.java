/*
 * Caches objects mapped from result set rows, keyed first by table name and then by primary key,
 * next to the per-table column indexes used to read those rows. set stores an instance only when
 * its table and key are new, and otherwise returns the object already stored, so callers share one
 * object per key across rows. Lookups by table return every cached instance or key/instance pair.
 * Lookups by key return empty when nothing is cached.
 */
package net.selvarel.sql.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.SQLSupplier;
import net.selvarel.sql.SQLWrappedException;
import net.selvarel.util.Pair;

public class MappingContext {

    /**
     * Linked maps keep tables and keys in the order they were first set.
     */
    private final Map<String, Map<Key, MappedInstance<Object>>> context;
    private final Map<String, ColumnIndex> indexMap;

    public MappingContext(Map<String, ColumnIndex> indexMap) {

        this.indexMap = Objects.requireNonNull(indexMap, "index map");
        this.context = new LinkedHashMap<>();
    }

    public <T> T set(String table, Key key, T instance) {
        return set(table, key, () -> instance);
    }

    /**
     * The supplier is called only when the key is absent. For example, a second set with key id=1
     * on the same table returns the first object and never calls its supplier. Any SQLException
     * from the supplier is wrapped.
     */
    public <T> T set(String table, Key key, SQLSupplier<T> instance) {
        synchronized (context) {

            Map<Key, MappedInstance<Object>> tableInstances = context.computeIfAbsent(table, k -> new LinkedHashMap<>());
            return (T) tableInstances.computeIfAbsent(key, k -> new MappedInstance<>(SQLWrappedException.get(instance), key)).getInstance();
        }
    }

    /**
     * Adds an empty entry for an unknown table as a side effect. Collecting to a set drops the
     * insertion order, and equal instances collapse into one.
     */
    public <T> Collection<T> get(String table) {
        return context.computeIfAbsent(table, k -> new LinkedHashMap<>())
                .values().stream()
                .map(it -> (T) it.getInstance())
                .collect(Collectors.toSet());
    }

    public <T> Collection<Pair<Key, MappedInstance<T>>> getInstances(String table) {
        return context.computeIfAbsent(table, k -> new LinkedHashMap<>())
                .entrySet().stream()
                .map(it -> Pair.cons(it.getKey(), (MappedInstance<T>) it.getValue()))
                .collect(Collectors.toSet());
    }

    /**
     * Unlike get(table), this does not create an entry for an unknown table.
     */
    public <T> Optional<T> get(String table, Key key) {
        Map<Key, MappedInstance<Object>> tableInstances = context.get(table);
        if (tableInstances != null) {
            return Optional.ofNullable(tableInstances.get(key)).map(it -> (T) it.getInstance());
        }
        return Optional.empty();
    }

    public <T> Optional<MappedInstance<T>> getInstance(String table, Key key) {
        Map<Key, MappedInstance<Object>> tableInstances = context.get(table);
        if (tableInstances != null) {
            return Optional.ofNullable((MappedInstance<T>) tableInstances.get(key));
        }
        return Optional.empty();
    }

    public MappingContext setReference(String table, String id, Key pk, Key foreignKey) {
        getInstance(table, pk).ifPresent(it -> {

        });
        return this;
    }

    /**
     * Returns null when no index was supplied for the table.
     */
    public ColumnIndex getTableIndexMap(String table) {
        return getIndexMap().get(table);
    }

    public Map<String, Map<Key, MappedInstance<Object>>> getContext() {
        return context;
    }

    public Map<String, ColumnIndex> getIndexMap() {
        return indexMap;
    }
}
