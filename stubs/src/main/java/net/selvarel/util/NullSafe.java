package net.selvarel.util;

/**
 * Stand-in for the maker's odo.core: null fallbacks.
 */
public class NullSafe {

    public static <T> T ifNullReturn(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
