/*
 * Builds one parameterised UPDATE for an instance. Each mapped column that the primary key does
 * not own becomes "column = ?", and its value is bound in map order. The row is matched by the
 * primary key's where clause, which ends the SQL.
 */
package net.selvarel.sql.util;

import java.util.ArrayList;
import java.util.List;

import net.selvarel.sql.BaseDBStatement;
import net.selvarel.sql.util.schema.PrimaryKey;
import net.selvarel.sql.util.schema.Schema;
import net.selvarel.sql.util.schema.Table;

/**
 * Updates the row with the instance's key: every mapped column that is not a key column is set.
 */
public class Update<T> extends BaseDBStatement<Update<T>> {

    private final String sql;

    public Update(Schema schema, T instance) {
        Table<T> table = (Table<T>) schema.getByType(instance.getClass());
        PrimaryKey<T> primaryKey = table.getPrimarykey();
        List<String> assignments = new ArrayList<>();
        table.toMap(instance).forEach((column, value) -> {
            if (primaryKey.getColumn(column).isEmpty()) {
                assignments.add(column + " = ?");
                addBinding(value);
            }
        });
        // Runs after the loop so that anything it binds lands after the set values, in step with
        // the where clause coming last in the SQL.
        primaryKey.populateStatement(instance, this);
        sql = "update " + table.getFullName() + " set " + String.join(", ", assignments) + " where " + primaryKey.whereClause();
    }

    @Override
    public String getSql() {
        return sql;
    }
}
