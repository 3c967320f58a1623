package com.dorvafen.mfsdk.base;

import app.device.AdIdCallback;

/**
 * Passed to the AdvIdTask that appInit starts on a background thread.
 */
public class MFAdIdCallback implements AdIdCallback {

    public MFAdIdCallback(MF target) {
    }

}
