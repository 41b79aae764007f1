package net.selvarel.sql.util.schema;

import java.sql.ResultSet;
import java.util.Map;

import net.selvarel.sql.util.Key;
import net.selvarel.sql.util.MappingContext;

/**
 * Link from owner type T to target type K through bound columns.
 */
public interface Relation<T, K> {

    Class<K> getTarget();

    /**
     * Owner column name to target column name.
     */
    Map<String, String> getColumnBindings();

    /**
     * The join that brings the target's rows into the owner's query.
     */
    String leftJoin(Schema schema);

    void map(ResultSet rs, Schema schema, MappingContext context, Key ownerKey, T result);
}
