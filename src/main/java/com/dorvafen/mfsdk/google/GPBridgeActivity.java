/*
 * A bare activity that starts one billing purchase and closes itself on a matching update or an
 * error. onCreate reads the "sku" and "extraData" intent extras, installs billingListener on the
 * shared BillingHelper.helper and calls purchase. The listener reports payment outcomes to
 * MF.eventListener as MF.PAY events. finish() then reapplies full-screen system UI flags to the
 * host activity held in MF.mActivity.
 */
package com.dorvafen.mfsdk.google;

import app.sdk.core.billing.BillingHelper;
import app.sdk.core.event.MFEventListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;

import java.util.List;

public class GPBridgeActivity extends Activity {

    public String sku;
    public String extraData;

    @Override
    public void finish() {
        // The bridge closes first, and the flags go to MF.mActivity rather than this window. Any
        // exception here, such as from a null MF.mActivity, is swallowed.
        super.finish();
        Activity activity = MF.mActivity;
        int uiFlag;
        try {
            // Restore full-screen on the host activity; sticky immersive mode needs API 19
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                uiFlag = 5894;
            } else {
                uiFlag = 1799;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlag);
        } catch (Exception ignored) {
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(83);
        layout.setBackgroundDrawable(null);
        // The full-size layout returns true for every touch, so taps on the bridge are consumed
        // and do nothing.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(layout);
        super.onCreate(savedInstanceState);
        sku = getIntent().getStringExtra("sku");
        extraData = getIntent().getStringExtra("extraData");
        // The listener is set before purchase() so this purchase's callbacks reach this activity;
        // it replaces whatever listener the helper held.
        if (BillingHelper.helper != null) {
            BillingHelper.helper.listener = billingListener;
            BillingHelper.helper.purchase(sku, extraData);
        }
    }

    public BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Only the last purchase in the list is compared. For purchases [A, B] and sku B the
            // activity finishes; for [B, A] it stays open.
            if (purchases.size() > 0) {
                String lastSKU = purchases.get(purchases.size() - 1).getSku();
                if (lastSKU.equals(sku)) {
                    finish();
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            MFEventListener eventListener = MF.eventListener;
            if (eventListener == null) {
                return;
            }
            // Reports failure with the billing code and message and then closes, but only when an
            // event listener is set.
            eventListener.onEvent(MF.PAY, MF.FAILED, code, msg);
            finish();
        }

        @Override
        public void onConsumeFinished(String token, int resultCode) {
            MFEventListener eventListener = MF.eventListener;
            if (eventListener == null) {
                return;
            }
            // A resultCode of 0 counts as success; any other code reports failure with the
            // purchase token in the message. The activity is not finished here.
            if (resultCode == 0) {
                eventListener.onEvent(MF.PAY, MF.SUCCESS, resultCode, "success");
            } else {
                String message = "PurchaseToken:" + token;
                eventListener.onEvent(MF.PAY, MF.FAILED, resultCode, message);
            }
        }
    };
}
