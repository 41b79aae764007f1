/*
 * Describes one database table for a mapped type: its name, primary key, regular columns and
 * relations, the schema it belongs to, and a factory that creates instances from a key.
 * mapInstance turns a result-set row into an instance, deduplicated through a shared mapping
 * context, and then lets the relations fill in related objects. toMap goes the other way and
 * flattens an instance into column values, including foreign keys taken from many-to-one targets.
 * buildJoin generates a select statement with left joins down the one-to-many relations. The
 * schema must be set before any of these, or before getFullName, since each of them reads it.
 */
package net.selvarel.sql.util.schema;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Setter;
import net.selvarel.sql.ColumnIndex;
import net.selvarel.sql.SQLUtils;
import net.selvarel.sql.util.Key;
import net.selvarel.sql.util.MappingContext;
import net.selvarel.util.ListBackedMap;
import net.selvarel.util.Pair;
import net.selvarel.util.Strings;

public class Table<T> {

    private final String name;
    private final PrimaryKey<T> primarykey;

    /**
     * Receives the primary key of a row and returns a new instance. mapInstance calls it only when
     * the mapping context has no instance for that key yet.
     */
    private final Function<Key, T> constructor;

    private final Class<T> type;

    @Setter(AccessLevel.PROTECTED)
    private Schema schema;

    /**
     * Relations and columns are created lazily through their getters. Code that reads the fields
     * directly relies on a getter having run first.
     */
    private Set<Relation<T, ?>> relationships;

    private Map<String, Column> columns;

    public Table(String name, Class<T> type, Function<Key, T> constructor, Set<Column<T, ?, ?>> primaryKey) {
        this(name, type, constructor, new PrimaryKey<>(primaryKey));
    }

    public Table(String name, Class<T> type, Function<Key, T> constructor, PrimaryKey<T> primaryKey) {
        this.name = Strings.requireNotBlank(name, "name is required");
        this.type = Objects.requireNonNull(type);
        this.primarykey = Objects.requireNonNull(primaryKey, "primary key cannot be null");
        // Rejects an empty PrimaryKey passed in ready-made. The Set overload already fails
        // earlier, inside the PrimaryKey constructor.
        if (primaryKey.size() == 0) {
            throw new IllegalArgumentException("primary key must contain at least one column");
        }
        this.constructor = Objects.requireNonNull(constructor, "constructor is required for type " + type.getName());
    }

    protected Map<String, Column> getColumns() {
        if (columns == null) {
            columns = new LinkedHashMap<>();
        }
        return columns;
    }

    /**
     * A column whose name is already present replaces the earlier one and keeps its position in
     * the map.
     */
    public <K, Z> Table<T> column(Column<T, K, Z> column) {
        getColumns().put(column.getName(), column);
        return this;
    }

    public Set<Relation<T, ?>> getRelationships() {
        if (relationships == null) {
            relationships = new LinkedHashSet<>();
        }
        return relationships;
    }

    public Table<T> addRelationship(Relation<T, ?> relation) {
        getRelationships().add(Objects.requireNonNull(relation));
        return this;
    }

    /**
     * Returns null when this table is not part of the query. Rows are deduplicated through the
     * mapping context: when a join repeats the same key, the cached instance is returned and only
     * its one-to-many relations are mapped again, so that each row can add its child.
     */
    public Pair<Key, T> mapInstance(MappingContext mappingContext, ResultSet rs) {
        ColumnIndex columnIndex = mappingContext.getTableIndexMap(getName());
        if (columnIndex == null) {
            return null;
        }
        String[] pkColumns = primarykey.getPrimaryKeyColumns();
        Key primaryKey = primarykey.createKey(columnIndex.extract(pkColumns), rs);
        Optional<T> cached = mappingContext.get(getName(), primaryKey);
        T result = cached.orElseGet(() -> {
            T instance = constructor.apply(primaryKey);
            primarykey.mapInstance(instance, columnIndex, rs);
            // The instance is registered in the context before its columns and relations are
            // filled. Any later lookup of this table and key in the same context therefore returns
            // this object.
            mappingContext.set(getName(), primaryKey, instance);
            for (String column : getColumns().keySet()) {
                Object value = SQLUtils.getColumn(rs, columnIndex.get(column));
                Column colDef = columns.get(column);
                // Values of columns that are not writable are still read from the row, but they
                // are dropped.
                if (colDef.isWritable()) {
                    colDef.setFromDB(instance, value);
                }
            }
            return instance;
        });
        for (Relation relationship : getRelationships()) {
            // Resolves the target table through the schema by the relation's target type.
            Table targetTable = schema.getByType(relationship.getTarget());
            // skip relations whose target table was not part of the query, and all but the
            // one-to-many relations of an instance mapped by an earlier row
            if (mappingContext.getTableIndexMap(targetTable.getName()) == null
                    || cached.isPresent() && !(relationship instanceof OneToMany)) {
                continue;
            }
            relationship.map(rs, schema, mappingContext, primaryKey, result);
        }
        return Pair.cons(primaryKey, result);
    }

