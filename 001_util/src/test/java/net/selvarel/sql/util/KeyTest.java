/*
 * Checks Key. An empty key, or one whose values are all null, counts as null, while a single
 * non-null value makes it not null. Key.of(1) equals Key.of("id", 1), and getLong on that Integer
 * throws ClassCastException instead of converting.
 */
package net.selvarel.sql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KeyTest {

    @Test
    void keyIsNullOnlyWhenEveryValueIsNullAndDoesNotConvert() {
        assertTrue(new Key().isNull());
        assertTrue(Key.of("id", null, "code", null).isNull());
        assertFalse(Key.of("id", null, "code", "a").isNull());
        assertEquals(Key.of("id", 1), Key.of(1));
        assertEquals(1, Key.of(1).getInteger("id"));
        assertThrows(ClassCastException.class, () -> Key.of(1).getLong("id"));
    }
}
