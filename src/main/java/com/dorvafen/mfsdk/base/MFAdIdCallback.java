package com.dorvafen.mfsdk.base;

import app.device.AdIdCallback;

/**
 * Passed to the AdvIdTask that appInit starts on a background thread.
 */
public class MFAdIdCallback implements AdIdCallback {

    public MFAdIdCallback(MF target) {
    }

    // Sends ACTIVE once the lookup ends, so the once-per-install report carries the ad id.
    @Override
    public void onResult() {
        if (MF.eventListener != null) {
            MF.eventListener.onEvent(MF.ACTIVE, MF.SUCCESS, MF.SUCCESS, null);
        }
    }

}
