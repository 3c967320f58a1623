package app.login.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ApiHelper;
import app.net.api.ApiClient;
import app.net.api.ApiService;
import app.net.api.SendEmailCallback;

import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;

import java.util.HashMap;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * A SendEmailCallback that only carries a reference to the fragment. Response handling is
     * whatever SendEmailCallback itself does.
     */
    public static class ResetPasswordCallback extends SendEmailCallback {
        public final ForgotPasswordFragment owner;

        public ResetPasswordCallback(ForgotPasswordFragment owner) {
            this.owner = owner;
        }
    }

    public Resources resources;
    /**
     * Resolved by name in onViewCreated and compared against the clicked view's id in onClick.
     */
    public int backId, findPasswordId;
    public String packageName;
    public EditText emailInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        View v = inflater.inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName), null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These lookups depend on the resources and package name that onCreateView stored.
        findPasswordId = resources.getIdentifier("find_psw", "id", packageName);
        backId = resources.getIdentifier("back", "id", packageName);
        emailInput = getView().findViewById(resources.getIdentifier("email", "id", packageName));
        getView().findViewById(backId).setOnClickListener(this);
        getView().findViewById(findPasswordId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MFActivity mfAct;
        // Back asks the host activity for screen 102.
        if (view.getId() == backId) {
            mfAct = (MFActivity) getActivity();
            mfAct.showFragment(102);
        } else if (view.getId() == findPasswordId) {
            // The trimmed address is sent as typed. There is no local format check.
            final String email = emailInput.getText().toString().trim();
            SendEmailCallback callback = new ResetPasswordCallback(this);

            // A progress indicator is shown before the asynchronous request.
            ApiHelper.showProgress();
            // The signature covers exactly the values passed to requestPasswordReset, here only
            // the email.
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            String sign = Crypto.signRequest(params);
            // enqueue runs the call asynchronously, and the outcome goes to ResetPasswordCallback.
            ApiClient.Holder.INSTANCE.create(ApiService.class).requestPasswordReset(email, sign).enqueue(callback);
        }
    }
}
