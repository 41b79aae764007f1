package net.selvarel.util;

import java.util.Objects;

/**
 * Stand-in for the maker's odo.core: argument checks.
 */
public class Assertions {

    public static <T> T notNull(T value, String name) {
        return Objects.requireNonNull(value, name + " cannot be null");
    }
}
