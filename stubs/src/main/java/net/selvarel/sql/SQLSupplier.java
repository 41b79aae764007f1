package net.selvarel.sql;

import java.sql.SQLException;

/**
 * Stand-in for the maker's odo.core: a supplier that may throw SQLException.
 */
@FunctionalInterface
public interface SQLSupplier<T> {

    T get() throws SQLException;
}
