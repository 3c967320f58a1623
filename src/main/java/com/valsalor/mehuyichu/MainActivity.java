/*
 * Hosts an Egret native game runtime that loads a versioned web build and links it to rewarded
 * video ads, analytics and device services. onCreate sets up the runtime, registers the interfaces
 * the game's script can call, then fetches the version JSON on a worker thread. mHandler gets the
 * result on the main thread and starts the game only once. Ad calls from the game store their
 * parameters in fields, which the IronSource listener later reads to build its replies. Every
 * reply goes back through callExternalInterface("callMainFunc", ...) as a "##"-separated string.
 */
package com.valsalor.mehuyichu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.enums.ADSource;
import com.dorvafen.mfsdk.enums.ADType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final int REQUEST_CODE_SAVE = 101;
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;

    /**
     * Written by the get_gamever worker thread before it posts the success message, then read by
     * mHandler to build the game URL.
     */
    private String version;
    private String version_url = "https://cdn.game.example/gongf/version20210621v1.json";
    private String game_ver = "202106";
    /**
     * platform_id and game_ver are sent unchanged as query parameters in each
     * native_report_pull_ad request.
     */
    private String platform_id = "12";

    private String level_url = "https://cdn.game.example/gongf/level_config.json";
    private View native_view;

    private String report_url = "https://report.game.example/xyx_promotion/index.php/Home/index/api";
    private String admob_id = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    private RewardedAd[] admob_rewardAd_arr;
    /**
     * Cleared when an ad opens and set by the rewarded callback. onRewardedVideoAdClosed only
     * grants the reward when it is true, so an ad closed before its reward fires grants nothing.
     */
    private boolean if_reward = false;
    /**
     * Once true, any later success message returns early, so the runtime is initialized at most
     * once per activity.
     */
    public boolean connect_ok;
    /**
     * Shared by the connectivity check in onCreate and the handler's error branch, so the network
     * dialog appears at most once per activity instance.
     */
    public boolean has_show=false;

    //广告相关
    private static final String appkey = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * ad_uid, ad_tag, ad_type and ad_ext are filled by the showVideoAd interface. ad_type and
     * ad_ext are echoed in every ad result sent to the game, so the game can match a result to its
     * request.
     */
    private String ad_uid = "";
    private String ad_tag = "";
    private String ad_type = "";
    private String ad_ext = "";

    //MFSdk上报相关
    private String server_id = "", server_name = "", user_id = "", user_name = "", user_level = "";
    /**
     * mf_report maps 1 to ADSource.abmob; any other value, including the initial -1, is reported
     * as ADSource.facebook.
     */
    private int adsource=-1;

    /**
     * Equals the literal 200 tested in both handlers' switch statements, so the two must stay in
     * step.
     */
    private int MSG_SUCCESS = 200;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views. A what of 200 starts the game; any other value takes the error branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (connect_ok) {
                        return;
                    }
                    // Set before initialize, so a repeated success message returns early even when
                    // initialization failed.
                    connect_ok = true;
                    //启动游戏
                    String webUrl = "https://cdn.game.example/gongf/client_huanpi/" + version + "/index.html";
                    Log.d(TAG, webUrl);
                    boolean isInit = nativeAndroid.initialize(webUrl);
                    if (!isInit) {
                        Log.d(TAG, "init fail");
                    }
                    else {
                        // The runtime's root layout becomes the content view only after a
                        // successful initialize. The inflated splash view is layered on top until
                        // the game calls hideNativeView, which removes native_view.
                        setContentView(nativeAndroid.getRootFrameLayout());
                        native_view = View.inflate(MainActivity.this, R.layout.activity_splash, null);
                        nativeAndroid.getRootFrameLayout().addView(native_view);

                    }
                    break;
                default:
                    // Reached with what 0 when the version reply fails to parse. The dialog
                    // appears only when there is no connection, so a bad reply on a working
                    // network is only logged.
                    if(!checkNet(MainActivity.this)&&!has_show){
                        show_dialog();
                        has_show=true;
                    }
                    Log.d(TAG, "网络错误");
                    break;
            }
        }
    };
    private Timer keydown_timer;
    /**
     * Counts back presses within the one-second window started by the first press; the timer task
     * resets it to 0.
     */
    private int tap_time = 0;
    /**
     * Sends CHANGE_LEVEL from the main thread after get_change_level's worker thread has fetched
     * positive levels, in the form "CHANGE_LEVEL##<show_level>##<change_level>".
     */
    private Handler mLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    Log.d(TAG,"CHANGE_LEVEL##" + show_level + "##" + change_level);
                    nativeAndroid.callExternalInterface("callMainFunc", "CHANGE_LEVEL##" + show_level + "##" + change_level);
                    break;
            }
        }


    };
    /**
     * Static, so levels fetched once stay in memory across activity restarts in the same process,
     * and later get_change_level calls can skip the network.
     */
    private static String change_level;
    private static String show_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If OpenGL ES 2.0 is missing, onCreate returns after the toast, so no interfaces are
        // registered, no version is fetched and IronSource is not initialized.
        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 预下载资源的缓存目录
         **/
        nativeAndroid.config.preloadPath = "/sdcard/gamecache/";

        /**
         *  是否开启fps输出效果
         * **/
        nativeAndroid.config.showFPS = false;

        /**
         *  当showFPS为true时，显示效果的刷新频率
         * **/
        nativeAndroid.config.fpsLogTime = 60;

        /**
         * 是否禁用native渲染
         */
        nativeAndroid.config.disableNativeRender = false;

        /**
         * 是否在每次游戏初始化的之前清理缓存
         */
        nativeAndroid.config.clearCache = false;

        /**
         * 加载超时设定
         */
        nativeAndroid.config.loadingTimeout = 0;

        // Registered before the version fetch starts, so every interface already exists when
        // mHandler initializes the game.
        setExternalInterfaces();

        //网络检测
        if(!checkNet(MainActivity.this)&&!has_show){
            // The version fetch below still starts when offline; its failure then reaches
            // mHandler's error branch, where has_show stops a second dialog.
            show_dialog();
            has_show=true;
        }
        get_gamever();

        //初始化iron
        iron_init();

    }
    //初始化iron
    private void iron_init() {
        // The listener is attached before IronSource.init. The sequence is: opened sends the
        // adstart event and the status-1 report and hides the loading screen; rewarded sets the
        // flag; closed sends adfinish and, if flagged, the reward. A show failure sends
        // AD_VIDEO_FAIL.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "onRewardedVideoAdOpened: ");

                mf_report("adstart");
                // showVideoAd already reported status 0 before showing, so each opened ad produces
                // a 0 report and then a 1 report.
                native_report_pull_ad(true);
                // Reset on open so a reward flag left from an earlier ad cannot grant a reward for
                // this one.
                if_reward=false;
                hideLoading();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "onRewardedVideoAdClosed: ");

                mf_report("adfinish");
                // The reward is sent at close, not in onRewardedVideoAdRewarded, so the game gets
                // AD_SUCC only after the ad has closed.
                if (if_reward) sendReward();
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged: ");

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d(TAG, "onRewardedVideoAdRewarded: ");


                if_reward=true;
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onRewardedVideoAdShowFailed: ");

                videoError();
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d(TAG, "onRewardedVideoAdClicked: ");


            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(TAG, "onRewardedVideoAdStarted: ");

            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(TAG, "onRewardedVideoAdEnded: ");

            }
        });

        IronSource.init(this,appkey);
    }

    //跳转谷歌市场评论
    private void jump_googleplay() {
        // Tries the Play Store app through the market scheme first. If starting it throws, for
        // example because the store app is absent, the web page is opened instead, but only when
        // some activity can handle it; otherwise nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                //市场不可用,尝试用浏览器打开
                this.startActivity(intent);
            }
        }

    }
    /**
     * Runs the blocking GET on a new thread to keep it off the main thread, and hands the outcome
     * to mHandler as what 200 or 0.
     */
    public void get_gamever() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                // A new random string is passed on every call. If the reply has no "version"
                // field, or the JSON fails to parse, a message other than 200 reports a network
                // error and the game doesn't start.
                String str = request.sendGet(version_url, Math.random() + "",MainActivity.this);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    version = jsonObject.getString("version");
                    mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(0).sendToTarget();
                }
            }
        };
        thread.start();
    }


    /**
     * Builds the report query from ad_uid, ad_type and fixed fields; the reply is only logged. For
     * example, succ true, ad_uid "u1" and ad_type "3" give
     * "?user_id=u1&t=2012&status=1&type=3&platform_id=12&game_ver=202106&game_id=2". The ad fields
     * are read when the thread runs.
     */
    public void native_report_pull_ad(boolean succ) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                String ad_url = report_url + "?user_id=" + ad_uid + "&t=2012&status=" + (succ ? "1" : "0") + "&type=" + ad_type + "&platform_id=" + platform_id + "&game_ver=" + game_ver + "&game_id=2";
                String str = request.sendGet(ad_url, null,MainActivity.this);
                Log.d(TAG, "native_report_pull_ad1: " + ad_url);
                Log.d(TAG, "native_report_pull_ad: " + str);
            }
        };
        thread.start();
    }



    /**
     * Both buttons have null listeners, so either one just dismisses the dialog.
     */
    public void show_dialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("网络错误，请检查网络情况后重试")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null).create();
        dialog.show();
    }

    /**
     * Only mobile and Wi-Fi are checked, so a device connected only through another network type
     * counts as offline here.
     */
    public static boolean checkNet(Context context) {
        if (isMobileConnection(context) || isWIFIConnection(context)) {
            return true;
        }
        return false;
    }
    //Check mobile data connection
    public static boolean isMobileConnection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null when the device has no network of that type; the null check
        // treats that as disconnected.
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return networkInfo != null && networkInfo.isConnected();
    }

    //Check wifi connection
    public static boolean isWIFIConnection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo != null && networkInfo.isConnected();
    }



    /**
     * Finishes this activity and starts the package's launch intent with CLEAR_TOP. The process
     * stays alive, so static fields such as the cached levels keep their values.
     */
    private void restart() {
        finish();
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The runtime and IronSource are paused and resumed together with the activity lifecycle.
        nativeAndroid.pause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        IronSource.onResume(this);
     
        
    }

    /**
     * The first back press is consumed, shows a toast and starts a one-second timer. A second
     * press inside that window makes tap_time 2 and falls through to the default back handling.
     * Once the timer resets the count, the next press counts as a first press again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tap_time++;
            if (tap_time == 1) {
                // A new Timer is needed on each first press because the task cancels its own
                // timer, and a cancelled Timer cannot schedule again.
                keydown_timer = new Timer();
                setExitTimerTask();
                Toast toast = Toast.makeText(this, "再次點擊退出", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 200);
                toast.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setExitTimerTask() {
        keydown_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so tap_time is reset outside the main thread.
                keydown_timer.cancel();
                tap_time = 0;
            }
        }, 1000);
    }

     //注册供js调用的接口
    private void setExternalInterfaces() {

        // Echoes the message back to the game's sendToJS interface with a fixed prefix.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                message = "Native get message: >>> " + message;
                Log.d(TAG, message);
                nativeAndroid.callExternalInterface("sendToJS", message);
            }
        });
        nativeAndroid.setExternalInterface("showVideoAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "show video ad: " + message);
                // Expects at least four "##" fields, such as "u1##tag##3##x". Fewer fields make
                // the indexing below throw before showVideoAd runs.
                String[] arr = message.split("##");
                ad_uid = arr[0];
                ad_tag = arr[1];
                ad_type = arr[2];
                ad_ext = arr[3];
                showVideoAd();
            }
        });
        // Only logs the message; no interstitial is shown.
        nativeAndroid.setExternalInterface("showInsertAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "show insert ad: " + message);

            }
        });
        nativeAndroid.setExternalInterface("getImei", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The reply always starts with "new". When no id can be read, the game receives
                // "GET_IMEI##new".
                String imei = "new";
                imei += readDeviceId();
                nativeAndroid.callExternalInterface("callMainFunc", "GET_IMEI##" + imei);
            }
        });
        nativeAndroid.setExternalInterface("af_report", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                af_report(message);
            }
        });
        nativeAndroid.setExternalInterface("exit_game", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Ends the process immediately, so onPause and onDestroy do not run.
                System.exit(0);

            }
        });
        nativeAndroid.setExternalInterface("apk_restart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                restart();
            }
        });
        nativeAndroid.setExternalInterface("hideNativeView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "hideNativeView");
                // Removes the splash view that mHandler added on top of the game after a
                // successful initialize.
                nativeAndroid.getRootFrameLayout().removeView(native_view);
            }
        });
        nativeAndroid.setExternalInterface("getChangeLevel", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                get_change_level();
            }
        });
        nativeAndroid.setExternalInterface("cut_screen", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message is the screenshot as a string whose data follows the first comma; it
                // is kept in base64 until the permission flow finishes.
                requestSavePermission(message);
            }
        });

        nativeAndroid.setExternalInterface("jumptoscore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                jump_googleplay();
            }
        });

    }


    private void get_change_level() {
        // Both levels must parse as positive integers before CHANGE_LEVEL is sent. If either is
        // null or not positive, they are fetched from level_url, and CHANGE_LEVEL is sent once
        // both fetched levels are positive. A reply that doesn't parse sends nothing.
        if (show_level == null || change_level == null || Integer.parseInt(show_level) <= 0 || Integer.parseInt(change_level) <= 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    HttpRequest request = new HttpRequest();
                    String str = request.sendGet(level_url, null, MainActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        show_level = jsonObject.getString("show_level");
                        change_level = jsonObject.getString("change_level");
                        // The fetched strings are stored before this check, so later calls see
                        // them even when they are not positive.
                        if (Integer.parseInt(show_level) > 0 && Integer.parseInt(change_level) > 0) {
                            mLevelHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }else {
            // The cached levels are sent straight away on the calling thread without a network
            // request.
            nativeAndroid.callExternalInterface("callMainFunc", "CHANGE_LEVEL##" + show_level + "##" + change_level);
        }
    }

    /**
     * Accepts "event" or "event##value". Facebook always logs the event name alone. AppsFlyer gets
     * a null map for a single field, or one entry keyed by the event name: "level##5" maps "level"
     * to "5". Fields after the second are ignored.
     */
    private void af_report(String message) {
        Log.d(TAG, "AF事件上报##" + message);

        String[] arr = message.split("##");
        AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
        logger.logEvent(arr[0]);
        if (arr.length < 2) {
            Log.d(TAG, "单事件上报##" + arr[0]);
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), arr[0], null);
        } else {
            Log.d(TAG, "多事件上报##" + arr[0]);
            Map<String, Object> returnMap = new HashMap<>();
            returnMap.put(arr[0], arr[1]);
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), arr[0], returnMap);
        }
    }


    /**
     * Only "adstart" and "adfinish" are passed in by the listener shown here; an unmatched key
     * does nothing.
     */
    private void mf_report(String key) {

        switch (key) {
            case "login":
                MFSdk.getInstance().eventGameLogin(this, server_id, server_name, user_id, user_name);
                break;
            case "newguide":
                MFSdk.getInstance().eventTutorialCompletion(this, server_id, user_id, user_level);
                break;
            case "adstart":
                MFSdk.getInstance().eventAdStart(this, server_id, user_id, adsource == 1 ? ADSource.abmob : ADSource.facebook, ADType.encourage);
                break;
            case "adfinish":
                MFSdk.getInstance().eventAdComplete(this, server_id, user_id, adsource == 1 ? ADSource.abmob : ADSource.facebook, ADType.encourage);
                break;

        }
    }

    /**
     * Lookup order: with READ_PHONE_STATE granted, the telephony device id, or ANDROID_ID if that
     * is null. If neither was assigned, the MAC address without colons is used. Any failure there
     * leaves the empty string.
     */
    private String readDeviceId() {
        String deviceId = "";
        Context context = getApplicationContext();
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        if (ContextCompat.
                checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            if (mTm.getDeviceId() != null) {// 国际移动设备身份码
                deviceId = mTm.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID); // 安卓ID
            }
        }
        // Reached with the initial value when the phone-state permission is not granted; a MAC of
        // 0A:1B:2C:3D:4E:5F then becomes "0A1B2C3D4E5F".
        if (deviceId == "") {
            try {
                deviceId = getLocalMac(context).replace(":", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    //通过网络接口读取mac地址
    private static String getLocalMac(Context context) {
        StringBuffer mac = new StringBuffer();
        try {
            NetworkInterface networkInterface = null;
            String defaultValue = "wlan0";// 设置默认为无线网mac地址
            //由于只用了wlan0或eth1的值故加下面判断
            networkInterface = NetworkInterface.getByName("eth1");
            // eth1 is tried first and wlan0 second; if neither interface exists, the result is an
            // empty string.
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName(defaultValue);
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();

            // Each byte becomes two uppercase hex digits followed by a colon, and the last colon
            // is removed. For example, bytes 0x0A and 0x1B give "0A:1B". A null hardware address
            // throws out of this loop and is caught in readDeviceId.
            for (byte b : addr) {
                mac.append(String.format("%02X:", b));
            }
            // Guards against deleting from an empty buffer when the hardware address has no bytes.
            if (mac.length() > 0) {
                mac.deleteCharAt(mac.length() - 1);
            }
            return mac.toString();

        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    /**
     * Holds the screenshot payload between requestSavePermission and the permission callback,
     * because saveScreenshot takes no argument.
     */
    private String base64="";

    /**
     * On API 23 and above, if either storage permission is missing, both are requested and the
     * method returns; saving then resumes in onRequestPermissionsResult. Older versions grant
     * these permissions at install, so the screenshot is saved directly.
     */
    public void requestSavePermission(String base64) {
        //判断当前Activity是否已经获得了该权限
        this.base64=base64;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            for (String permission : permissions
                    ) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    //如果没有获得权限，就需要调用requestPermissions动态申请权限
                    requestPermissions(permissions, REQUEST_CODE_SAVE);
                    return;
                }
            }
            saveScreenshot();
        } else {
            saveScreenshot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //在用户已经做出选择之后回调该方法
        //将请求码requestCode与之前请求时给的请求码进行比较
        //从而知道这个回调是属于哪一次的权限请求
        if (requestCode == REQUEST_CODE_SAVE) {
            // Only the first result, the write permission, is checked. A denial sends nothing to
            // the game, neither CUT_SUCCESS nor CUT_FAIL.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
            }
          
        }
    }
    private void saveScreenshot(){
        try {
            // A payload without a comma, invalid base64, or bytes that are not an image make this
            // block throw: decodeByteArray returns null and getWidth fails. Each case ends in
            // CUT_FAIL below.
            byte[] bitmapBytes = Base64.decode(base64.split(",")[1],Base64.DEFAULT);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            Log.d(TAG, "jpgname"+bitmap.getWidth());
            saveImageToGallery(bitmap,this);
        }catch (Exception e){
            nativeAndroid.callExternalInterface("callMainFunc","CUT_FAIL");
            e.printStackTrace();
        }

    }
    //save
    private void saveImageToGallery(final Bitmap bmp,final Activity activity) {
        // Uses the directory returned by getDCIM and creates a single level if it is missing.
        String storePath = getDCIM();
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named by the current time in milliseconds, so saves made in different
        // milliseconds do not overwrite each other.
        String iconName = System.currentTimeMillis()+".jpg";
        Log.d(TAG, "jpgname"+iconName);
        Log.d(TAG, "jpgnamepath"+getDCIM());
        File file = new File(appDir, iconName);




        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Written as JPEG at maximum quality; JPEG does not keep transparency.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Log.d(TAG, "saveImageToGallery: 111");
         
                nativeAndroid.callExternalInterface("callMainFunc","CUT_SUCCESS");
         

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "saveImageToGallery: 222");
         
                nativeAndroid.callExternalInterface("callMainFunc","CUT_FAIL");
         
        } catch (IOException e) {
            Log.d(TAG, "saveImageToGallery: 333");
         
                nativeAndroid.callExternalInterface("callMainFunc","CUT_FAIL");
         
            e.printStackTrace();
        }

        // 通知图库更新
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
    /**
     * 获取相册目录路径
     *
     * @return 相册目录路径，不可用时返回空串
     */
    private String getDCIM() {
        // Returns an empty string when external storage is not mounted. Otherwise it prefers an
        // existing lowercase dcim folder and then falls back to DCIM, creating it if needed; it
        // returns an empty string only if that creation fails.
        String str = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(str)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/dcim/";
            if (new File(path).exists()) {
                return path;
            }
        } else {
            return "";
        }
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        File dir = new File(path);
        if (dir.exists() || dir.mkdirs()) {
            return path;
        }
        return "";
    }


    /**
     * Sends the status-0 report first, then shows the ad if IronSource has one ready. If none is
     * ready, AD_VIDEO_FAIL is sent at once.
     */
    public void showVideoAd(){
        native_report_pull_ad(false);
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            videoError();
        }
    }



    /**
     * Called when the ad opens, so the game's loading indicator stays up until the ad UI is on
     * screen.
     */
    private void hideLoading() {
        nativeAndroid.callExternalInterface("callMainFunc", "HIDE_LOADING");
    }


    /**
     * For ad_type "3" and ad_ext "x", the game receives "AD_SUCC##3##x". The "get_reward"
     * analytics event goes through af_report's single-field path.
     */
    private void sendReward() {

        String msg = "AD_SUCC##" + ad_type + "##" + ad_ext;
        Log.e("海外激励视频", msg);
        af_report("get_reward");
        nativeAndroid.callExternalInterface("callMainFunc", msg);

    }

    /**
     * Uses the same format as the other results, with AD_TIMEOUT as the first field.
     */
    private void videoTimeout() {
        String msg = "AD_TIMEOUT##" + ad_type + "##" + ad_ext;

        Log.e("海外激励视频", msg);
        nativeAndroid.callExternalInterface("callMainFunc", msg);
    }

    /**
     * Uses the same format as the other results, with CLOSE_AD as the first field.
     */
    private void videoClosed() {
        String msg = "CLOSE_AD##" + ad_type + "##" + ad_ext;

        Log.e("海外激励视频", msg);
        nativeAndroid.callExternalInterface("callMainFunc", msg);
    }

    /**
     * Sent both when no ad is ready in showVideoAd and when IronSource reports that showing
     * failed.
     */
    private void videoError() {
        String msg = "AD_VIDEO_FAIL##" + ad_type + "##" + ad_ext;

        Log.e("海外激励视频", msg);
        nativeAndroid.callExternalInterface("callMainFunc", msg);
    }




}
