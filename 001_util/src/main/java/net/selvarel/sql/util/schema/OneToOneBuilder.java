/*
 * Adds nothing to ManyToOneBuilder beyond a distinct one-to-one type.
 */
package net.selvarel.sql.util.schema;

public class OneToOneBuilder<T, K> extends ManyToOneBuilder<T, K> {

    public OneToOneBuilder(TableBuilder builder) {
        super(builder);
    }
}
