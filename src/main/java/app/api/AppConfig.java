package app.api;

/**
 * Process-wide mutable settings: uaid, userToken and deviceId start empty, the rest null.
 */
public class AppConfig {
    public static String appId;
    public static String appSecret;
    public static String apiHost;
    public static String sdkVersion;
    public static String uaid = "";
    public static String userToken = "";
    public static String deviceId = "";
}
