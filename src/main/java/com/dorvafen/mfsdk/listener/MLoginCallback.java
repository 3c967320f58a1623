/*
 * Login outcome: a result string on success, or a code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MLoginCallback {
    void onSuccess(String result);

    void onFailed(int code, String message);
}
