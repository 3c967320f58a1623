/*
 * Wraps Retrofit callbacks so callers get onSuccess only for a non-null body whose signature is
 * absent or matches one recomputed locally, and onFailed otherwise. Both paths dismiss the dialog
 * in MF.mProgressDialog if it is showing.
 */
package app.net.api;

import android.app.Dialog;

import androidx.annotation.NonNull;

import app.api.ApiHelper;
import app.net.model.ApiResponse;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.tools.Crypto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

public abstract class SignatureCallback<T extends ApiResponse> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, @NonNull Throwable t) {
        // onFailed runs before the dialog is dismissed here, the reverse of the order in
        // onResponse.
        onFailed(call, t);
        Dialog progressDialog = MF.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> httpResponse) {
        Dialog progressDialog = MF.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }

        //验证空
        if (httpResponse.body() == null) {
            onFailed(call, new Throwable("ResponseBody is null"));
            return;
        }
        //跳过空签名
        if (httpResponse.body().getSignature() == null) {
            // A null signature skips verification entirely and is reported as success.
            onSuccess(httpResponse);
            return;
        }

        //验证签名
        try {
            //获取Response中的字段
            Map<String, Object> fieldMap = ApiHelper.toFieldMap(httpResponse.body());
            //删除掉里面的签名,排除对签名的签名
            fieldMap.remove("signature");

            // The recomputed signature covers every other field of the body, and a match needs
            // exact string equality.
            String localSign = Crypto.signRequest(fieldMap);
            if (localSign.equals(httpResponse.body().getSignature())) {
                onSuccess(httpResponse);
            } else {
                onFailed(call, new Throwable("Local VerifyValid Signature Error"));
            }
        } catch (Exception e) {
            // Any error while building the field map or signing becomes onFailed with a generic
            // message; the original exception is only printed.
            e.printStackTrace();
            onFailed(call, new Throwable("Local VerifyValid Signature Exception"));
        }
    }

    public abstract void onSuccess(Response<T> httpResponse);

    public abstract void onFailed(Call<T> call, Throwable t);
}
