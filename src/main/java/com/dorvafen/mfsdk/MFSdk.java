/*
 * Lazily creates and returns a shared MFSdk; the class adds no members to MF, so every call runs
 * MF's code.
 */
package com.dorvafen.mfsdk;

import com.dorvafen.mfsdk.base.MF;

public class MFSdk extends MF {
    public static volatile MFSdk instance;

    public static synchronized MFSdk getInstance() {
        if (instance == null) {
            synchronized (MFSdk.class) {
                if (instance == null) {
                    instance = new MFSdk();
                }
            }
        }
        return instance;
    }
}
