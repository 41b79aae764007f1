/*
 * Holds the primary-key columns of one mapped type, keyed by column name, and derives from them a
 * column-name array, a parameterized where clause and the statement bindings. The insertion order
 * of the backing map drives all three, so the placeholders of whereClause line up with the values
 * that populateStatement binds. The name array and the where clause are computed on first use and
 * then kept.
 */
package net.selvarel.sql.util.schema;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.selvarel.sql.BaseDBStatement;
import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.SQLUtils;
import net.selvarel.sql.util.Key;

@Data
@NoArgsConstructor
public class PrimaryKey<T> {

    public PrimaryKey(Set<Column<T, ?, ?>> primaryKey) {
        this();
        Objects.requireNonNull(primaryKey, "primary key cannot be null").forEach(this::add);
        if (this.primaryKey.isEmpty()) {
            throw new IllegalArgumentException("primary key must at least contain one column");
        }
    }

    /**
     * LinkedHashMap keeps the order in which columns were added. Adding a column under an existing
     * name replaces it but keeps its original position.
     */
    private Map<String, Column<T, ?, ?>> primaryKey = new LinkedHashMap<>();

    /**
     * Both caches are filled once and add does not rebuild them, so every column has to be added
     * before the first call to getPrimaryKeyColumns or whereClause.
     */
    private String[] primaryKeyNamesCache = null;

    private String whereClauseCache = null;

    public Optional<Column<T, ?, ?>> getColumn(String name) {
        return Optional.ofNullable(primaryKey.get(name));
    }

    public PrimaryKey<T> add(Column<T, ?, ?> column) {
        primaryKey.put(column.getName(), Objects.requireNonNull(column, "column argument cannot be null"));
        return this;
    }

    public String[] getPrimaryKeyColumns() {
        if (primaryKeyNamesCache == null) {
            primaryKeyNamesCache = primaryKey.keySet().toArray(new String[0]);
        }
        return primaryKeyNamesCache;
    }

    Key createKey(ColumnIndex columnIndex, ResultSet rs) {
        return Key.createKey(columnIndex.extract(getPrimaryKeyColumns()), rs);
    }

    /**
     * Sets only the primary-key columns that report themselves writable. Each value is read from
     * the result-set position that the column index gives for the column's name.
     */
    void mapInstance(T instance, ColumnIndex columnIndex, ResultSet rs) {
        for (Column<T, ?, ?> pkColumn : primaryKey.values()) {
            if (pkColumn.isWritable()) {
                pkColumn.setFromDB(instance, SQLUtils.getColumn(rs, columnIndex.get(pkColumn.getName())));
            }
        }
    }

    public int size() {
        return primaryKey.size();
    }

    Map<String, Object> toMap(T instance, Map<String, Object> targetMap) {
        for (Column<T, ?, ?> pkColumn : primaryKey.values()) {
            Object value = pkColumn.getForDB(instance);
            targetMap.put(pkColumn.getName(), value);
        }
        return targetMap;
    }

    /**
     * For the columns id and tenant this yields "id = ? and tenant = ?".
     */
    public String whereClause() {
        if (whereClauseCache == null) {
            whereClauseCache = Arrays.stream(getPrimaryKeyColumns())
                    .map(it -> String.join(" = ", it, "?"))
                    .collect(Collectors.joining(" and "));
        }
        return whereClauseCache;
    }

    /**
     * Adds one binding per column in map order, which matches the placeholder order of
     * whereClause.
     */
    public void populateStatement(T instance, BaseDBStatement statement) {
        primaryKey.values().stream()
         .map(it -> it.getForDB(instance))
                .forEach(statement::addBinding);
    }
}
