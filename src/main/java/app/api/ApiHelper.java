/*
 * Static helpers for the network layer: they classify HTTP methods, read the app label, map an
 * object's declared fields and rebuild request URLs. isExpired, hasTimestampHeader, indexOfByte
 * and copyRange together parse a cached text whose header holds a 13-digit millisecond timestamp,
 * a '-', a TTL in seconds and a space. getAdvertisingInfo binds to the Play services advertising
 * service and reads two values over raw Binder transactions. trackEvent and registerUser build a
 * field map, sign it with Crypto.signRequest and queue the matching ApiService call on the shared
 * ApiClient, reading the static AppConfig and MF.mProgressDialog.
 */
package app.api;

import app.device.AdIdConnection;
import app.device.AdIdInfo;
import app.device.AppLog;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.net.api.ApiClient;
import app.net.api.ApiService;
import app.net.api.SignatureCallback;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.tools.Crypto;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApiHelper {
    /**
     * Only Log.INFO maps to Level.INFO; every other priority, DEBUG and ERROR included, is logged
     * at WARNING.
     */
    public static void log(int priority, String tag, String msg) {
        Logger logger = Logger.getLogger(tag);
        switch (priority) {
            case Log.INFO:
                logger.log(Level.INFO, msg);
                break;
            default:
                logger.log(Level.WARNING, msg);
                break;
        }
    }

    public static boolean isNonSafeMethod(String method) {
        // The match is case-sensitive, so "get" counts as non-safe, and a null method throws
        // NullPointerException.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static String getAppName(Context context) {
        String appName = null;
        String packageName = context.getPackageName();
        // A null or blank package name returns null before PackageManager is queried.
        if (packageName == null || packageName.trim().length() == 0) {
            return null;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            if (packageInfo != null) {
                appName = packageInfo.applicationInfo.loadLabel(
                        packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found leaves appName null, so the method returns null rather
            // than throwing.
            e.printStackTrace();
        }
        return appName;
    }

    public static boolean isModifyingMethod(String method) {
        // Only these five exact upper-case verbs match, so OPTIONS is non-safe yet not modifying.
        return (method.equals("POST") || method.equals("PATCH")
                || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE"));
    }

    /**
     * Example: "0000000001000-60 body" passes the header check, ts becomes "1000" and ttl 60, so
     * the entry is expired once now exceeds 1000 + 60 * 1000 = 61000. Content without the header
     * is never expired.
     */
    public static boolean isExpired(byte[] bytes) {
        boolean expired = false;
        String[] headers = null;
        if (ApiHelper.hasTimestampHeader(bytes)) {
            int spaceIndex = ApiHelper.indexOfByte(bytes, ' ');
            headers = new String[]{
                    new String(ApiHelper.copyRange(bytes, 0, 13)),
                    new String(ApiHelper.copyRange(bytes, 14, spaceIndex))
            };
        }
        if (headers != null && headers.length == 2) {
            String ts = headers[0];
            while (ts.startsWith("0")) ts = ts.substring(1, ts.length());
            // Non-numeric header fields make Long.valueOf throw NumberFormatException, which
            // leaves this method.
            long cacheTs = Long.valueOf(ts);
            long ttl = Long.valueOf(headers[1]);
            long now = System.currentTimeMillis();
            if (now > (cacheTs + ttl * 1000)) {
                expired = true;
            }
        }
        return expired;
    }

    public static void showProgress() {
        // Without a dialog set on MF this is a no-op.
        if (MF.mProgressDialog != null) {
            MF.mProgressDialog.show();
        }
    }

    /**
     * Only fields declared on the bean's own class are read, static ones included, and inherited
     * fields are not. A null bean returns null, not an empty map.
     */
    public static Map<String, Object> toFieldMap(Object bean) throws Exception {
        if (bean == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Class<? extends Object> clazz = bean.getClass();
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(bean));
        }
        return map;
    }

    public static AdIdInfo getAdvertisingInfo(Context context)
            throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from "
                    + "the main thread");
        // getPackageInfo throws NameNotFoundException when the Play Store package is absent, which
        // stops the method before any bind.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        AdIdConnection adIdConnection = new AdIdConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, adIdConnection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = adIdConnection.getBinder();
                // read the advertising id
                String advertisingId;
                Parcel idData = Parcel.obtain();
                Parcel idReply = Parcel.obtain();
                try {
                    idData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    binder.transact(1, idData, idReply, 0);
                    // readException rethrows any exception the remote side wrote, before the
                    // result is read.
                    idReply.readException();
                    advertisingId = idReply.readString();
                } finally {
                    // The parcels are recycled even when transact or readException throws.
                    idReply.recycle();
                    idData.recycle();
                }
                // read the limit-ad-tracking flag
                boolean limitAdTracking;
                Parcel limitData = Parcel.obtain();
                Parcel limitReply = Parcel.obtain();
                try {
                    limitData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    limitData.writeInt(1);
                    binder.transact(2, limitData, limitReply, 0);
                    limitReply.readException();
                    // Any nonzero reply counts as true.
                    limitAdTracking = limitReply.readInt() != 0;
                } finally {
                    limitReply.recycle();
                    limitData.recycle();
                }
                return new AdIdInfo(advertisingId, limitAdTracking);
            } finally {
                // Unbinding runs on success and on any failure once the bind has succeeded.
                context.unbindService(adIdConnection);
            }
        } else {
            // A bind that bindService refuses is reported as IOException, not as a false result.
            throw new IOException("Google Play connection failed");
        }
    }

    public static String buildUrl(Request request) {
        // The query is stripped and then reappended in its encoded form, so "a=b%20c" comes back
        // as "?a=b%20c" without re-encoding; a URL with no query comes back bare.
        String url = request.url().newBuilder().query(null).build().toString();
        String query = request.url().encodedQuery();
        if (query != null) {
            url += ("?" + query);
        }
        return url;
    }

    public static void trackEvent(String event, Map<String, Object> params) {
        // The params are wrapped as a fastjson object; its JSON string is both signed and sent.
        JSON data = new JSONObject(params);
        // postData holds the same two values passed to reportEvent, so the signature covers what
        // is sent.
        Map<String, Object> postData = new HashMap<>();
        postData.put("event", event);
        postData.put("data", data.toJSONString());
        // enqueue is asynchronous, so trackEvent returns before the request finishes.
        ApiClient.Holder.INSTANCE.create(ApiService.class)
                .reportEvent(event, data.toJSONString(), Crypto.signRequest(postData))
                .enqueue(new SignatureCallback<ApiResponse>() {
                    @Override
                    public void onFailed(Call<ApiResponse> call, Throwable tr) {
                        // A failure with no Throwable logs nothing.
                        if (tr != null) {
                            AppLog.log(Log.WARN, null, tr.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Response<ApiResponse> response) {
                        // A success only logs the body's message; an empty body logs nothing.
                        if (response.body() != null) {
                            AppLog.log(Log.DEBUG, null, response.body().getMessage());
                        }
                    }
                });
    }

    public static void registerUser(String uid, String email, String name,
                                    SignatureCallback<ApiResponse<LoginData>> callback) {
        // The shared dialog, if set, is shown before the request is queued.
        showProgress();
        Map<String, Object> postData = new HashMap<>();
        postData.put("account", uid);
        // The same six values go positionally to loginWithFacebook, "0" as device_type, along with
        // their signature.
        postData.put("device_type", "0");
        postData.put("email", email);
        postData.put("name", name);
        // appId is null unless set elsewhere, while uaid starts as an empty string.
        postData.put("app_id", AppConfig.appId);
        postData.put("uaid", AppConfig.uaid);
        ApiClient.Holder.INSTANCE.create(ApiService.class)
                .loginWithFacebook(
                        uid, "0",
                        email,
                        name,
                        AppConfig.appId,
                        AppConfig.uaid,
                        Crypto.signRequest(postData)
                ).enqueue(callback);
    }

    public static boolean hasTimestampHeader(byte[] bytes) {
        // Requires more than 15 bytes, '-' at index 13 and a first space after index 14, so the
        // TTL field has at least one byte.
        return bytes != null && bytes.length > 15
                && bytes[13] == '-'
                && indexOfByte(bytes, ' ') > 14;
    }

    public static int indexOfByte(byte[] data, char ch) {
        // Each byte is compared with the char, and the first match is returned, or -1 when absent.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] copyRange(byte[] original, int start, int end) {
        int originalLength = original.length;
        int resultLength = end - start;
        if(resultLength < 0) throw new IllegalArgumentException(start + " > " + end);
        byte[] result = new byte[resultLength];
        // copyLength clamps to the bytes past start, so copyRange({1,2,3}, 1, 5) makes 4 bytes,
        // copies 2 and returns {2,3,0,0}.
        int copyLength = Math.min(originalLength - start, resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }
}
