package app.device;

/**
 * Called by AdvIdTask once the ad-id lookup ends, whether it found an id or not.
 */
public interface AdIdCallback {
    void onResult();
}
