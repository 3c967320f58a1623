package app.login.ui;

import android.widget.Toast;

import com.dorvafen.mfsdk.base.MF;

import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import d.b_2;
import d.x;

public class UserLoginCallback extends SignatureCallback<ApiResponse<LoginData>> {

    public final UserLoginFragment userLoginFragment;

    public UserLoginCallback(UserLoginFragment userLoginFragment) {
        this.userLoginFragment = userLoginFragment;
    }

    @Override
    public void onFailed(b_2<ApiResponse<LoginData>> call, Throwable t) {
        MF.loginFailed(306, t.getMessage());
    }

    @Override
    public void onSuccess(x<ApiResponse<LoginData>> response) {
        if (response.b.getData() != null) {
            FileCache.getInstance(userLoginFragment.getLifecycleActivity()).putString("mfToken", response.b.getData().token);
            MF.autoLogin(userLoginFragment.getLifecycleActivity());
        } else {
            Toast.makeText(userLoginFragment.getLifecycleActivity(), response.b.getMessage(), Toast.LENGTH_SHORT).show();
            MF.loginFailed(response.b.getMessageCode(), response.b.getMessage());
        }
    }
}
