package net.selvarel.sql;

import java.util.List;

/**
 * Stand-in for the maker's odo.core: SQL text with the values bound to its placeholders, in order.
 */
public interface DBStatement<Z extends DBStatement> {

    String getSql();

    List<Object> getBindings();
}
