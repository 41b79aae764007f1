/*
 * Implements create, save and lookups for one entity type, using a table definition taken from the
 * schema when the repository is built. Writes wrap the instance in an Insert or Update and pass it
 * to the SQL template. Reads build a join query from the table definition at the requested fetch
 * depth, optionally add a where clause on key columns, and stream each row through the table's
 * instance mapper. Each find call shares one MappingContext across all of its rows, and an
 * identity set drops repeated instances.
 */
package net.selvarel.sql.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvarel.sql.DBStatement;
import net.selvarel.sql.SQLStatement;
import net.selvarel.sql.SQLTemplate;
import net.selvarel.sql.SQLUtils;
import net.selvarel.sql.util.schema.Schema;
import net.selvarel.sql.util.schema.Table;
import net.selvarel.util.Assertions;

public abstract class DefaultRepository<T> implements Repository<T> {

    /**
     * Set once in the constructor, so a later setSchema does not change which definition is used.
     */
    private final Table<T> defn;
    private Class<T> type;
    private Schema schema;
    private SQLTemplate sqlTemplate;

    public DefaultRepository(Class<T> type, Schema schema, SQLTemplate sqlTemplate) {
        this.type = Assertions.notNull(type, "type");
        this.schema = Assertions.notNull(schema, "schema");
        this.sqlTemplate = Assertions.notNull(sqlTemplate, "sqlTemplate");
        // Fails with IllegalStateException when the schema has no definition registered for the
        // type.
        defn = schema.getDefn(type)
                .orElseThrow(() -> new IllegalStateException("no definition for " + this.type + " is registered in the schema"));
    }

    @Override
    public int create(T instance) {
        // A null instance fails with NullPointerException before any SQL runs.
        Insert<T> insert = new Insert(schema, Objects.requireNonNull(instance, "instance cannot be null"));
        return sqlTemplate.execute(insert);
    }

    @Override
    public int save(T instance) {
        Update<T> update = new Update(schema, Objects.requireNonNull(instance, "instance cannot be null"));
        return sqlTemplate.execute(update);
    }

    @Override
    public Optional<T> get(Key key, int fetchDepth) {

        String instanceSQL = defn.buildJoin(fetchDepth);
        // Each key column is qualified with the table's full name. For example, key {id=5} on
        // table app.users gives "app.users.id = ?", and further columns are joined with " and ".
        String pkClause = key.keySet()
                .stream().map(o -> String.join(" = ", String.join(".", defn.getFullName(), o), "?"))
                .collect(Collectors.joining(" and "));

        String sqlStmt = String.join("\nwhere ", instanceSQL, pkClause);
        SQLStatement stmt = SQLStatement.sql(sqlStmt);

        // Values are bound in the order values() yields them, so the placeholders match only if
        // keySet and values iterate in the same order.
        for (Object value : key.values()) {
            stmt.bind(value);
        }
        // Returns empty when no row matches. Otherwise it returns the first distinct instance
        // mapped.
        return find(stmt).findFirst();
    }

    @Override
    public Stream<T> findAll(int fetchDepth) {
        String instanceSQL = defn.buildJoin(fetchDepth);
        SQLStatement stmt = SQLStatement.sql(instanceSQL);
        return find(stmt);
    }

    @Override
    public Stream<T> find(DBStatement<? extends DBStatement> statement) {
        // The holder lets the lambda fill the context lazily, because the column index needs a
        // live result set.
        AtomicReference<MappingContext> ctx = new AtomicReference<>();
        // A joined query gives the same instance once per child row: each is returned once.
        Set<T> returned = Collections.newSetFromMap(new IdentityHashMap<>());
        return sqlTemplate.stream(statement, rs -> {
            // the column index is built once, from the first row's result set
            if (ctx.get() == null) {
                ctx.set(new MappingContext(SQLUtils.getIndex(statement.getSql(), rs)));
            }
            // mapInstance returns a key/instance pair, and only the instance goes into the stream.
            return defn.mapInstance(ctx.get(), rs).getRight();
        }).filter(returned::add);
    }

    public Class<T> getType() {
        return type;
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public SQLTemplate getSqlTemplate() {
        return sqlTemplate;
    }

    public void setSqlTemplate(SQLTemplate sqlTemplate) {
        this.sqlTemplate = sqlTemplate;
    }
}
