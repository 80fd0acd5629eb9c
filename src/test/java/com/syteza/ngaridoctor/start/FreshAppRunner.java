package com.syteza.ngaridoctor.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox (class loader) of its own, so that the app starts as in a new
 * process: its Application and singletons (AppBootstrap, LoginManager, ARouter...) hold no state of
 * an earlier test. Robolectric otherwise shares one sandbox, and the app's static state, between
 * tests; AppBootstrap then refuses a second start.
 */
public class FreshAppRunner extends RobolectricTestRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A class name that no class has, one per test: the sandboxes' keys differ, nothing else.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("fresh.app." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
