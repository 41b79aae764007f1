package net.selvarel.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's odo.core: reads result sets through their metadata.
 */
public class SQLUtils {

    /**
     * One index per table of the result, found both by its name and by "schema.table".
     */
    public static Map<String, ColumnIndex> getIndex(String sql, ResultSet rs) {
        return SQLWrappedException.get(() -> {
            Map<String, ColumnIndex> indexMap = new HashMap<>();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                String table = metaData.getTableName(i);
                ColumnIndex index = indexMap.computeIfAbsent(table, k -> new ColumnIndex());
                indexMap.putIfAbsent(metaData.getSchemaName(i) + "." + table, index);
                index.putIfAbsent(metaData.getColumnName(i), i);
            }
            return indexMap;
        });
    }

    public static <T> T getColumn(ResultSet rs, int index) {
        return SQLWrappedException.get(() -> (T) rs.getObject(index));
    }
}
