package net.selvarel.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's odo.core: keeps the bound values of a statement.
 */
public abstract class BaseDBStatement<Z extends BaseDBStatement> implements DBStatement<Z> {

    private final List<Object> bindings = new ArrayList<>();

    public Z addBinding(Object value) {
        bindings.add(value);
        return (Z) this;
    }

    @Override
    public List<Object> getBindings() {
        return bindings;
    }
}
