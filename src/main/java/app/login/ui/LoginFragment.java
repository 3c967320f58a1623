/*
 * Entry screen that offers four ways to sign in: Google, Facebook, the SDK's own account screen,
 * and visitor login. onCreateView keeps the resources and package name, and onViewCreated uses
 * them to resolve view ids by name, so it must follow. Clicks are routed by comparing ids. Google
 * sign-in goes through the activity's sign-in client. Facebook continues in FacebookLoginCallback
 * and FacebookProfileCallback. Visitor login sends a signed tryLogin request that is answered by
 * VisitorLoginCallback.
 */
package app.login.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;

import app.api.ApiHelper;
import app.api.AppConfig;
import app.net.api.ApiClient;
import app.net.api.ApiService;

import java.util.Arrays;
import java.util.HashMap;

public class LoginFragment extends Fragment implements View.OnClickListener {
    public Resources resources;
    public int loginGoogleId, loginFacebookId, loginDorvaFenId, loginVisitorId;
    public String packageName;
    /**
     * Log tag that the Facebook callbacks also use.
     */
    public static final String TAG = "f";

    //For Facebook login
    public CallbackManager callbackManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no attached activity there is nothing to inflate from, so no view is returned.
        if (getActivity() == null)
            return null;

        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        View v = inflater.inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When onCreateView returned null, getView is null and the whole setup is skipped.
        if (getView() != null) {
            //Facebook
            callbackManager = CallbackManager.Factory.create();

            loginGoogleId = resources.getIdentifier("login_google", "id", packageName);
            loginFacebookId = resources.getIdentifier("login_facebook", "id", packageName);
            loginDorvaFenId = resources.getIdentifier("login_more_fun", "id", packageName);
            loginVisitorId = resources.getIdentifier("login_visitor", "id", packageName);
            // versionId is declared further down the class.
            versionId = resources.getIdentifier("version", "id", packageName);

            ((TextView) getView().findViewById(versionId)).setText("1.0");
            Log.e("SDK", "SDK VERSION:" + "1.0");

            getView().findViewById(loginGoogleId).setOnClickListener(this);
            getView().findViewById(loginFacebookId).setOnClickListener(this);
            getView().findViewById(loginDorvaFenId).setOnClickListener(this);
            getView().findViewById(loginVisitorId).setOnClickListener(this);
        }
    }

    /**
     * The id of the version TextView, resolved in onViewCreated.
     */
    public int versionId;

    @Override
    public void onClick(View view) {
        MFActivity mfAct;

        if (view.getId() == loginGoogleId) {
            // The Google client lives on MFActivity. Because the activity, not the fragment,
            // starts the intent, the result with request code 1009 arrives in the activity's
            // onActivityResult.
            Intent signInIntent = ((MFActivity) getActivity()).googleSignInClient.getSignInIntent();
            getActivity().startActivityForResult(signInIntent, 1009);

        } else if (view.getId() == loginFacebookId) {
            // Logging out first clears any current Facebook token, so the login prompt runs again.
            // A new callback is registered on each click.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));

        } else if (view.getId() == loginDorvaFenId) {
            mfAct = (MFActivity) getActivity();
            // 102 is the same screen value that the back buttons on the sign-up and
            // forgot-password screens request.
            mfAct.showFragment(102);

        } else if (view.getId() == loginVisitorId) {
            VisitorLoginCallback callback = new VisitorLoginCallback(this);
            ApiHelper.showProgress();
            // The signed map must hold the same three values that are passed to tryLogin. A value
            // changed in one place but not the other makes the signature disagree with the
            // request.
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", AppConfig.appId);
            params.put("device_id", AppConfig.androidId);
            params.put("uaid", AppConfig.uaid);
            String sign = Crypto.signRequest(params);
            ApiClient.Holder.INSTANCE.create(ApiService.class).tryLogin(AppConfig.appId, AppConfig.androidId, AppConfig.uaid, sign).enqueue(callback);
        }
    }
}
