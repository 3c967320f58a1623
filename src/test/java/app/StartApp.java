package app;

import com.valsalor.mehuyichu.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServers;

/**
 * Not a test: the host's part (README). Robolectric creates MyApp from the manifest; this starts
 * MainActivity, waits for the game to start from the version JSON and prints what happened.
 */
@RunWith(StubsRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EgretNativeAndroid engine = ReflectionHelpers.getField(activity, "nativeAndroid");
        Await.until(() -> engine.url != null);
        Await.settle();
        System.out.println("game URL: " + engine.url);
        engine.sentToScript.forEach(m -> System.out.println("sent to the script: " + m));
        StubServers.events.forEach(e -> System.out.println("event kept: " + e[0] + " " + e[1]));
        StubServers.reports.forEach(r -> System.out.println("report kept: " + r));
    }
}
