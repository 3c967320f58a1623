/*
 * Reports the result of a password-reset request with toasts. HTTP errors and transport failures
 * show the error message. Success shows a string resource looked up by name, then switches the
 * hosting MFActivity to another fragment.
 */
package app.net.api;

import android.widget.Toast;

import app.login.ui.ForgotPasswordFragment;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every method casts this to ForgotPasswordFragment.ResetPasswordCallback to reach its owner
 * fragment, so only that subclass works; any other subclass throws ClassCastException.
 */
public abstract class SendEmailCallback implements Callback<String> {
    @Override
    public void onFailure(Call<String> httpCall, Throwable e) {
        Toast.makeText(((ForgotPasswordFragment.ResetPasswordCallback) this).owner.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Call<String> httpCall, Response<String> httpResponse) {
        // An HTTP error status means no mail was sent: it is shown as a failure.
        if (!httpResponse.isSuccessful()) {
            onFailure(httpCall, new Throwable(httpResponse.message()));
            return;
        }
        ForgotPasswordFragment.ResetPasswordCallback callback = (ForgotPasswordFragment.ResetPasswordCallback) this;
        Toast.makeText(callback.owner.getActivity(),
                callback.owner.getActivity().getResources().getIdentifier
                        ("mf_send_email_success", "string", callback.owner.getActivity().getPackageName()), Toast.LENGTH_LONG).show();
        ((MFActivity) callback.owner.getActivity()).showFragment(101);
    }
}
