/*
 * Registration screen. onCreateView stores the resources and package name, and onViewCreated uses
 * them to resolve the inputs and the three buttons by name. The sign-up button copies the four
 * text fields into fields of the fragment, signs them together with the app id, device id and
 * uaid, and sends an asynchronous signUp request. An inline callback either caches the returned
 * token and auto-logs in, or reports the failure to MF. Back and rule only switch screens through
 * MFActivity.
 */
package app.login.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ApiHelper;
import app.api.AppConfig;
import app.net.api.ApiClient;
import app.net.api.ApiService;
import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;

public class SignUpFragment extends Fragment implements View.OnClickListener {
    public Resources resources;
    public EditText accountInput, passwordInput, rePasswordInput, emailInput;
    public int backId, signUpId, ruleId;
    public String packageName;
    /**
     * Hold the values from the latest sign-up click, which are read only inside onClick.
     */
    public String account, email, password, rePassword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        View v = inflater.inflate(resources.getIdentifier("mf_sign_up_layout", "layout", packageName), null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        ruleId = resources.getIdentifier("rule", "id", packageName);
        accountInput = getView().findViewById(resources.getIdentifier("account", "id", packageName));
        passwordInput = getView().findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordInput = getView().findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailInput = getView().findViewById(resources.getIdentifier("email", "id", packageName));

        getView().findViewById(backId).setOnClickListener(this);
        getView().findViewById(signUpId).setOnClickListener(this);
        getView().findViewById(ruleId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MFActivity mfAct;

        // Back requests screen 102, the same value LoginFragment's own-account button uses.
        if (view.getId() == backId) {
            mfAct = (MFActivity) getActivity();
            mfAct.showFragment(102);
        } else if (view.getId() == signUpId) {
            // Unlike the login and reset screens, these values are not trimmed. Password and
            // confirmation are both sent, and any comparison between them is left to the server.
            account = accountInput.getText().toString();
            password = passwordInput.getText().toString();
            rePassword = rePasswordInput.getText().toString();
            email = emailInput.getText().toString();
            SignatureCallback<ApiResponse<LoginData>> callback = new SignatureCallback<ApiResponse<LoginData>>() {
                @Override
                public void onFailed(Call<ApiResponse<LoginData>> call, Throwable t) {
                    // Transport failures are reported with the fixed code 305.
                    MF.loginFailed(305, t.getMessage());
                }

                @Override
                public void onSuccess(Response<ApiResponse<LoginData>> response) {
                    // When the body has no data, the server's message is shown as a toast and its
                    // own message code is forwarded instead of a fixed code.
                    if (response.body().getData() != null) {
                        // The token is cached under "mfToken" before MF.autoLogin runs.
                        // getActivity is read at response time.
                        FileCache.getInstance(getActivity()).putString("mfToken", response.body().getData().token);
                        MF.autoLogin(getActivity());
                    } else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
                    }
                }
            };

            ApiHelper.showProgress();
            // The signed map lists the same eight values, in the same order of meaning, that are
            // passed to signUp. Both must stay in step or the signature will not match.
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", AppConfig.appId);
            params.put("account", account);
            params.put("password", password);
            params.put("confirm_password", rePassword);
            params.put("email", email);
            params.put("device_id", AppConfig.androidId);
            params.put("uaid", AppConfig.uaid);
            String sign = Crypto.signRequest(params);
            ApiClient.Holder.INSTANCE.create(ApiService.class).signUp(AppConfig.appId, account, password, rePassword, email, AppConfig.androidId, AppConfig.uaid, sign).enqueue(callback);

        } else if (view.getId() == ruleId) {
            mfAct = (MFActivity) getActivity();
            mfAct.showFragment(104);
        }
    }
}
