package app.login.ui;

import com.dorvafen.mfsdk.base.MF;

import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import d.b_2;
import d.x;

public class VisitorLoginCallback extends SignatureCallback<ApiResponse<LoginData>> {
    public final LoginFragment loginFragment;

    public VisitorLoginCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onFailed(b_2<ApiResponse<LoginData>> call, Throwable t) {
        MF.loginFailed(304, "Visitor login failure");
    }

    @Override
    public void onSuccess(x<ApiResponse<LoginData>> response) {
        if (response != null && response.b != null && response.b.getData() != null) {
            FileCache.getInstance(loginFragment.getLifecycleActivity()).putString("mfToken", response.b.getData().token);
            MF.autoLogin(loginFragment.getLifecycleActivity());
        } else {
            MF.loginFailed(304, "Results is null");
        }
    }
}
