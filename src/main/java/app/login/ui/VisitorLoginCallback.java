/*
 * Handles the reply to LoginFragment's visitor tryLogin request. A reply carrying data has its
 * token cached under "mfToken" and triggers MF.autoLogin. Everything else reports code 304 to MF.
 */
package app.login.ui;

import com.dorvafen.mfsdk.base.MF;

import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import retrofit2.Call;
import retrofit2.Response;

public class VisitorLoginCallback extends SignatureCallback<ApiResponse<LoginData>> {
    public final LoginFragment loginFragment;

    public VisitorLoginCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onFailed(Call<ApiResponse<LoginData>> call, Throwable t) {
        // The throwable is ignored, and a fixed message is reported instead.
        MF.loginFailed(304, "Visitor login failure");
    }

    @Override
    public void onSuccess(Response<ApiResponse<LoginData>> response) {
        // The response, its body and its data are all checked in turn, so any missing level leads
        // to "Results is null".
        if (response != null && response.body() != null && response.body().getData() != null) {
            FileCache.getInstance(loginFragment.getActivity()).putString("mfToken", response.body().getData().token);
            MF.autoLogin(loginFragment.getActivity());
        } else {
            MF.loginFailed(304, "Results is null");
        }
    }
}
