package net.selvarel.container.injection;

/**
 * Stand-in for the maker's odo.core container: the definition of one bean of type T.
 */
public class BeanDefinition<T> {
}
