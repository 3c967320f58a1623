package app.net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.api.convert.JsonConverterFactory;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

public class ApiClient {
    public static Context appContext;

    public static class Holder {
        // Callbacks show toasts and pages, so they run on the main thread: Retrofit's default on a
        // device, named here so that every host does the same.
        public static final Retrofit INSTANCE = new Retrofit.Builder()
                .baseUrl("https://sdk.example/")
                .addConverterFactory(JsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
