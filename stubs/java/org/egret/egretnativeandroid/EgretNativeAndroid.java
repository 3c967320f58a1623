// Stand-in for the Egret game engine: it renders nothing. It keeps the game URL it is started
// with, the script bridge's handlers (so a host can call a name as the game script would) and,
// in order, what the native side sends the script.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public String preloadPath;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    public final List<String> sentToScript = new ArrayList<>();
    public String url;
    public boolean running;
    private final FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        running = true;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** What the game script would do: call the handler registered under name. */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void callExternalInterface(String name, String message) {
        Log.d("EgretStandIn", name + ": " + message);
        synchronized (sentToScript) {
            sentToScript.add(name + ": " + message);
        }
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }
}
