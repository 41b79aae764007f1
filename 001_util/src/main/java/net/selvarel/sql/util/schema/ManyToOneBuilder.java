package net.selvarel.sql.util.schema;

import java.util.function.Function;

/**
 * Builds a ManyToOne of the table builder's type and adds it to that builder.
 */
public class ManyToOneBuilder<T, K> extends BaseRelationshipBuilder<T, K, ManyToOneBuilder<T, K>> {

    private Function<T, K> getter;

    public ManyToOneBuilder(TableBuilder<T> builder) {
        super(builder);
    }

    public ManyToOneBuilder<T, K> getter(Function<T, K> getter) {
        this.getter = getter;
        return this;
    }

    public TableBuilder<T> create() {
        return builder.addRelation(new ManyToOne<>(getRelationshipName(), owner, target, getter, setter, columnBindings));
    }
}
