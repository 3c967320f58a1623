/*
 * Hosts the login screens as fragments in one container and completes sign-ins whose results come
 * back as activity results. onCreate sets up a full-screen window, swaps in its own LoadingDialog
 * as MF.mProgressDialog, and shows the fragment chosen by the intent extra "V" through
 * showFragment. onDestroy puts the previous dialog back. showFragment creates each fragment once
 * and shows it while hiding the rest; onAttachFragment refills those fields for fragments the
 * system reattaches. onActivityResult turns request 1009 into a Google account that
 * handleGoogleAccount exchanges for a token stored as "mfToken", and answers the web view's file
 * request on 9001.
 */
package com.dorvafen.mfsdk.view;

import app.api.ApiHelper;
import app.api.AppConfig;
import app.device.AppLog;
import app.device.DeviceInfo;
import app.login.ui.AgreementFragment;
import app.login.ui.ForgotPasswordFragment;
import app.login.ui.LoginFragment;
import app.login.ui.SignUpFragment;
import app.login.ui.UserLoginFragment;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.net.api.ApiClient;
import app.net.api.ApiService;
import app.net.api.SignatureCallback;
import app.storage.FileCache;
import app.ui.CustomWebView;
import app.ui.LoadingDialog;
import app.ui.SoftKeyboardResizer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.tools.Crypto;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class MFActivity extends FragmentActivity {

    /**
     * One field per screen. Each stays null until showFragment first creates it or
     * onAttachFragment picks it up.
     */
    public LoginFragment loginFragment;
    public UserLoginFragment userLoginFragment;
    public SignUpFragment signUpFragment;
    public AgreementFragment agreementFragment;
    public ForgotPasswordFragment forgotPasswordFragment;

    public LoadingDialog savedProgressDialog;
    public GoogleSignInClient googleSignInClient;

    public int rootViewId;
    public int layoutId;

    /**
     * Maps a screen code to its fragment: 101 login, 102 user login, 103 sign-up, 104 agreement,
     * 106 forgot password. Any other code, such as the -1 default from onCreate, matches no case,
     * so the transaction is never committed and nothing is shown.
     */
    public void showFragment(int source) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (source) {
            case 101:
                // The fragment is added to rootViewId only on first use. Later calls reuse the
                // same instance and only toggle visibility.
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    ft.add(rootViewId, loginFragment);
                }
                hideOtherFragments(ft, loginFragment);
                ft.show(loginFragment);
                ft.commit();

                //google 登录初始化
                String clientId = DeviceInfo.getStringResource(this, "default_web_client_id");
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();
                googleSignInClient = GoogleSignIn.getClient(this, gso);
                FirebaseAuth.getInstance();
                break;
            case 103:
                if (signUpFragment == null) {
                    signUpFragment = new SignUpFragment();
                    ft.add(rootViewId, signUpFragment);
                }
                hideOtherFragments(ft, signUpFragment);
                ft.show(signUpFragment);
                ft.commit();
                break;
            case 106:
                if (forgotPasswordFragment == null) {
                    forgotPasswordFragment = new ForgotPasswordFragment();
                    ft.add(rootViewId, forgotPasswordFragment);
                }
                hideOtherFragments(ft, forgotPasswordFragment);
                ft.show(forgotPasswordFragment);
                ft.commit();
                break;
            case 102:
                if (userLoginFragment == null) {
                    userLoginFragment = new UserLoginFragment();
                    ft.add(rootViewId, userLoginFragment);
                }
                hideOtherFragments(ft, userLoginFragment);
                ft.show(userLoginFragment);
                ft.commit();
                break;
            case 104:
                if (agreementFragment == null) {
                    agreementFragment = new AgreementFragment();
                    ft.add(rootViewId, agreementFragment);
                }
                hideOtherFragments(ft, agreementFragment);
                ft.show(agreementFragment);
                ft.commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        // On every system UI visibility change, MF.hideNav is called again to hide the navigation.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);
            }
        });
        // The previous global dialog is kept so onDestroy can restore it. While this activity
        // lives, MF.mProgressDialog points to its own dialog.
        savedProgressDialog = MF.mProgressDialog;
        MF.mProgressDialog = LoadingDialog.show(this);
        // Ids are looked up by name at runtime, and getIdentifier returns 0 for a missing name.
        // rootViewId must be set before showFragment, which adds fragments into it.
        rootViewId = getResources().getIdentifier("root_view", "id", getPackageName());
        layoutId = getResources().getIdentifier("activity_mf", "layout", getPackageName());
        setContentView(layoutId);
        new SoftKeyboardResizer(this);
        MF.hideNav(MFActivity.this);
        int source = getIntent().getIntExtra("V", -1);
        showFragment(source);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MF.mProgressDialog = savedProgressDialog;
    }

    /**
     * Excludes by class, not by instance. A null excludeFragment fails every instanceof test, so
     * all existing fragments are hidden.
     */
    public final void hideOtherFragments(FragmentTransaction ft, Fragment excludeFragment) {
        if (ft == null) return;
        if (loginFragment != null && !(excludeFragment instanceof LoginFragment)) {
            ft.hide(loginFragment);
        }
        if (userLoginFragment != null && !(excludeFragment instanceof UserLoginFragment)) {
            ft.hide(userLoginFragment);
        }
        if (signUpFragment != null && !(excludeFragment instanceof SignUpFragment)) {
            ft.hide(signUpFragment);
        }
        if (agreementFragment != null && !(excludeFragment instanceof AgreementFragment)) {
            ft.hide(agreementFragment);
        }
        if (forgotPasswordFragment != null && !(excludeFragment instanceof ForgotPasswordFragment)) {
            ft.hide(forgotPasswordFragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the login fragment's callbackManager when one exists, whatever its
        // request code. The data string is only logged.
        if (loginFragment != null && loginFragment.callbackManager != null) {
            loginFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
            if (data != null) {
                AppLog.log(Log.DEBUG, "FACE BOOK LOGIN RESULT", data.getDataString());
            }
        }

        // Request code 1009 carries a Google sign-in result. getResult throws ApiException when
        // sign-in did not succeed, and that is reported as login failure 309.
        if (requestCode == 1009) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleAccount(account);
            } catch (ApiException e) {
                Log.w("GOOGLE_SIGN_IN", "Google sign in failed", e);
                MF.loginFailed(309, "Google sign in failed");
            }
        }

        // Request code 9001 answers the web view's pending file request. A returned URI is used
        // first, then the stored photo path; a cancelled or empty result sends null.
        if (requestCode == 9001 && CustomWebView.filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    results = new Uri[]{data.getData()};
                } else if (CustomWebView.photoPath != null) {
                    results = new Uri[]{Uri.parse(CustomWebView.photoPath)};
                }
            }
            CustomWebView.filePathCallback.onReceiveValue(results);
            // The callback is cleared after one answer, so a later 9001 result without a new
            // callback is ignored.
            CustomWebView.filePathCallback = null;
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // When the system reattaches fragments, for example after the activity is recreated, these
        // fields are filled from them. showFragment then reuses them instead of adding a second
        // copy. A field that is already set is left alone.
        if (loginFragment == null && fragment instanceof LoginFragment) {
            loginFragment = (LoginFragment) fragment;
        }
        if (userLoginFragment == null && fragment instanceof UserLoginFragment) {
            userLoginFragment = (UserLoginFragment) fragment;
        }
        if (signUpFragment == null && fragment instanceof SignUpFragment) {
            signUpFragment = (SignUpFragment) fragment;
        }
        if (agreementFragment == null && fragment instanceof AgreementFragment) {
            agreementFragment = (AgreementFragment) fragment;
        }
        if (forgotPasswordFragment == null && fragment instanceof ForgotPasswordFragment) {
            forgotPasswordFragment = (ForgotPasswordFragment) fragment;
        }
    }

    public final void handleGoogleAccount(GoogleSignInAccount account) {
        final String id = account.getId();
        final String email = account.getEmail();
        final String name = account.getDisplayName();

        // Both failure paths report code 308. A call failure passes the throwable's message, and a
        // missing body or data passes "Results is null".
        SignatureCallback<ApiResponse<LoginData>> signatureCallback = new SignatureCallback<ApiResponse<LoginData>>() {
            @Override
            public void onFailed(Call<ApiResponse<LoginData>> call, Throwable throwable) {
                MF.loginFailed(308, throwable.getMessage());
            }

            @Override
            public void onSuccess(Response<ApiResponse<LoginData>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    ApiResponse<LoginData> apiResponse = response.body();
                    LoginData loginData = apiResponse.getData();
                    // The token is saved under "mfToken" in FileCache before MF.autoLogin is
                    // called with this activity.
                    FileCache.getInstance(MFActivity.this).putString("mfToken", loginData.token);
                    MF.autoLogin(MFActivity.this);
                } else {
                    MF.loginFailed(308, "Results is null");
                }
            }
        };
        ApiHelper.showProgress();
        // The signed map must hold the same values passed to loginWithGoogle, including
        // device_type "0". The sorted keys are account, app_id, device_type, email, name and uaid,
        // so the signed string is id + appId + "0" + email + name + uaid, followed by the native
        // key.
        Map<String, Object> signParams = new HashMap<>();
        signParams.put("account", id);
        signParams.put("device_type", "0");
        signParams.put("email", email);
        signParams.put("name", name);
        signParams.put("app_id", AppConfig.appId);
        signParams.put("uaid", AppConfig.uaid);
        String sign = Crypto.signRequest(signParams);
        ApiService apiService = ApiClient.Holder.INSTANCE.create(ApiService.class);
        Call<ApiResponse<LoginData>> apiCall = apiService.loginWithGoogle(id, "0", email, name, AppConfig.appId, AppConfig.uaid, sign);
        // enqueue runs the request asynchronously, and signatureCallback reports the outcome
        // later.
        apiCall.enqueue(signatureCallback);
    }

}
