/*
 * Payment outcome: a result string on success, or a code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MPaymentCallback {
    void onSuccess(String result);

    void onFailed(int code, String message);
}
