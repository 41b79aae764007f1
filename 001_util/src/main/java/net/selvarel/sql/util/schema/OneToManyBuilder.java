package net.selvarel.sql.util.schema;

import java.util.Collection;
import java.util.function.Function;

/**
 * Builds a OneToMany of the table builder's type and adds it to that builder.
 */
public class OneToManyBuilder<T, K> extends BaseRelationshipBuilder<T, K, OneToManyBuilder<T, K>> {

    private Function<T, ? extends Collection<K>> getter;

    public OneToManyBuilder(TableBuilder<T> builder) {
        super(builder);
    }

    public OneToManyBuilder<T, K> getter(Function<T, ? extends Collection<K>> getter) {
        this.getter = getter;
        return this;
    }

    public TableBuilder<T> create() {
        return builder.addRelation(new OneToMany<>(getRelationshipName(), owner, target, getter, setter, columnBindings));
    }
}
