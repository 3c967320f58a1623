/*
 * Application entry point that, as the process starts, initializes the Audience Network and Mobile
 * Ads SDKs, starts AppsFlyer with a listener that only logs attribution data, activates Facebook
 * app events and finally sets up the MF SDK. MFSdk is touched last, which loads MF and its
 * messageHandler on the main thread and lets appInit record the Application as the context for
 * later reports.
 */
package com.valsalor.mehuyichu;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorvafen.mfsdk.MFSdk;

import java.util.Map;

public class MyApp extends Application {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String MF_APPID = "YOUR_MF_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println(">>> TTAdSdk init");
        //初始化fb ad sdk
        AudienceNetworkAds.initialize(this);
        //初始化谷歌ad sdk
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {

            }
        });


        // Each callback writes to Logcat under LOG_TAG; conversion and attribution data are logged
        // key by key, and failures with their message.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "afattribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "aferror getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "afattribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "aferror onAttributionFailure : " + errorMessage);
            }
        };
        // init comes before startTracking so the dev key and listener are in place when tracking
        // starts.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        //初始化fb event
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        //初始化 MFSdk
        MFSdk.getInstance().setLogEnable(true);
        MFSdk.getInstance().appInit(this, MF_APPID);
    }
}
