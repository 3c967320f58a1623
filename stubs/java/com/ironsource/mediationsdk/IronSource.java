// Stand-in for the IronSource ad SDK: no ad service. An ad is ready once init has run, and
// showing it plays the listener through opened, started, rewarded, ended and closed.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static RewardedVideoListener listener;
    private static boolean initialized;
    public static boolean paused;

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void init(Activity activity, String appKey) {
        initialized = true;
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo() {
        Placement placement = new Placement("DefaultRewardedVideo");
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }
}
