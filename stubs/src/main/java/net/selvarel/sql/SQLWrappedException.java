package net.selvarel.sql;

import java.sql.SQLException;

/**
 * Stand-in for the maker's odo.core: an unchecked wrapper of SQLException.
 */
public class SQLWrappedException extends RuntimeException {

    public SQLWrappedException(SQLException cause) {
        super(cause);
    }

    public static <T> T get(SQLSupplier<T> supplier) {
        try {
            return supplier.get();
        } catch (SQLException e) {
            throw new SQLWrappedException(e);
        }
    }
}
