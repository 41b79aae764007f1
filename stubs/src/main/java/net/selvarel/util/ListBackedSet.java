package net.selvarel.util;

import java.util.LinkedHashSet;

/**
 * Stand-in for the maker's odo.core: a set that keeps insertion order.
 */
public class ListBackedSet<E> extends LinkedHashSet<E> {

    public ListBackedSet(int capacity) {
        super(capacity);
    }
}
