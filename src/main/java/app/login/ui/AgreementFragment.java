/*
 * Shows a page in a web view that is created in code and placed inside the inflated layout.
 * onCreateView stores the resources and package name, and onViewCreated then uses them to find the
 * back button, so those calls must run in that order. The back button asks the hosting MFActivity
 * for screen 103, and the page loads once the view is attached.
 */
package app.login.ui;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.CustomWebView;

import com.dorvafen.mfsdk.view.MFActivity;

public class AgreementFragment extends Fragment {
    public Resources resources;
    public String packageName;
    public CustomWebView cw;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        // Layouts and ids are looked up by name in the host package at runtime. A missing name
        // yields 0 and inflation fails.
        View v = inflater.inflate(resources.getIdentifier("mf_view_web", "layout", packageName), null);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The web view is built fresh each time the view is created, so any earlier page state is
        // discarded.
        cw = new CustomWebView(getContext());
        cw.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode only exists from API 21, so the call is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cw.getSettings().setMixedContentMode(0);
        }

        ((FrameLayout) getView()).addView(cw, 0);
        getView().findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MFActivity mfAct = (MFActivity) AgreementFragment.this.getActivity();
                // 103 is the same screen value that UserLoginFragment's sign-up button requests.
                mfAct.showFragment(103);
            }
        });
        cw.loadUrl("https://sdk.example" + "/mobile/v1/faq/agreement");
    }
}
