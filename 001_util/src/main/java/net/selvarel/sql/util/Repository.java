/*
 * Declares the persistence operations for one entity type: create, save, lookup by key at a fetch
 * depth, and streaming queries.
 */
package net.selvarel.sql.util;

import java.util.Optional;
import java.util.stream.Stream;

import net.selvarel.sql.DBStatement;

public interface Repository<T> {

    int create(T instance);
    /**
     * Persists the instance
     */
    int save(T instance);

    Optional<T> get(Key key, int fetchDepth);

    Stream<T> find(DBStatement<? extends DBStatement> statement);

    Stream<T> findAll(int fetchDepth);
}
