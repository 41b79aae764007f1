package net.selvarel.container;

import java.util.ArrayList;
import java.util.List;

import net.selvarel.container.injection.BeanDefinition;

/**
 * Stand-in for the maker's odo.core container: collects a module's startup beans.
 */
public class ModuleBuilder {

    private final List<BeanDefinition<? extends Runnable>> startupBeans = new ArrayList<>();

    public ModuleBuilder addStartupBean(BeanDefinition<? extends Runnable> beanDefinition) {
        startupBeans.add(beanDefinition);
        return this;
    }

    public List<BeanDefinition<? extends Runnable>> getStartupBeans() {
        return startupBeans;
    }
}
