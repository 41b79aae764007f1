package net.selvarel.util;

/**
 * Stand-in for the maker's odo.core: string checks.
 */
public class Strings {

    public static boolean isNotBlank(String value) {
        return value != null && !value.isBlank();
    }

    public static String requireNotBlank(String value, String message) {
        if (!isNotBlank(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
