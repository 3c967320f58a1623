package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress shown while a request runs: ApiHelper.showProgress shows it, SignatureCallback
 * dismisses it.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    /**
     * Makes the dialog for this activity without showing it.
     */
    public static LoadingDialog show(Context context) {
        return new LoadingDialog(context);
    }
}
