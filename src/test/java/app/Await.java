package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.StubServers;

/** Runs the main looper while network threads answer, until done or about ten seconds pass. */
public class Await {
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For things that must not happen: runs the looper for a while. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The data of each event of that name the event endpoint kept. */
    public static List<JSONObject> events(String name) {
        synchronized (StubServers.events) {
            return StubServers.events.stream().filter(e -> e[0].equals(name))
                    .map(e -> JSON.parseObject(e[1])).collect(Collectors.toList());
        }
    }
}
