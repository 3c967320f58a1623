package app.device;

import app.api.ApiHelper;

public class AppLog {
    public static boolean enabled = false;

    /**
     * Logs through ApiHelper.log only when enabled. A null tag logs under the class name.
     */
    public static void log(int priority, String tag, String msg) {
        if (enabled) {
            ApiHelper.log(priority, tag == null ? AppLog.class.getName() : tag, msg);
        }
    }
}
