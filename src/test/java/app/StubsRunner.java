package app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import com.valsalor.mehuyichu.MyApp;

import device.PlayServices;
import stubs.StubServers;

/**
 * Robolectric, with the stand-in servers of stubs/ started before the app and shared with the
 * tests (their package is loaded once, outside Robolectric's sandbox), and the device's Google
 * Play services (stubs/server/device) set up before the app starts.
 */
public class StubsRunner extends RobolectricTestRunner {
    /** The app on a device with Google Play services (robolectric.properties names it). */
    public static class DeviceApp extends MyApp {
        @Override
        public void onCreate() {
            PlayServices.install(this);
            super.onCreate();
        }
    }

    public StubsRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** A device has an Android id; Robolectric's settings start without one. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass("android.provider.Settings$Secure")
                .getMethod("putString", loader.loadClass("android.content.ContentResolver"), String.class, String.class)
                .invoke(null, null, "android_id", "5e1f0a9c3b7d2468");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.").build();
    }
}
