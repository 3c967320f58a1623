/*
 * Static core of the SDK: it sets up tracking and the backend, logs in with a cached token,
 * creates orders before Google Play purchases, logs out and reports analytics events. Results
 * travel through eventListener, which packs a code, SUCCESS or FAILED, a status and a string into
 * a Message for messageHandler. The handler then updates AppConfig's uuid and username and the
 * cached "mfToken", and calls whichever static callback matches the code. The expected order is
 * appInit from the Application, then MFInit with an Activity, then login, then googleBilling,
 * which refuses to run without mActivity and a uuid.
 */
package com.dorvafen.mfsdk.base;

import app.api.ApiHelper;
import app.api.AppConfig;
import app.device.AdvIdTask;
import app.device.AppLog;
import app.device.DeviceInfo;
import app.net.api.ApiClient;
import app.net.api.ApiService;
import app.net.api.SignatureCallback;
import app.storage.FileCache;
import app.ui.LoadingDialog;

import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.net.model.OrderData;
import app.sdk.core.billing.BillingHelper;
import app.sdk.core.event.MFEventListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvafen.mfsdk.enums.ADSource;
import com.dorvafen.mfsdk.enums.ADType;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPermissionCallback;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MF {

    /**
     * Sent as arg1 to tell success from failure; arg2 then carries the status or error code.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    /**
     * FileCache key under which MFInit stores the data of the init reply.
     */
    public static final String K_INIT = "init";
    /**
     * Set by MFInit; googleBilling refuses to pay while it is null, and the LOGIN and LOGOUT
     * handlers read it.
     */
    public static Activity mActivity;


    /**
     * Values for Message.what, chosen by the code passed to eventListener.onEvent; messageHandler
     * switches on them.
     */
    public static final int ACTIVE = 0;
    public static final int INIT = 1;
    public static final int LOGIN = 2;
    public static final int PAY = 3;
    public static final int LOGOUT = 4;
    public static final int PERMISSION = 5;

    /**
     * Holds the dialog shown when MFInit starts.
     */
    public static LoadingDialog mProgressDialog;


    /**
     * Static callbacks set by MFInit, login, googleBilling and logout; a later call replaces the
     * earlier one, and messageHandler skips a callback that is null.
     */
    public static MInitCallback initCallback;
    public static MLoginCallback loginCallback;
    public static MPaymentCallback paymentCallback;
    public static MLogoutCallback logoutCallback;
    public static MPermissionCallback getPermissionCallback() {
        return null;
    }


    /**
     * Receives the SKU-to-price map from getManageSkuPriceInfo, or, on a billing error, a
     * Throwable carrying the debug message in onField.
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> skuDetailsResult);

        void onField(Throwable exception);
    }

    /**
     * Resumes a session from the cached "mfToken". With a token it registers the device with the
     * backend and, on success, posts LOGIN; with no token, or when the call fails, it opens the
     * login screen. loginCallback must already be set, as login does, for the result to reach the
     * caller.
     */
    public static void autoLogin(Activity activity) {
        String token = FileCache.getInstance(activity).getString("mfToken");
        if (token != null) {
            SignatureCallback<ApiResponse<LoginData>> callback = new SignatureCallback<ApiResponse<LoginData>>() {
                @Override
                public void onSuccess(Response<ApiResponse<LoginData>> result) {
                    try {
                        // Turns the reply's login data into a field map; the server's signature is
                        // dropped and a new one is computed with Crypto.signWithFixedKey over the
                        // fields plus the token, so the JSON handed to LOGIN carries both.
                        Map<String, Object> signMap = ApiHelper.toFieldMap(result.body().getData());
                        // A reply without data falls back to the login screen, as a failure does.
                        if (signMap == null) {
                            openLogin(activity);
                            return;
                        }
                        signMap.remove("signature");
                        signMap.put("token", token);
                        String signature = Crypto.signWithFixedKey(signMap);
                        signMap.put("signature", signature);
                        // When the auto login was started from MFActivity, that screen is closed
                        // before the result is posted.
                        if (activity instanceof MFActivity) {
                            activity.finish();
                        }
                        loginSuccess(JSON.toJSONString(signMap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Call<ApiResponse<LoginData>> call, Throwable error) {
                    AppLog.log(5, null, "Auto login failure");
                    openLogin(activity);
                }
            };

            // The request is signed over token, dv_id and uaid; the same three values go to
            // registerDevice, plus the Firebase push token, or "" when there is none yet.
            ApiHelper.showProgress();
            HashMap<String, Object> param = new HashMap<>();
            param.put("token", token);
            param.put("dv_id", AppConfig.androidId);
            param.put("uaid", AppConfig.uaid);
            ApiService service = ApiClient.Holder.INSTANCE.create(ApiService.class);
            String signature = Crypto.signRequest(param);
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            service.registerDevice(token, AppConfig.androidId, AppConfig.uaid, signature, pushToken == null ? "" : pushToken).enqueue(callback);
        } else {
            AppLog.log(4, null, "Token is null");
            openLogin(activity);
        }
    }

    /**
     * Dispatches eventListener's messages. new Handler() binds to the Looper of the thread that
     * first loads MF; in MyApp's flow that is Application.onCreate on the main thread, so
     * callbacks and UI work here run there.
     */
    @SuppressLint("HandlerLeak")
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Set by appInit; ACTIVE does nothing while it is null.
            final Context context = ApiClient.appContext;
            switch (msg.what) {
                case INIT:
                    // In this class only failures are posted as INIT; MFInit reports success
                    // straight to its callback.
                    if (initCallback == null) {
                        return;
                    }
                    if (msg.arg1 == SUCCESS) {
                        initCallback.onSuccess((String) msg.obj);
                    } else {
                        initCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                    break;
                case LOGOUT:
                    // Clearing uuid makes googleBilling reject payments until the next login.
                    AppConfig.uuid = null;
                    AppConfig.username = null;
                    // Removing the token makes the next autoLogin open the login screen instead of
                    // registering the device.
                    FileCache.getInstance(mActivity).remove("mfToken");
                    if (logoutCallback != null) {
                        logoutCallback.onSuccess();
                    }
                    break;
                case LOGIN:
                    if (msg.arg1 == SUCCESS) {
                        // msg.obj must be JSON. uuid and username take its "uuid" and
                        // "username"; later events and orders read both.
                        JSONObject res = JSON.parseObject((String) msg.obj);
                        AppConfig.uuid = res.getString("uuid");
                        AppConfig.username = res.getString("username");
                        // Sets the AppsFlyer customer user id only when none is stored under
                        // AppUserId.
                        if (AppsFlyerProperties.getInstance().getString("AppUserId") == null) {
                            AppsFlyerLib.getInstance().setCustomerUserId(AppConfig.uuid);
                        }

                        AppEventsLogger.setUserID(AppConfig.uuid);
                        //af_login
                        final Activity activity = mActivity;
                        HashMap<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("AP_LOGIN", "af_login");
                        eventValue.put("af_customer_user_id", "");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);

                        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                        logger.logEvent("Login");

                        // Reports the login to the backend as ActiveSdk, with the uuid and
                        // username just parsed; the device id is read from the Activity rather
                        // than from AppConfig.androidId.
                        HashMap<String, Object> loginParam = new HashMap<>();
                        loginParam.put("platform", "android");
                        loginParam.put("device", DeviceInfo.getAndroidId(activity));
                        loginParam.put("adid", AppConfig.uaid);
                        loginParam.put("sdk_version", "1.0");
                        loginParam.put("version", ApiHelper.getAppName(activity));
                        loginParam.put("app_id", AppConfig.appId);
                        loginParam.put("username", AppConfig.username);
                        loginParam.put("uuid", AppConfig.uuid);
                        ApiHelper.trackEvent("ActiveSdk",loginParam);
                        if (loginCallback != null) {
                            loginCallback.onSuccess((String) msg.obj);
                        }
                    } else {
                        // On failure, arg2, the type given to loginFailed, becomes the error code.
                        if (loginCallback != null) {
                            loginCallback.onFailed(msg.arg2, (String) msg.obj);
                        }
                    }
                    break;
                case ACTIVE:
                    // Reports ActiveApp once per install; the "ActiveApp" flag stays set
                    // afterwards, so later ACTIVE messages skip the report.
                    if (context != null) {
                        if (FileCache.getInstance(context).getString("ActiveApp") == null) {
                            FileCache.getInstance(context).putString("ActiveApp", "1");
                            String lan = "";
                            // API 24 and up exposes a locale list whose first entry is the user's
                            // top choice; older releases have the single locale field.
                            if (Build.VERSION.SDK_INT >= 24) {
                                Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                                lan = locale.getLanguage();
                            } else {
                                lan = context.getResources().getConfiguration().locale.getLanguage();
                            }
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("app_id", AppConfig.appId);
                            param.put("platform", "android");
                            param.put("device", AppConfig.androidId);
                            param.put("adid", AppConfig.uaid);
                            param.put("sdk_version", "1.0");
                            param.put("version", ApiHelper.getAppName(context));
                            param.put("package", context.getPackageName());
                            param.put("title", ApiHelper.getAppName(context));
                            // SDK_INT is sent as a string, for example "29".
                            param.put("system", Build.VERSION.SDK_INT + "");
                            param.put("os_version", Build.VERSION.RELEASE);
                            param.put("dv_brand", Build.BRAND);
                            param.put("dv_model", Build.MODEL);
                            param.put("language", lan);
                            ApiHelper.trackEvent("ActiveApp", param);
                        }
                    }
                    break;
                case PAY:
                    if (paymentCallback == null) {
                        return;
                    }
                    // arg2 carries the billing response code or status from billingListener.
                    if (msg.arg1 == SUCCESS) {
                        paymentCallback.onSuccess((String) msg.obj);
                    } else {
                        paymentCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                    break;
                case PERMISSION:
                    getPermissionCallback();
                    return;
                default:
                    break;
            }
        }
    };


    /**
     * Puts the window in fullscreen with hidden navigation; from API 19 it uses sticky immersive
     * mode, so bars that a swipe reveals hide again. context must be an Activity; otherwise the
     * cast fails and the exception is swallowed.
     */
    public static void hideNav(Context context) {
        try {
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                mode = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                mode = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(mode);
        } catch (Exception e) {
        }
    }

    // Forwards SDK events to the main-thread handler
    public static MFEventListener eventListener = new MFEventListener() {
        // type becomes arg1 (SUCCESS or FAILED), status becomes arg2 and data becomes obj, and the
        // handler reads them with that meaning.
        public void onEvent(int code, int type, int status, String data) {
            Message msg = new Message();
            msg.what = code;
            msg.arg1 = type;
            msg.arg2 = status;
            msg.obj = data;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * autoLogin calls this with an Activity when there is no token or the device call fails.
     */
    public static void openLogin(Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /**
     * Both arg1 and arg2 are SUCCESS; data must be JSON with uuid and username, which the LOGIN
     * handler parses.
     */
    public static void loginSuccess(String data) {
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, SUCCESS, SUCCESS, data);
        }
    }

    /**
     * arg1 is FAILED, and type becomes the code passed to loginCallback.onFailed.
     */
    public static void loginFailed(int type, String msg) {
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, FAILED, type, msg);
        }
    }

    /**
     * Instance listener that MFInit attaches to the shared BillingHelper; consume and error
     * results become PAY messages.
     */
    public BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

        }

        @Override
        public void onConsumeFinished(String token, int responseCode) {
            if (eventListener == null) {
                return;
            }
            // A response code of 0 is Play Billing's OK. Any other code fails the payment and
            // passes the purchase token as text, for example "PurchaseToken:abc".
            if (responseCode == 0) {
                eventListener.onEvent(PAY, SUCCESS, responseCode, "success");
            } else {
                String data = "PurchaseToken:" + token;
                eventListener.onEvent(PAY, FAILED, responseCode, data);
            }
        }

        @Override
        public void onError(int status, String msg) {
            if (eventListener == null) {
                return;
            }
            eventListener.onEvent(PAY, FAILED, status, msg);
        }
    };

    /**
     * Queries in-app product details and returns a map of SKU to formatted price, e.g. {"gem_100":
     * "$0.99"}; a duplicate SKU keeps the last price. context must be an Activity, and the shared
     * BillingHelper is created here if MFInit has not done so.
     */
    public void getManageSkuPriceInfo(@NonNull final Context context, @NonNull ArrayList<String> skuList, @NonNull final OnSkuPriceInfoCallback listener) {
        final Activity activity = (Activity) context;
        if (BillingHelper.helper == null) {
            BillingHelper.helper = new BillingHelper(activity);
        }
        BillingHelper.helper.querySkuDetails("inapp", skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    HashMap<String, String> infoMap = new HashMap<>();
                    if (list != null) {
                        for (SkuDetails product : list) {
                            infoMap.put(product.getSku(), product.getPrice());
                        }
                        listener.onSuccess(infoMap);
                    }
                } else {
                    listener.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Starts a purchase. After checking MFInit, login and the cached token, it asks the backend
     * for an order, then opens GPBridgeActivity with the SKU and order id. Failures before the
     * bridge reach callback directly, with code 1 (no token or no order data) or 2 (request
     * failure); later results arrive as PAY messages through paymentCallback.
     */
    public void googleBilling(final Context context, final String productId, String googleId, String extInfo, final MPaymentCallback callback) {
        // Set first, so PAY messages from billingListener reach this callback even when a check
        // below returns.
        this.paymentCallback = callback;
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(AppConfig.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        final String token = FileCache.getInstance(context).getString("mfToken");

        if (token == null || token.isEmpty()) {
            if (paymentCallback != null) {
                paymentCallback.onFailed(1, "Token is empty");
            }
            return;
        }

        // Stored in AppConfig before the request; the order request itself sends productId.
        AppConfig.googleId = googleId;
        SignatureCallback<ApiResponse<OrderData>> listener = new SignatureCallback<ApiResponse<OrderData>>() {
            @Override
            public void onSuccess(Response<ApiResponse<OrderData>> result) {
                if (result.body() == null || result.body().getData() == null) {
                    callback.onFailed(1, "Create order failed");
                } else {
                    Intent intent = new Intent(context, GPBridgeActivity.class);
                    // SINGLE_TOP reuses GPBridgeActivity if it is already on top instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("sku", productId);
                    intent.putExtra("extraData", result.body().getData().order_id);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailed(Call<ApiResponse<OrderData>> call, Throwable error) {
                AppLog.log(5, "PAY_GET_ORDER", error.getMessage());
                callback.onFailed(2, error.getMessage());
            }
        };
        ApiHelper.showProgress();
        // The signed map holds the same six values passed to createOrder, so any change to one
        // must be made in both.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uuid", AppConfig.uuid);
        param.put("product_id", productId);
        param.put("device_type", "0");
        param.put("app_id", AppConfig.appId);
        param.put("token", token);
        param.put("extInfo", extInfo);

        ApiClient.Holder.INSTANCE.create(ApiService.class).createOrder(AppConfig.uuid, productId, "0", AppConfig.appId, token, extInfo, Crypto.signRequest(param)).enqueue(listener);
    }

    /**
     * The LOGOUT handler clears uuid, username and the cached token, then calls this callback; it
     * reads the cache through mActivity, which MFInit sets.
     */
    public void logout(MLogoutCallback callback) {
        this.logoutCallback = callback;
        if (eventListener != null) {
            eventListener.onEvent(LOGOUT, SUCCESS, SUCCESS, "Success");
        }
    }

    public void setLogEnable(boolean enable) {
        AppLog.enabled = enable;
    }

    /**
     * Delegates with a fixed AppsFlyer dev key.
     */
    public void appInit(Application application, String appId) {
        appInit(application, "YOUR_APPSFLYER_DEV_KEY", appId);
    }

    /**
     * Must run from the Application before MFInit. It sets ApiClient.appContext, which the ACTIVE
     * report needs, and it sets AppConfig.androidId before the ad id thread starts, since that
     * thread's end posts ACTIVE.
     */
    public void appInit(Application application, String devKey, String appId) {
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfo.getAndroidId(application));
        AppsFlyerLib.getInstance().startTracking(application.getApplicationContext(), devKey);

        ApiClient.appContext = application;
        AppConfig.appId = appId;
        String facebookAppId = "";
        try {
            // If the manifest has no meta-data, the exception is swallowed and the id stays ""; a
            // bundle without the key yields null.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            facebookAppId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception e) {
        }
        // eventTutorialCompletion passes the Facebook application id to newLogger.
        AppConfig.facebookAppId = facebookAppId;
        AppConfig.androidId = DeviceInfo.getAndroidId(application);


        MFAdIdCallback adCallback = new MFAdIdCallback(this);
        // AdvIdTask runs off the main thread; its result reaches MFAdIdCallback, which posts
        // ACTIVE through eventListener.
        new Thread(new AdvIdTask(application, adCallback)).start();
        FirebaseApp.initializeApp(application);
    }

    /**
     * loginCallback is set before autoLogin so the LOGIN message has a target.
     */
    public void login(Activity context, MLoginCallback callback) {
        loginCallback = callback;
        autoLogin(context);
    }


    /**
     * Sets mActivity, the init callback and billing, then calls the backend init with the app id,
     * device type "0", the app version and SDK version "1.0". It overwrites the appId set by
     * appInit. A reply with a body is cached under K_INIT and reported straight to callback; a
     * reply with no body, or a failed call, is posted as INIT with code 101.
     */
    public void MFInit(final Activity activity, String appId, String config, final MInitCallback callback) {
        mActivity = activity;
        initCallback = callback;
        AppConfig.appId = appId;
        mProgressDialog = LoadingDialog.show(activity);
        if (BillingHelper.helper == null) {
            BillingHelper.helper = new BillingHelper(activity);
        }
        // Routes the shared helper's billing results to this instance's billingListener.
        BillingHelper.helper.listener = billingListener;

        SignatureCallback<ApiResponse<Object>> listener = new SignatureCallback<ApiResponse<Object>>() {
            @Override
            public void onSuccess(Response<ApiResponse<Object>> result) {
                if (result.body() != null) {
                    FileCache.getInstance(activity).putObject(K_INIT, (Serializable) result.body().getData());
                    callback.onSuccess("Success");
                } else {
                    eventListener.onEvent(INIT, FAILED, 101, "Results is null");
                }
            }

            @Override
            public void onFailed(Call<ApiResponse<Object>> call, Throwable error) {
                // SignatureCallback hands an empty body here, so it is reported as above.
                eventListener.onEvent(INIT, FAILED, 101, error.getMessage());
            }
        };

        ApiHelper.showProgress();
        ApiService client = ApiClient.Holder.INSTANCE.create(ApiService.class);
        String appKey = AppConfig.appId;

        String packageName = activity.getPackageName();
        boolean isEmpty = packageName == null || packageName.trim().length() == 0;
        // version stays null if the package name is blank or the package lookup fails; the request
        // is still sent.
        String version = null;
        if (!isEmpty) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) {
                    version = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        client.init(appKey, "0", version, "1.0").enqueue(listener);
    }

    /**
     * Reports an ad start as AdStart. uuid and username are null until LOGIN has run, and adSource
     * and adType must not be null, since cn() is called on them.
     */
    public void eventAdStart(Context context, String server_id, String role_id, ADSource adSource, ADType adType) {
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("platform", "android");
        loginParam.put("device", AppConfig.androidId);
        loginParam.put("adid", AppConfig.uaid);
        loginParam.put("sdk_version", "1.0");
        loginParam.put("version", ApiHelper.getAppName(context));
        loginParam.put("app_id", AppConfig.appId);
        loginParam.put("username", AppConfig.username);
        loginParam.put("uuid", AppConfig.uuid);
        loginParam.put("server_id", server_id);
        loginParam.put("role_id", role_id);
        loginParam.put("ad_source", adSource.cn());
        loginParam.put("ad_type", adType.cn());
        ApiHelper.trackEvent("AdStart",loginParam);
    }

    /**
     * Same payload as eventAdStart, reported as AdComplete.
     */
    public void eventAdComplete(Context context, String server_id, String role_id, ADSource adSource, ADType adType) {
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("platform", "android");
        loginParam.put("device", AppConfig.androidId);
        loginParam.put("adid", AppConfig.uaid);
        loginParam.put("sdk_version", "1.0");
        loginParam.put("version", ApiHelper.getAppName(context));
        loginParam.put("app_id", AppConfig.appId);
        loginParam.put("username", AppConfig.username);
        loginParam.put("uuid", AppConfig.uuid);
        loginParam.put("server_id", server_id);
        loginParam.put("role_id", role_id);
        loginParam.put("ad_source", adSource.cn());
        loginParam.put("ad_type", adType.cn());
        ApiHelper.trackEvent("AdComplete",loginParam);
    }

    /**
     * Logs tutorial completion to Facebook, using the app id read in appInit, and to AppsFlyer,
     * then reports NoviceEnd; this payload uses the key userName, not username.
     */
    public void eventTutorialCompletion(Context context, String server_id,String role_id,String level){
        //fb_mobile_tutorial_completion
        AppEventsLogger logger = AppEventsLogger.newLogger(context,AppConfig.facebookAppId);
        logger.logEvent("fb_mobile_tutorial_completion");
        //af_tutorial_completion
        AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion",null);
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("platform", "android");
        loginParam.put("device", AppConfig.androidId);
        loginParam.put("adid", AppConfig.uaid);
        loginParam.put("sdk_version", "1.0");
        loginParam.put("version", ApiHelper.getAppName(context));
        loginParam.put("app_id", AppConfig.appId);
        loginParam.put("userName", AppConfig.username);
        loginParam.put("uuid", AppConfig.uuid);
        loginParam.put("role_id", role_id);
        loginParam.put("server_id", server_id);
        loginParam.put("level", level);
        ApiHelper.trackEvent("NoviceEnd",loginParam);
    }

    /**
     * Reports ActiveGame with server and role. The device id is read from context instead of
     * AppConfig.androidId, and the key is userName.
     */
    public void eventGameLogin(Context context, String server_id, String server_name, String role_id, String role_name) {
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("platform", "android");
        loginParam.put("device", DeviceInfo.getAndroidId(context));
        loginParam.put("adid", AppConfig.uaid);
        loginParam.put("sdk_version", "1.0");
        loginParam.put("version", ApiHelper.getAppName(context));
        loginParam.put("app_id", AppConfig.appId);
        loginParam.put("userName", AppConfig.username);
        loginParam.put("uuid", AppConfig.uuid);
        loginParam.put("server_id", server_id);
        loginParam.put("server_name", server_name);
        loginParam.put("role_id", role_id);
        loginParam.put("role_name", role_name);
        ApiHelper.trackEvent("ActiveGame",loginParam);
    }
}
