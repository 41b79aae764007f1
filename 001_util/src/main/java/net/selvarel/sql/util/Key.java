/*
 * Holds the column-name-to-value pairs that identify a row. A key is built by hand through the of
 * factories or read from a result set with a column index. Equality and hashing come from the
 * list-backed map, which lets keys index the cached instances in MappingContext.
 */
package net.selvarel.sql.util;

import java.sql.ResultSet;
import java.util.Map;

import lombok.NonNull;

import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.SQLWrappedException;
import net.selvarel.util.ListBackedMap;

public class Key extends ListBackedMap<String, Object> {

    /**
     * Column name used when only a value is given. The field is mutable, so changing it affects
     * every later Key(Object) and of(Object).
     */
    public static String DEFAULT_ID_FIELD = "id";

    public Key() {
    }

    public Key(Object value) {
        this(DEFAULT_ID_FIELD, value);
    }
    public Key(String key, Object value) {
        super(key, value);
    }

    public static Key of(Object value) {
        return new Key(value);
    }
    public static Key of(String column, Object value) {
        return new Key(column, value);
    }
    public static Key of(String column1, Object value1, String column2, Object value2) {
        // set returns this, so the second pair is added to the same key.
        return new Key(column1, value1).set(column2, value2);
    }

    /**
     * Reads each indexed column at its position. For example, index {id=3} yields a key with id
     * set to column 3's value. Any SQLException is wrapped.
     */
    public static Key createKey(ColumnIndex index, ResultSet rs) {
        Key key = new Key();
        for (Map.Entry<String, Integer> keyColumn : index.entrySet()) {
            key.put(keyColumn.getKey(), SQLWrappedException.get(() -> rs.getObject(keyColumn.getValue())));
        }
        return key;
    }

    public Key set(String column, Object value) {
        super.put(column, value);
        return this;
    }

    @Override
    @NonNull
    public Object get(Object key) {
        return super.get(key);
    }

    public String[] getColumns() {
        return keySet().toArray(new String[0]);
    }
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
    /**
     * True only when every value is null, and also for an empty key. For example, {a=null, b=1}
     * gives false.
     */
    public boolean isNull() {
        boolean isNull = true;
        for (Object value : values()) {
            isNull &= value == null;
        }
        return isNull;
    }
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The cast throws ClassCastException when the stored value has another type, for example a
     * Long read through getInteger.
     */
    public Integer getInteger(String column) {
        return ((Integer) get(column));
    }
    public Long getLong(String column) {
        return ((Long) get(column));
    }
    public String getString(String column) {
        return ((String) get(column));
    }
}
