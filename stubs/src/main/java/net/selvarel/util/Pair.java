package net.selvarel.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's odo.core: two values.
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> cons(L left, R right) {
        return new Pair<>(left, right);
    }

    public static <L, R> Map<L, R> toMap(Pair<L, R> pair) {
        Map<L, R> map = new LinkedHashMap<>();
        map.put(pair.left, pair.right);
        return map;
    }

    public R getRight() {
        return right;
    }
}
