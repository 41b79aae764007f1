/*
 * Builds one parameterised INSERT for an instance. The Table registered for the instance's exact
 * runtime class turns it into a column-to-value map, and each value is bound in the same order as
 * its column is listed, so (id, customer) pairs with (?, ?). Schema.getByType throws
 * IllegalStateException for a class with no table.
 */
package net.selvarel.sql.util;

import java.util.Collections;
import java.util.Map;

import net.selvarel.sql.BaseDBStatement;
import net.selvarel.sql.util.schema.Schema;
import net.selvarel.sql.util.schema.Table;

/**
 * Inserts one instance into its table: every mapped column, values bound as parameters.
 */
public class Insert<T> extends BaseDBStatement<Insert<T>> {

    private final String sql;

    public Insert(Schema schema, T instance) {
        Table<T> table = (Table<T>) schema.getByType(instance.getClass());
        Map<String, Object> values = table.toMap(instance);
        values.values().forEach(this::addBinding);
        sql = "insert into " + table.getFullName() + " (" + String.join(", ", values.keySet()) + ") values ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }

    @Override
    public String getSql() {
        return sql;
    }
}
