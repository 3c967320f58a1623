package app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.StubServers;

/**
 * Robolectric, with the stand-in servers of stubs/ started before the app and shared with the
 * tests (their package is loaded once, outside Robolectric's sandbox).
 */
public class StubsRunner extends RobolectricTestRunner {
    public StubsRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.").build();
    }
}
