/*
 * Account-and-password login screen. onCreateView keeps the resources and package name, and
 * onViewCreated resolves the inputs and the four clickable views by name and attaches this
 * fragment as their listener, so onClick can route by id. Login trims both inputs, signs them with
 * the app id and sends an asynchronous signIn request answered by UserLoginCallback. The remaining
 * buttons ask MFActivity for other screens: 101 for back, 106 for forgot password and 103 for
 * sign-up.
 */
package app.login.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ApiHelper;
import app.api.AppConfig;
import app.net.api.ApiClient;
import app.net.api.ApiService;

import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;

import java.util.HashMap;

public class UserLoginFragment extends Fragment implements View.OnClickListener {
    public Resources resources;
    public TextView backView, forgotPswView;
    public EditText accountInput, passwordInput;
    public Button loginButton, signUpButton;
    public int backId, signUpId, forgotPswId, loginId;
    public String packageName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no activity attached nothing is inflated, and onViewCreated then skips setup
        // because getView is null.
        if (getActivity() == null)
            return null;

        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        View v = inflater.inflate(resources.getIdentifier("mf_user_login_layout", "layout", packageName), null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            // The id fields must be set before any click, since onClick compares against them.
            // Unset ids stay 0.
            backId = resources.getIdentifier("back", "id", packageName);
            signUpId = resources.getIdentifier("sign_up", "id", packageName);
            forgotPswId = resources.getIdentifier("forgot_psw", "id", packageName);
            loginId = resources.getIdentifier("login", "id", packageName);
            accountInput = getView().findViewById(resources.getIdentifier("account", "id", packageName));
            passwordInput = getView().findViewById(resources.getIdentifier("password", "id", packageName));

            // The casts to TextView and Button depend on the layout's actual widget types.
            backView = getView().findViewById(backId);
            signUpButton = getView().findViewById(signUpId);
            forgotPswView = getView().findViewById(forgotPswId);
            loginButton = getView().findViewById(loginId);
            backView.setOnClickListener(this);
            signUpButton.setOnClickListener(this);
            forgotPswView.setOnClickListener(this);
            loginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        MFActivity mfAct;
        // Back requests 101, whereas the sign-up and forgot-password screens return with 102.
        if (view.getId() == backId) {
            mfAct = (MFActivity) getActivity();
            mfAct.showFragment(101);
        } else if (view.getId() == forgotPswId) {
            mfAct = (MFActivity) getActivity();
            mfAct.showFragment(106);
        } else if (view.getId() == loginId) {
            // Both values are trimmed, so spaces at either end of a password are dropped before
            // sending.
            final String account = accountInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            UserLoginCallback callback = new UserLoginCallback(this);
            ApiHelper.showProgress();
            // The signature covers the same three values that are passed to signIn.
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", AppConfig.appId);
            params.put("account", account);
            params.put("password", password);
            String sign = Crypto.signRequest(params);
            ApiClient.Holder.INSTANCE.create(ApiService.class).signIn(AppConfig.appId, account, password, sign).enqueue(callback);
        } else if (view.getId() == signUpId) {
            mfAct = (MFActivity) getActivity();
            // 103 is also the screen that AgreementFragment's back button requests.
            mfAct.showFragment(103);
        }
    }
}