    public Map<String, Object> toMap(T instance) {
        // Primary-key values are put first, then the regular columns, then the foreign-key columns
        // of the many-to-one relations.
        Map<String, Object> map = new ListBackedMap(primarykey.size() + getColumns().size());
        primarykey.toMap(instance, map);
        for (Map.Entry<String, Column> columnEntry : columns.entrySet()) {
            Column column = columnEntry.getValue();
            Object value = column.getForDB(instance);
            map.put(columnEntry.getKey(), value);
        }
        getRelationships().stream()
                .filter(it -> it instanceof ManyToOne)
                .forEach(it -> {
                    ManyToOne<T, ?> relationship = (ManyToOne<T, ?>) it;
                    Object relatedInstance = relationship.getGetter().apply(instance);
                    // When the related object is null, its foreign-key columns are left out of the
                    // map rather than set to null.
                    if (relatedInstance != null) {
                        // The related table is looked up by the runtime class of the related
                        // object. Each binding maps a local column name to a primary-key column of
                        // that table. For example, a binding of customer_id to id puts customer_id
                        // with the related object's id as prepared for the database. A binding
                        // that names a column outside that primary key throws
                        // IllegalStateException.
                        Table<?> relatedTable = schema.getByType(relatedInstance.getClass());
                        relationship.getColumnBindings()
                                .forEach((columnName, relatedColumnName) -> {
                                    Column relatedColumn = relatedTable.getPrimarykey()
                                            .getColumn(relatedColumnName)
                                            .orElseThrow(() -> new IllegalStateException(
                                                    relatedColumnName + " is not a column on " + relatedTable.name));
                                    map.put(columnName, relatedColumn.getForDB(relatedInstance));
                                });
                    }
                });
        return map;
    }

    public Column<T, ?, ?> getColumn(String columnName) {
        return getColumns().get(columnName);
    }

    /**
     * fetchDepth counts table levels. A value of 1 selects this table alone, 2 adds left joins for
     * its one-to-many relations, 3 also joins the one-to-many relations of those targets, and so
     * on. Only one-to-many relations are followed. The select list comes from a HashSet, so the
     * order of the table.* entries is not fixed, and a table reached twice appears once.
     */
    public String buildJoin(int fetchDepth) {
        StringBuilder sql = new StringBuilder();

        HashSet<String> tableSet = new HashSet<>();
        tableSet.add(getFullName());
        appendRelationships(sql, 1, fetchDepth, tableSet);

        String columns = tableSet.stream().map(it -> String.join(".", it, "*")).collect(Collectors.joining(", "));
        StringBuilder selectClause = new StringBuilder("select ")
                .append(columns)
                .append(" from ")
                .append(getFullName());
        // For schema sales, table orders and depth 1, this returns "select sales.orders.* from
        // sales.orders" followed by a newline.
        return selectClause.append('\n')
                .append(sql)
                .toString();
    }

    private void appendRelationships(StringBuilder sql, int currentDepth, int fetchDepth, Set<String> tables) {
        if (currentDepth >= fetchDepth) {
            return;
        }
        List<Relation<T, ?>> oneToManys = getRelationships().stream()
                .filter(it -> it instanceof OneToMany)
                .collect(Collectors.toList());
        // All joins of this table are written first. The recursion below then appends each
        // target's own joins, in relation order.
        for (Relation relationship : oneToManys) {
            sql.append('\n').append(relationship.leftJoin(schema));
        }
        for (Relation relationship : oneToManys) {
            Table targetTable = getSchema().getByType(relationship.getTarget());
            targetTable.appendRelationships(sql, currentDepth + 1, fetchDepth, tables);
            // Each target added here was joined by the loop above at this same level, so the
            // select list names only joined tables.
            tables.add(targetTable.getFullName());
        }
    }

    public String getFullName() {
        // With a blank schema name the bare table name is used. Otherwise the schema and table
        // names are joined with a dot, for example sales.orders.
        if (Strings.isNotBlank(schema.getName())) {
            return String.join(".", schema.getName(), getName());
        }
        return getName();
    }

    public String getName() {
        return name;
    }

    public PrimaryKey<T> getPrimarykey() {
        return primarykey;
    }

    public Function<Key, T> getConstructor() {
        return constructor;
    }

    public Class<T> getType() {
        return type;
    }

    public Schema getSchema() {
        return schema;
    }
}
