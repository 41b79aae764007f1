package net.selvarel.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's odo.core: a map that keeps insertion order and compares as a map.
 */
public class ListBackedMap<K, V> extends LinkedHashMap<K, V> {

    public ListBackedMap() {
    }

    public ListBackedMap(int capacity) {
        super(capacity);
    }

    public ListBackedMap(K key, V value) {
        put(key, value);
    }
}
