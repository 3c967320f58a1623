package app.api;

/**
 * Process-wide mutable settings: uaid, androidId and googleId start empty, the rest null.
 */
public class AppConfig {
    public static String appId;
    public static String uuid;
    public static String username;
    public static String facebookAppId;
    public static String uaid = "";
    public static String androidId = "";
    public static String googleId = "";
}
