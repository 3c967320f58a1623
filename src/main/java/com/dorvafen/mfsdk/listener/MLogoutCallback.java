/*
 * Logout outcome: a bare success call with no result and no failure path.
 */
package com.dorvafen.mfsdk.listener;

public interface MLogoutCallback {
    void onSuccess();
}
