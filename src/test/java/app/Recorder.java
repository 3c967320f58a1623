package app;

import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;

import java.util.ArrayList;
import java.util.List;

/** The game's part: the SDK's callbacks, each answer kept in order. */
public class Recorder implements MInitCallback, MLoginCallback, MPaymentCallback, MLogoutCallback {
    public final List<String> got = new ArrayList<>();
    private int read;

    @Override
    public void onSuccess(String result) {
        got.add("success " + result);
    }

    @Override
    public void onFailed(int code, String message) {
        got.add("failed " + code + " " + message);
    }

    @Override
    public void onSuccess() {
        got.add("success");
    }

    /** The next answer, waiting for it; null if none comes. */
    public String next() throws InterruptedException {
        Await.until(() -> got.size() > read);
        return got.size() > read ? got.get(read++) : null;
    }
}
