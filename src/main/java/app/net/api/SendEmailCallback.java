package app.net.api;

import android.widget.Toast;

import app.login.ui.ResetPasswordFragment;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SendEmailCallback implements Callback<String> {
    @Override
    public void onFailure(Call<String> httpCall, Throwable e) {
        Toast.makeText(((ResetPasswordFragment.ResetPasswordCallback) this).owner.getLifecycleActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Call<String> httpCall, Response<String> httpResponse) {
        ResetPasswordFragment.ResetPasswordCallback callback = (ResetPasswordFragment.ResetPasswordCallback) this;
        Toast.makeText(callback.owner.getLifecycleActivity(),
                callback.owner.getLifecycleActivity().getResources().getIdentifier
                        ("mf_send_email_success", "string", callback.owner.getLifecycleActivity().getPackageName()), Toast.LENGTH_LONG).show();
        ((MFActivity) callback.owner.getLifecycleActivity()).showFragment(101);
    }
}
