/*
 * Drives the MFSdk singleton through init, login, logout, Google Play purchases, price lookups and
 * event reports inside Robolectric. Each callback outcome is recorded in a Recorder as text such
 * as "success ..." or "failed 1 Purchase not paid". The helpers chain the order the SDK needs:
 * init must succeed before login, and login before buy. buy waits for the order and then runs the
 * captured GPBridgeActivity, which leaves the billing result in the recorder. Screens the SDK
 * opens are built from the intents Robolectric captured, and background reports are awaited
 * through Await.events.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.enums.ADSource;
import com.dorvafen.mfsdk.enums.ADType;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.view.MFActivity;
import com.valsalor.mehuyichu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import app.Await;
import app.Recorder;
import app.StubsRunner;
import app.api.AppConfig;
import app.device.AppLog;
import app.storage.FileCache;

@RunWith(StubsRunner.class)
public class MFSdkTest {
    MFSdk sdk = MFSdk.getInstance();
    Activity game;
    Recorder got = new Recorder();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK instance and these statics outlive a single test, so each test starts with no
        // bound activity and no logged-in uuid.
        MF.mActivity = null;
        AppConfig.uuid = null;
    }

    void init() throws Exception {
        // Every later step depends on this exact success; billing, for one, refuses with a toast
        // before init.
        sdk.MFInit(game, "YOUR_MF_APP_ID", "", got);
        assertEquals("success Success", got.next());
    }

    /** Logs in as a visitor on the login screen and returns what LOGIN success carried. */
    JSONObject login() throws Exception {
        init();
        sdk.login(game, got);
        // With no stored token, login started MFActivity; building it from the captured intent
        // runs that screen as the SDK asked for it.
        MFActivity screen = Robolectric.buildActivity(MFActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Await.until(() -> true);
        screen.findViewById(R.id.login_visitor).performClick();
        // The visitor login reports "success " followed by the user JSON, and the prefix is cut
        // off before parsing.
        return JSON.parseObject(got.next().substring("success ".length()));
    }

    @Test
    public void initCachesTheDataAndSucceeds() throws Exception {
        init();
        // A non-empty file under MF.K_INIT shows the init reply was written into the shared
        // FileCache.
        assertTrue(FileCache.getInstance(game).tracker.fileFor(MF.K_INIT).length() > 0);
    }

    @Test
    public void initWithAnEmptyReplyFails() throws Exception {
        sdk.MFInit(game, "", "", got);
        assertEquals("failed 101 ResponseBody is null", got.next());
        // The progress dialog must be dismissed on failure too, not left over the game.
        assertFalse(MF.mProgressDialog.isShowing());
    }

    @Test
    public void loginWithAStoredTokenChecksItAndSucceeds() throws Exception {
        String uuid = login().getString("uuid");
        // Counted before the second login, so the wait below looks only for a new ActiveSdk
        // report.
        int active = Await.events("ActiveSdk").size();
        sdk.login(game, got);
        JSONObject user = JSON.parseObject(got.next().substring("success ".length()));
        // With a stored token no screen opens, and the reply comes straight back with the same
        // uuid.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(uuid, user.getString("uuid"));
        assertEquals("visitor:5e1f0a9c3b7d2468", user.getString("username"));
        assertNotNull(user.getString("signature"));
        assertEquals(uuid, AppConfig.uuid);
        assertEquals("visitor:5e1f0a9c3b7d2468", AppConfig.username);
        // The ActiveSdk report arrives in the background, so the test waits for the count to grow
        // and then reads the new entry at index active.
        Await.until(() -> Await.events("ActiveSdk").size() > active);
        assertEquals(uuid, Await.events("ActiveSdk").get(active).getString("uuid"));
    }

    @Test
    public void loginWithoutATokenOrWithABadOneOpensTheScreen() throws Exception {
        init();
        sdk.login(game, got);
        assertEquals(MFActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // A token that fails its check must also end on the login screen, but only after the
        // background check, hence the wait.
        FileCache.getInstance(game).putString("mfToken", "not-a-token");
        sdk.login(game, got);
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra("V", 0));
        assertTrue(got.got.size() == 1);
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        login();
        sdk.logout(got);
        assertEquals("success", got.next());
        assertNull(AppConfig.uuid);
        // Logout also drops the token stored under mfToken, so the next login opens the screen
        // again.
        assertNull(FileCache.getInstance(game).getString("mfToken"));
    }

    /** Creates the order and runs the store purchase in GPBridgeActivity. */
    String buy(String sku) throws Exception {
        // The order request runs in the background, so the test waits until the bridge activity's
        // intent has been started.
        sdk.googleBilling(game, sku, "google-1", "ext", got);
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GPBridgeActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("extraData"));
        // setup runs GPBridgeActivity's purchase, and BillingClient calls its listener inside
        // launchBillingFlow, so the outcome is already recorded when setup returns.
        Robolectric.buildActivity(GPBridgeActivity.class, intent).setup();
        return got.next();
    }

    @Test
    public void googleBillingAnswersUnpaid() throws Exception {
        login();
        BillingClient.addProduct("gem_1", "$0.99");
        // Code 1 and the text are the unpaid answer's USER_CANCELED code and debug message, passed
        // straight through.
        assertEquals("failed 1 Purchase not paid", buy("gem_1"));
    }

    @Test
    public void googleBillingPaidByTheTestSucceeds() throws Exception {
        login();
        BillingClient.addProduct("gem_2", "$1.99");
        BillingClient.setPaid(true);
        // paid is static in BillingClient, so finally resets it and later tests stay unpaid.
        try {
            assertEquals("success success", buy("gem_2"));
        } finally {
            BillingClient.setPaid(false);
        }
    }

    @Test
    public void googleBillingOfAnUnknownProductFails() throws Exception {
        login();
        // No product was added for this sku, so the lookup finds nothing and the purchase fails
        // with ITEM_UNAVAILABLE's value, 4.
        assertEquals("failed 4 Product not found", buy("unknown"));
    }

    @Test
    public void googleBillingRefusals() throws Exception {
        // The refusals come in order: without init a toast, after init but before login another
        // toast, and once logged in a missing token fails through the callback with code 1.
        sdk.googleBilling(game, "gem_1", "g", "ext", got);
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        init();
        sdk.googleBilling(game, "gem_1", "g", "ext", got);
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        login();
        // Removing the stored token while the session still stands reaches the third check.
        FileCache.getInstance(game).remove("mfToken");
        sdk.googleBilling(game, "gem_1", "g", "ext", got);
        assertEquals("failed 1 Token is empty", got.next());
    }

    @Test
    public void skuPricesOrTheBillingError() throws Exception {
        BillingClient.addProduct("gem_3", "$2.99");
        // A one-slot array lets the anonymous callback hand its answer back to the test.
        Object[] answer = new Object[1];
        MF.OnSkuPriceInfoCallback callback = new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> skuDetailsResult) {
                answer[0] = skuDetailsResult;
            }

            @Override
            public void onField(Throwable exception) {
                answer[0] = exception.getMessage();
            }
        };
        // Only known skus appear in the map; "unknown" is dropped rather than failing the call, so
        // the answer maps gem_3 to $2.99 alone.
        sdk.getManageSkuPriceInfo(game, new ArrayList<>(Arrays.asList("gem_3", "unknown")), callback);
        assertEquals(Collections.singletonMap("gem_3", "$2.99"), answer[0]);
        sdk.getManageSkuPriceInfo(game, new ArrayList<>(), callback);
        // An empty list makes BillingClient answer DEVELOPER_ERROR, and onField receives its debug
        // message.
        assertEquals("SKU list is empty", answer[0]);
    }

    @Test
    public void eventReportsReachTheEndpoint() throws Exception {
        // ADSource.abmob is reported with ad_source "admob", as checked below.
        sdk.eventAdStart(game, "s1", "r1", ADSource.abmob, ADType.encourage);
        sdk.eventAdComplete(game, "s1", "r1", ADSource.facebook, ADType.encourage);
        sdk.eventTutorialCompletion(game, "s1", "r1", "7");
        sdk.eventGameLogin(game, "s1", "Server 1", "r1", "Hero");
        // The reports go out in the background; waiting for exactly one of each name also shows
        // the mapping, with eventTutorialCompletion sent as NoviceEnd and eventGameLogin as
        // ActiveGame.
        Await.until(() -> Stream.of("AdStart", "AdComplete", "NoviceEnd", "ActiveGame").allMatch(e -> Await.events(e).size() == 1));
        assertEquals("admob", Await.events("AdStart").get(0).getString("ad_source"));
        assertEquals("facebook", Await.events("AdComplete").get(0).getString("ad_source"));
        assertEquals("7", Await.events("NoviceEnd").get(0).getString("level"));
        assertEquals("Hero", Await.events("ActiveGame").get(0).getString("role_name"));
    }

    @Test
    public void logSwitchAndHideNav() {
        sdk.setLogEnable(false);
        assertFalse(AppLog.enabled);
        MF.hideNav(game);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Given an Application rather than an Activity, hideNav must not throw.
        MF.hideNav(RuntimeEnvironment.getApplication());
    }
}
