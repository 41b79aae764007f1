/*
 * Collects the settings for a relationship between an owning type and a target type through fluent
 * calls. Each call returns the concrete builder type Z, so methods added by a subclass stay
 * chainable. The column bindings map owner columns to target columns, and when no name is given
 * the relationship name is derived from those bindings.
 */
package net.selvarel.sql.util.schema;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.selvarel.util.Pair;

public class BaseRelationshipBuilder<T, K, Z extends BaseRelationshipBuilder<T, K, Z>> {

    protected String name;
    protected String owner;
    protected Class<K> target;
    protected Map<String, String> columnBindings;
    protected TableBuilder<T> builder;
    protected BiConsumer<T, K> setter;

    public BaseRelationshipBuilder(TableBuilder<T> builder) {
        this.builder = Objects.requireNonNull(builder);
    }

    public Z name(String name) {
        this.name = name;
        return (Z) this;
    }

    public Z owner(String owner) {
        this.owner = owner;
        return (Z) this;
    }

    public Z target(Class<K> target) {
        this.target = target;
        return (Z) this;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map are seen
     * here.
     */
    public Z mapColumns(Map<String, String> columnBindings) {
        this.columnBindings = columnBindings;
        return (Z) this;
    }

    public Z mapColumns(Pair<String, String> binding) {
        this.columnBindings = Pair.toMap(Objects.requireNonNull(binding));
        return (Z) this;
    }

    /**
     * Map.of yields an immutable single binding and rejects null columns.
     */
    public Z mapColumns(String ownerCol, String targetCol) {
        this.columnBindings = Map.of(ownerCol, targetCol);
        return (Z) this;
    }

    /**
     * For example, the binding user_id to id gives "fk_user_id_id". Several bindings are joined
     * with "_" in map iteration order. Throws when no bindings are set or the map is empty.
     */
    protected String generateName() {
        if (columnBindings != null && !columnBindings.isEmpty()) {
            return columnBindings.entrySet().stream()
                    .map(it -> String.join("_", "fk", it.getKey(), it.getValue()))
                    .collect(Collectors.joining("_"));
        }
        throw new IllegalStateException("Column bindings have not been defined");
    }

    /**
     * An explicit name takes precedence over the generated one.
     */
    protected String getRelationshipName() {
        return Optional.ofNullable(name).orElseGet(this::generateName);
    }

    public Z setter(BiConsumer<T, K> setter) {
        this.setter = setter;
        return (Z) this;
    }
}
