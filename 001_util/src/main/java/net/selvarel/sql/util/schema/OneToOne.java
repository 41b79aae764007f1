/*
 * Reuses the ManyToOne mapping unchanged for a one-to-one reference, adding only a distinct type
 * and a builder. The nested builder gathers the name, owner, target class, getter, setter and
 * column bindings. Its build passes them straight to the constructor, whose checks reject a null
 * getter or setter.
 */
package net.selvarel.sql.util.schema;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Inherits map, so key matching and the failure on mismatched keys behave exactly as in ManyToOne.
 */
public class OneToOne<T, K> extends ManyToOne<T, K> {

    public OneToOne(String name, String owner, Class<K> target, Function<T, K> getter, BiConsumer<T, K> setter,
            Map<String, String> columnBindings) {
        super(name, owner, target, getter, setter, columnBindings);
    }

    public static <T, K> OneToOneBuilder<T, K> builder() {
        return new OneToOneBuilder<T, K>();
    }

    /**
     * This member class shares its simple name with the top-level OneToOneBuilder in the same
     * package. Inside OneToOne the simple name refers to this nested class, and elsewhere it must
     * be written OneToOne.OneToOneBuilder.
     */
    public static class OneToOneBuilder<T, K> {

        private String name;
        private String owner;
        private Class<K> target;
        private Function<T, K> getter;
        private BiConsumer<T, K> setter;
        private Map<String, String> columnBindings;

        /**
         * The constructor is package-private, so code in other packages obtains this builder
         * through OneToOne.builder().
         */
        OneToOneBuilder() {
        }

        public OneToOneBuilder<T, K> name(String name) {
            this.name = name;
            return this;
        }

        public OneToOneBuilder<T, K> owner(String owner) {
            this.owner = owner;
            return this;
        }

        public OneToOneBuilder<T, K> target(Class<K> target) {
            this.target = target;
            return this;
        }

        public OneToOneBuilder<T, K> getter(Function<T, K> getter) {
            this.getter = getter;
            return this;
        }

        public OneToOneBuilder<T, K> setter(BiConsumer<T, K> setter) {
            this.setter = setter;
            return this;
        }

        public OneToOneBuilder<T, K> columnBindings(Map<String, String> columnBindings) {
            this.columnBindings = columnBindings;
            return this;
        }

        /**
         * Unset fields reach the constructor as null. Only the getter and setter are rejected
         * there.
         */
        public OneToOne<T, K> build() {
            return new OneToOne<T, K>(name, owner, target, getter, setter, columnBindings);
        }

        @Override
        public String toString() {
            return "OneToOne.OneToOneBuilder(name=" + this.name + ", owner=" + this.owner + ", target=" + this.target + ", getter=" + this.getter
                    + ", setter=" + this.setter + ", columnBindings=" + this.columnBindings + ")";
        }
    }
}
