package net.selvarel.sql;

/**
 * Stand-in for the maker's odo.core: a statement from plain SQL text.
 */
public class SQLStatement extends BaseDBStatement<SQLStatement> {

    private final String sql;

    private SQLStatement(String sql) {
        this.sql = sql;
    }

    public static SQLStatement sql(String sql) {
        return new SQLStatement(sql);
    }

    public SQLStatement bind(Object value) {
        return addBinding(value);
    }

    @Override
    public String getSql() {
        return sql;
    }
}
