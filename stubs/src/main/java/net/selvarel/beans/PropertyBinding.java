package net.selvarel.beans;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for the maker's odo.core: reads and writes one property through a getter and a setter.
 */
public class PropertyBinding<T, K> {

    protected final Function<T, K> getter;
    protected final BiConsumer<T, K> setter;

    public PropertyBinding(Function<T, K> getter, BiConsumer<T, K> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public K get(T instance) {
        return getter.apply(instance);
    }

    public void set(T instance, K value) {
        setter.accept(instance, value);
    }
}
