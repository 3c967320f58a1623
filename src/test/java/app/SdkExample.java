package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.view.MFActivity;
import com.valsalor.mehuyichu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's example of the SDK's calls, playing the game's part, printing each
 * callback it gets.
 */
@RunWith(StubsRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MFSdk sdk = MFSdk.getInstance();
        Recorder got = new Recorder();

        sdk.MFInit(game, "YOUR_MF_APP_ID", "", got);
        System.out.println("MFInit: " + got.next());

        sdk.login(game, got);
        // No stored token: the login screen opens, and the player logs in as a visitor there.
        MFActivity screen = Robolectric.buildActivity(MFActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Await.until(() -> true);
        screen.findViewById(R.id.login_visitor).performClick();
        System.out.println("login: " + got.next());

        BillingClient.addProduct("gem_1", "$0.99");
        sdk.googleBilling(game, "gem_1", "google-1", "ext", got);
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Robolectric.buildActivity(GPBridgeActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("googleBilling: " + got.next());

        sdk.logout(got);
        System.out.println("logout: " + got.next());
    }
}
