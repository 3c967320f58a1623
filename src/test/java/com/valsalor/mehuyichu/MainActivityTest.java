/*
 * Runs MainActivity in Robolectric with the EgretNativeAndroid engine it creates, and tests the
 * bridge between the game script and the native side. start() builds the activity, reads its
 * private engine and waits until the engine has been given the game URL. call() then plays one
 * script call by name, waits for background work to settle, and returns only the messages sent
 * back to the script during that call. Other tests drive the activity itself through network loss,
 * permission results, key presses, pause and resume, exit and restart. Private fields or statics
 * are often swapped by reflection before a call.
 */
package com.valsalor.mehuyichu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;

import com.ironsource.mediationsdk.IronSource;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.Await;
import app.StubsRunner;
import stubs.StubServers;

@RunWith(StubsRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    EgretNativeAndroid engine;

    void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        controller.setup();
        engine = ReflectionHelpers.getField(activity, "nativeAndroid");
        // The engine's url is filled in some time after setup returns, so the test waits for it.
        Await.until(() -> engine.url != null);
    }

    /** What the native side sent the script after the game script called name with message. */
    List<String> call(String name, String message) throws Exception {
        int before = engine.sentToScript.size();
        engine.callFromScript(name, message);
        Await.settle();
        // subList is a view of the live list, so callers read it right away before more messages
        // arrive.
        return engine.sentToScript.subList(before, engine.sentToScript.size());
    }

    @Test
    public void gameStartsFromVersionJsonUnderTheSplash() throws Exception {
        start();
        // The version 1.0.7 comes from the version JSON served to this test and forms part of the
        // page path the engine loads.
        assertEquals("https://cdn.game.example/gongf/client_huanpi/1.0.7/index.html", engine.url);
        // The single child is the splash laid over the game; hideNativeViewRemovesTheSplash shows
        // it going away.
        assertEquals(1, engine.getRootFrameLayout().getChildCount());
        assertEquals(engine.getRootFrameLayout(), shadowOf(activity).getContentView());
    }

    @Test
    public void replyWithoutVersionStartsNothing() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        // get() has created the activity without running onCreate, so this address is in place
        // when setup fetches from it; its JSON has no version.
        ReflectionHelpers.setField(controller.get(), "version_url", "https://cdn.game.example/gongf/missing.json");
        controller.setup();
        Await.settle();
        assertNull(((EgretNativeAndroid) ReflectionHelpers.getField(controller.get(), "nativeAndroid")).url);
        // The handler hears of it as a network error.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("网络错误")));
    }

    @Test
    public void offlineShowsTheNetworkDialogOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and Wi-Fi info leaves the activity with no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        android.os.Handler handler = ReflectionHelpers.getField(controller.get(), "mHandler");
        // Message 500 is delivered to the handler directly; the count below covers every dialog
        // shown since setup, so setup and the message together must show only one.
        handler.handleMessage(Message.obtain(handler, 500));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sendToNativeEchoes() throws Exception {
        start();
        // The reply is the received text echoed back behind a fixed prefix.
        assertEquals(Collections.singletonList("sendToJS: Native get message: >>> hi"), call("sendToNative", "hi"));
    }

    @Test
    public void showVideoAdReportsAndRewards() throws Exception {
        start();
        int events = Await.events("AdComplete").size();
        int reports = StubServers.reports.size();
        // The message splits on ##, and the success reply echoes its third and fourth fields,
        // giving AD_SUCC##3##ext after HIDE_LOADING.
        assertEquals(Arrays.asList("callMainFunc: HIDE_LOADING", "callMainFunc: AD_SUCC##3##ext"),
                call("showVideoAd", "u1##tag##3##ext"));
        Await.until(() -> StubServers.reports.size() == reports + 2);
        // The regex reduces each report to its status digit, so
        // "user_id=u1&t=2012&status=1&type=3&..." becomes "1". Sorting removes the order of the
        // two reports, so one with 0 and one with 1 must arrive.
        String[] statuses = StubServers.reports.subList(reports, reports + 2).stream()
                .map(r -> r.replaceAll("user_id=u1&t=2012&status=(\\d)&type=3&.*", "$1")).sorted().toArray(String[]::new);
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(statuses));
        assertEquals("encourage", Await.events("AdStart").get(0).getString("ad_type"));
        assertEquals(events + 1, Await.events("AdComplete").size());
        // The reward log may take either event-report form, so both messages are accepted.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("多事件上报##get_reward") || l.msg.equals("单事件上报##get_reward")));
    }

    @Test
    public void showVideoAdWithNoAdReadyFails() throws Exception {
        start();
        // With IronSource's initialized flag cleared no video is ready, so only the failure reply
        // goes back, still echoing 3 and ext.
        ReflectionHelpers.setStaticField(IronSource.class, "initialized", false);
        assertEquals(Collections.singletonList("callMainFunc: AD_VIDEO_FAIL##3##ext"), call("showVideoAd", "u1##tag##3##ext"));
    }

    @Test
    public void showInsertAdOnlyLogs() throws Exception {
        start();
        // An insert ad only logs, and nothing goes back to the script.
        assertEquals(Collections.emptyList(), call("showInsertAd", "x"));
    }

    @Test
    public void getImeiSendsTheDeviceId() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With the permission granted the id can be read; the reply puts "new" in front of it, so
        // 358240051111110 comes back as GET_IMEI##new358240051111110.
        shadowOf(tm).setDeviceId("358240051111110");
        assertEquals(Collections.singletonList("callMainFunc: GET_IMEI##new358240051111110"), call("getImei", ""));
    }

    @Test
    public void afReportLogsSingleAndValuedEvents() throws Exception {
        start();
        // A name without ## is logged as a single event; "level##5" is logged as a multi-event
        // report under the part before ##.
        call("af_report", "tutorial");
        call("af_report", "level##5");
        List<String> logs = ShadowLog.getLogsForTag("MainActivity").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList());
        assertTrue(logs.contains("单事件上报##tutorial"));
        assertTrue(logs.contains("多事件上报##level"));
    }

    @Test
    public void exitGameEndsTheProcess() throws Exception {
        start();
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        // System.exit would end the test JVM, so checkExit records the code and throws to stop it;
        // checkPermission is left empty so that installing the manager and every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // The SecurityException escapes callFromScript and is swallowed, and finally restores the
        // previous manager in every case.
        try {
            engine.callFromScript("exit_game", "");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // status starts at -1, so 0 proves System.exit(0) was reached.
        assertEquals(0, status[0]);
    }

    @Test
    public void apkRestartRelaunches() throws Exception {
        start();
        call("apk_restart", "");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void hideNativeViewRemovesTheSplash() throws Exception {
        start();
        call("hideNativeView", "");
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void getChangeLevelFetchesTheLevelsThenAnswersFromThem() throws Exception {
        // These statics keep the fetched levels between calls and outlive one test, so both are
        // cleared first.
        ReflectionHelpers.setStaticField(MainActivity.class, "show_level", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "change_level", null);
        start();
        ReflectionHelpers.setField(activity, "level_url", "https://cdn.game.example/gongf/missing.json");
        // A failed fetch with nothing stored yet sends nothing.
        assertEquals(Collections.emptyList(), call("getChangeLevel", ""));
        ReflectionHelpers.setField(activity, "level_url", "https://cdn.game.example/gongf/level_config.json");
        // The served config gives 12 and 30, which are sent as CHANGE_LEVEL##12##30.
        assertEquals(Collections.singletonList("callMainFunc: CHANGE_LEVEL##12##30"), call("getChangeLevel", ""));
        ReflectionHelpers.setField(activity, "level_url", "https://cdn.game.example/gongf/missing.json");
        // Pointing back at the missing file changes nothing, because the stored values still
        // answer with the same reply.
        assertEquals(Collections.singletonList("callMainFunc: CHANGE_LEVEL##12##30"), call("getChangeLevel", ""));
    }

    @Test
    public void cutScreenSavesAfterThePermission() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4×4 PNG put into data-URL form, with the base64 part after the comma.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Without the storage permission nothing is sent yet, and the call asks for
        // WRITE_EXTERNAL_STORAGE instead.
        assertEquals(Collections.emptyList(), call("cut_screen", dataUrl));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 101 with a grant lets the waiting save go ahead; the image is written under
        // DCIM as a .jpg and CUT_SUCCESS is the last message.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("callMainFunc: CUT_SUCCESS", engine.sentToScript.get(engine.sentToScript.size() - 1));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void cutScreenWithBadInputFails() throws Exception {
        start();
        // Both storage permissions are granted up front, so the call goes straight to decoding.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without a comma there is no base64 part to split off, so the save fails with CUT_FAIL.
        assertEquals(Collections.singletonList("callMainFunc: CUT_FAIL"), call("cut_screen", "no comma here"));
    }

    @Test
    public void jumpToScoreOpensTheStorePage() throws Exception {
        start();
        call("jumptoscore", "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The store page uses the app's own package id and is sent to the Play Store app's
        // package.
        assertEquals("market://details?id=com.valsalor.mehuyichu", next.getDataString());
        assertEquals("com.android.vending", next.getPackage());
    }

    @Test
    public void backKeyTwiceWithinASecondLeaves() throws Exception {
        start();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (true) and only shows the hint toast, so the activity keeps
        // running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertEquals("再次點擊退出", ShadowToast.getTextOfLatestToast());
        // The second press, sent as a full down and up within the second, finishes the activity.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyHintReturnsAfterASecond() throws Exception {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 1300 ms passes the one-second window, so the next press counts as a first press again:
        // it is consumed and the activity does not finish.
        Thread.sleep(1300);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeReachEngineAndAds() throws Exception {
        start();
        controller.pause();
        assertFalse(engine.running);
        assertTrue(IronSource.paused);
        controller.resume();
        assertTrue(engine.running);
        assertFalse(IronSource.paused);
    }
}
