/*
 * Drives the login screen as a player would. Each test inits the SDK and logs in with no stored
 * token, builds the MFActivity that this starts, then clicks and types on whichever fragment page
 * is showing. Outcomes are read from the game's Recorder in arrival order, from toasts, from the
 * stored token and AppConfig, and from what StubServers kept. Google and Facebook sign-in skip
 * their own screens: the test hands the screen a prepared account or profile.
 */
package app.login.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.view.MFActivity;
import com.valsalor.mehuyichu.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.Await;
import app.Recorder;
import app.StubsRunner;
import app.api.AppConfig;
import app.storage.FileCache;
import app.ui.CustomWebView;
import stubs.StubServers;

@RunWith(StubsRunner.class)
public class LoginPagesTest {
    Activity game;
    /**
     * One recorder serves every login in a test, so after a second openScreen the next() calls
     * continue where the first left off.
     */
    Recorder login = new Recorder();
    MFActivity screen;

    /** The game inits and logs in with no stored token: the login screen opens. */
    @Before
    public void openScreen() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder init = new Recorder();
        MFSdk.getInstance().MFInit(game, "YOUR_MF_APP_ID", "", init);
        assertEquals("success Success", init.next());
        MFSdk.getInstance().login(game, login);
        // With no stored token, login starts MFActivity instead of answering, and the test builds
        // that activity itself from the intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MFActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(MFActivity.class, intent).setup().get();
    }

    /** The login page shown: the one fragment with a view that isn't hidden. */
    Fragment page() throws Exception {
        // The condition is already true, so this only drains the main looper once, letting pending
        // fragment changes take effect.
        Await.until(() -> true);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Other pages can stay added but hidden, so having a view alone does not mark a page
            // as shown.
            if (f.getView() != null && !f.isHidden()) return f;
        }
        throw new AssertionError("no page shown");
    }

    Class<?> shown() throws Exception {
        return page().getClass();
    }

    void click(int id) throws Exception {
        // The id is looked up on the shown page only, so an id used on two pages, such as sign_up,
        // reaches the right view.
        page().getView().findViewById(id).performClick();
    }

    void type(int id, String text) throws Exception {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    void assertLoggedIn() throws Exception {
        // A successful login answers with a JSON object, stores the token under mfToken, sets
        // AppConfig.uuid and closes the screen.
        String result = login.next();
        assertTrue(result, result.startsWith("success {"));
        assertNotNull(FileCache.getInstance(screen).getString("mfToken"));
        assertNotNull(AppConfig.uuid);
        assertTrue(screen.isFinishing());
    }

    void signUp(String account, String password, String rePassword, String email) throws Exception {
        // The first sign_up click opens the form from the account page; the same id on the form
        // then submits it.
        click(R.id.login_more_fun);
        click(R.id.sign_up);
        type(R.id.account, account);
        type(R.id.password, password);
        type(R.id.re_password, rePassword);
        type(R.id.email, email);
        click(R.id.sign_up);
    }

    @Test
    public void visitorLogin() throws Exception {
        click(R.id.login_visitor);
        assertLoggedIn();
    }

    @Test
    public void signUpThenAccountLogin() throws Exception {
        signUp("amy", "pw1", "pw1", "amy@mail.example");
        assertLoggedIn();
        assertEquals("amy", AppConfig.username);

        // Removing the stored token makes the next login open the screen again.
        FileCache.getInstance(screen).remove("mfToken");
        openScreen();
        click(R.id.login_more_fun);
        type(R.id.account, "amy");
        type(R.id.password, "pw1");
        click(R.id.login);
        assertLoggedIn();
        assertEquals("amy", AppConfig.username);
    }

    @Test
    public void signUpRefusalsShowTheServersMessage() throws Exception {
        signUp("bob", "pw1", "pw2", "bob@mail.example");
        // Mismatched passwords are refused with code 202, and the same message appears as a toast.
        assertEquals("failed 202 The passwords do not match", login.next());
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // Matching passwords with an empty email give code 201, and the form stays open for
        // another try.
        type(R.id.email, "");
        type(R.id.re_password, "pw1");
        click(R.id.sign_up);
        assertEquals("failed 201 Account, password and email are required", login.next());
        assertEquals(SignUpFragment.class, shown());
    }

    @Test
    public void signInRefusalShowsTheServersMessage() throws Exception {
        click(R.id.login_more_fun);
        type(R.id.account, "nobody");
        type(R.id.password, "pw");
        click(R.id.login);
        assertEquals("failed 204 Wrong account or password", login.next());
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordSendsTheMailAndGoesBack() throws Exception {
        click(R.id.login_more_fun);
        click(R.id.forgot_psw);
        assertEquals(ForgotPasswordFragment.class, shown());
        // With no email entered, the request fails with Bad Request and the page stays put.
        click(R.id.find_psw);
        Await.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Bad Request", ShadowToast.getTextOfLatestToast());
        assertEquals(ForgotPasswordFragment.class, shown());
        type(R.id.email, "amy@mail.example");
        click(R.id.find_psw);
        // Waits until the reset endpoint has recorded the address, then for a second toast, since
        // the first toast came from the failed try.
        Await.until(() -> StubServers.resetMails.contains("amy@mail.example"));
        Await.until(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("The mail has been sent", ShadowToast.getTextOfLatestToast());
        // Once the mail is sent, the screen returns to the first login page, not the account page.
        assertEquals(LoginFragment.class, shown());
    }

    @Test
    public void pagesAndTheirBackLinks() throws Exception {
        assertEquals(LoginFragment.class, shown());
        click(R.id.login_more_fun);
        assertEquals(UserLoginFragment.class, shown());
        click(R.id.sign_up);
        assertEquals(SignUpFragment.class, shown());
        click(R.id.rule);
        assertEquals(AgreementFragment.class, shown());
        click(R.id.back);
        assertEquals(SignUpFragment.class, shown());
        click(R.id.back);
        assertEquals(UserLoginFragment.class, shown());
        click(R.id.forgot_psw);
        assertEquals(ForgotPasswordFragment.class, shown());
        click(R.id.back);
        assertEquals(UserLoginFragment.class, shown());
        click(R.id.back);
        assertEquals(LoginFragment.class, shown());
    }

    @Test
    public void agreementPageFileInputAndPopup() throws Exception {
        click(R.id.login_more_fun);
        click(R.id.sign_up);
        click(R.id.rule);
        CustomWebView web = ((AgreementFragment) page()).cw;
        Uri[][] chosen = new Uri[1][];
        // The lambda keeps whatever the chooser returns; asking for a file starts a chooser for
        // result with request code 9001.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        Uri file = Uri.parse("content://media/external/images/media/7");
        // Returning one content URI from the chooser delivers exactly that URI to the page's
        // callback.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
        // A popup the page opens, then closes from its own script.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // onCreateWindow fills the transport with a new web view and adds it inside the page's web
        // view.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertEquals(web, popup.getParent());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
    }

    @Test
    public void googleSignIn() throws Exception {
        // The server refuses an account without an id, then takes one with it.
        for (String id : new String[]{"", "g-42"}) {
            click(R.id.login_google);
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            // Each click starts the sign-in intent for result with request code 1009, and the
            // answer carries the account under the googleSignInAccount extra.
            assertEquals(1009, request.requestCode);
            // The sign-in service's answer: the signed-in account.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"email\":\"gina@mail.example\","
                    + "\"displayName\":\"Gina\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            if (id.isEmpty()) {
                // Only the refusal, code 308, is read inside the loop; the success is read by
                // assertLoggedIn after it.
                assertEquals("failed 308 Results is null", login.next());
            }
        }
        assertLoggedIn();
        // The username comes from the account's display name.
        assertEquals("Gina", AppConfig.username);
    }

    @Test
    public void facebookSignIn() throws Exception {
        click(R.id.login_facebook);
        // The click only starts FacebookActivity, and the test never runs that activity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The sign-in service's answer to the profile request that FacebookLoginCallback makes.
        JSONObject profile = new JSONObject().put("id", "f-7").put("name", "Fred").put("email", "fred@mail.example");
        // Passes the profile through a FacebookProfileCallback wrapping a FacebookLoginCallback
        // for the shown LoginFragment, with a null response.
        new FacebookProfileCallback(new FacebookLoginCallback((LoginFragment) page())).onCompleted(profile, null);
        assertLoggedIn();
        assertEquals("Fred", AppConfig.username);
    }
}
