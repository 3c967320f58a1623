/*
 * Handles the reply to the account-and-password signIn request sent by UserLoginFragment. With
 * data, it caches the token under "mfToken" and calls MF.autoLogin. Otherwise it shows the server
 * message and forwards the server's code.
 */
package app.login.ui;

import android.widget.Toast;

import com.dorvafen.mfsdk.base.MF;

import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import retrofit2.Call;
import retrofit2.Response;

public class UserLoginCallback extends SignatureCallback<ApiResponse<LoginData>> {

    public final UserLoginFragment userLoginFragment;

    public UserLoginCallback(UserLoginFragment userLoginFragment) {
        this.userLoginFragment = userLoginFragment;
    }

    @Override
    public void onFailed(Call<ApiResponse<LoginData>> call, Throwable t) {
        // Transport failures use the fixed code 306 with the throwable's message.
        MF.loginFailed(306, t.getMessage());
    }

    @Override
    public void onSuccess(Response<ApiResponse<LoginData>> response) {
        // The body is dereferenced without a null check. Only a missing data object selects the
        // failure branch.
        if (response.body().getData() != null) {
            FileCache.getInstance(userLoginFragment.getActivity()).putString("mfToken", response.body().getData().token);
            MF.autoLogin(userLoginFragment.getActivity());
        } else {
            Toast.makeText(userLoginFragment.getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
            MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
        }
    }
}
