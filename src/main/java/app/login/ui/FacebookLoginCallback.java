/*
 * Receives the outcome of a Facebook login started from LoginFragment. On success it sends a Graph
 * "me" request whose reply goes to FacebookProfileCallback. Errors are reported to MF with code
 * 307, and a cancel is only logged.
 */
package app.login.ui;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.dorvafen.mfsdk.base.MF;

import app.device.AppLog;

 public class FacebookLoginCallback implements FacebookCallback {
     public final LoginFragment loginFragment;

     public FacebookLoginCallback(LoginFragment loginFragment) {
         this.loginFragment = loginFragment;
     }

     @Override
     public void onCancel() {
         AppLog.log(Log.WARN, "FB_LOGIN", "cancel");
     }

     @Override
     public void onError(FacebookException error) {
         AppLog.log(Log.WARN, LoginFragment.TAG, "FBException" + error.toString());
         // 307 is the code that every failure path of the Facebook profile callback also uses.
         MF.loginFailed(307, error.getMessage());
     }

     @Override
     public void onSuccess(Object result) {
         // The interface is implemented raw, so the result arrives as an Object and is cast here.
         LoginResult lr = (LoginResult) result;
         GraphRequest req = GraphRequest.newMeRequest(lr.getAccessToken(), new FacebookProfileCallback(this));
         Bundle parameters = new Bundle();
         // Only these profile fields are requested. FacebookProfileCallback reads id, name and
         // email from them.
         parameters.putString("fields", "name,email,gender,verified,link");
         req.setParameters(parameters);
         req.executeAsync();
     }
 }
