package net.selvarel.sql;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's odo.core: the position of each column of one table in a result set.
 */
public class ColumnIndex extends LinkedHashMap<String, Integer> {

    public ColumnIndex extract(String... names) {
        ColumnIndex index = new ColumnIndex();
        for (String name : names) {
            index.put(name, get(name));
        }
        return index;
    }
}
