package app.net.api;

import android.content.Context;

import app.net.api.convert.JsonConverterFactory;

import retrofit2.Retrofit;

public class ApiClient {
    public static Context appContext;

    public static class Holder {
        public static final Retrofit INSTANCE = new Retrofit.Builder()
                .baseUrl("https://sdk.example/")
                .addConverterFactory(JsonConverterFactory.create())
                .build();
    }
}
