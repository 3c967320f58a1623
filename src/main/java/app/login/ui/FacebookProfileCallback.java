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

import d.b_2;
import d.x;

import org.json.JSONObject;

 public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

      public final FacebookLoginCallback callback;

     public FacebookProfileCallback(FacebookLoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void onCompleted(JSONObject object, GraphResponse response) {
         try {
             final String id = object.getString("id");
             final String email = object.optString("email", "");
             final String name = object.getString("name");

             ApiHelper.registerUser(id, email, name, new SignatureCallback<ApiResponse<LoginData>>() {
                 @Override
                 public void onFailed(b_2<ApiResponse<LoginData>> call, Throwable t) {
                     if (MF.eventListener != null) {
                         MF.loginFailed(307, t.getMessage());
                     }
                 }

                 @Override
                 public void onSuccess(x<ApiResponse<LoginData>> response) {
                     if (response.b != null && response.b.getData() != null) {
                         FileCache.getInstance(callback.loginFragment.getLifecycleActivity()).putString("mfToken", response.b.getData().token);
                         MF.autoLogin(callback.loginFragment.getLifecycleActivity());
                     } else {
                         MF.loginFailed(307, "Results is null");
                     }
                 }
             });
         } catch (Exception e) {
             AppLog.log(Log.WARN, LoginFragment.TAG, "--------" + e.getMessage());
         }
     }
 }
