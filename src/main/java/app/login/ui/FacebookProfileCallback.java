/*
 * Turns the Facebook profile into an account on the SDK backend. It reads id, name and email from
 * the Graph reply and calls ApiHelper.registerUser, which answers asynchronously through an
 * anonymous SignatureCallback. A returned token is cached under "mfToken" before MF.autoLogin
 * runs. Every failure is reported as code 307.
 */
package app.login.ui;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dorvafen.mfsdk.base.MF;

import app.api.ApiHelper;
import app.device.AppLog;
import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.storage.FileCache;

import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONObject;

 public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

      public final FacebookLoginCallback callback;

     public FacebookProfileCallback(FacebookLoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void onCompleted(JSONObject object, GraphResponse response) {
         try {
             // getString throws a JSONException when id or name is absent, and the catch below
             // turns that into a 307 failure. A null object also ends up there.
             final String id = object.getString("id");
             // Email can be withheld on Facebook, so a missing email becomes an empty string
             // instead of failing.
             final String email = object.optString("email", "");
             final String name = object.getString("name");

             ApiHelper.registerUser(id, email, name, new SignatureCallback<ApiResponse<LoginData>>() {
                 @Override
                 public void onFailed(Call<ApiResponse<LoginData>> call, Throwable t) {
                     // A network failure is only reported when MF.eventListener is set, while the
                     // other failure paths call loginFailed unconditionally.
                     if (MF.eventListener != null) {
                         MF.loginFailed(307, t.getMessage());
                     }
                 }

                 @Override
                 public void onSuccess(Response<ApiResponse<LoginData>> response) {
                     // Both the body and its data are checked. A reply with no token counts as
                     // failure "Results is null".
                     if (response.body() != null && response.body().getData() != null) {
                         FileCache.getInstance(callback.loginFragment.getActivity()).putString("mfToken", response.body().getData().token);
                         MF.autoLogin(callback.loginFragment.getActivity());
                     } else {
                         MF.loginFailed(307, "Results is null");
                     }
                 }
             });
         } catch (Exception e) {
             AppLog.log(Log.WARN, LoginFragment.TAG, "--------" + e.getMessage());
             MF.loginFailed(307, e.getMessage());
         }
     }
 }
