/*
 * Declares the Retrofit endpoints the app calls: each method builds a form-encoded POST and
 * returns an unexecuted Call for the caller to enqueue or execute. Most replies are wrapped in
 * ApiResponse, typed by LoginData for the passport endpoints and OrderData for orders, whose
 * signature field SignatureCallback can verify. Every method except init sends its own signature
 * or sign field.
 */
package app.net.api;

import app.net.model.ApiResponse;
import app.net.model.LoginData;
import app.net.model.OrderData;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths that begin with a slash resolve against the host of the Retrofit base URL, dropping any
 * path the base URL has. Each parameter is sent as a form field, and Retrofit leaves out fields
 * whose value is null.
 */
public interface ApiService {
    /**
     * Sends only app, device and version identifiers, with no signature, and leaves the reply
     * payload as an untyped Object.
     */
    @FormUrlEncoded
    @POST("/rest/v2/init")
    Call<ApiResponse<Object>> init(@Field("app_id") String appId,
                                         @Field("device_type") String deviceType,
                                         @Field("version") String version,
                                         @Field("sdk_version") String sdk_version);

    /**
     * Exchanges a social account id plus email and name for a LoginData session.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_facebook")
    Call<ApiResponse<LoginData>> loginWithFacebook(@Field("account") String account,
                                                 @Field("device_type") String deviceType,
                                                 @Field("email") String email,
                                                        @Field("name") String name,
                                                 @Field("app_id") String appId,
                                                        @Field("uaid") String uaid,
                                                 @Field("signature") String signature);

    /**
     * Same field set as the Facebook login, sent to the Google passport path.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_google")
    Call<ApiResponse<LoginData>> loginWithGoogle(@Field("account") String account,
                                                       @Field("device_type") String deviceType,
                                                       @Field("email") String email,
                                                       @Field("name") String name,
                                                       @Field("app_id") String appId,
                                                       @Field("uaid") String uaid,
                                                       @Field("signature") String signature);

    /**
     * The Java parameter userName fills the account field.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<ApiResponse<LoginData>> signIn(@Field("app_id") String appId,
                                                @Field("account") String userName,
                                                @Field("password") String password,
                                                @Field("signature") String signature);

    /**
     * Both password and confirm_password are sent as given; nothing here compares them.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signup")
    Call<ApiResponse<LoginData>> signUp(@Field("app_id") String applicationId,
                                        @Field("account") String userName,
                                        @Field("password") String password,
                                        @Field("confirm_password") String confirmPassword,
                                        @Field("email") String email,
                                        @Field("device_id") String deviceId,
                                        @Field("uaid") String uaid,
                                        @Field("signature") String signature);

    /**
     * The reply is a bare String rather than an ApiResponse, matching the Callback<String> that
     * SendEmailCallback implements.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/reset")
    Call<String> requestPasswordReset(@Field("email") String email,
                                          @Field("signature") String signature);

    /**
     * Logs in by device identity alone, with no account or password fields.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/try")
    Call<ApiResponse<LoginData>> tryLogin(@Field("app_id") String appId,
                                             @Field("device_id") String deviceId,
                                             @Field("uaid") String uaid,
                                             @Field("signature") String signature);

    /**
     * Posts to the bare /rest/v2/ path and sends the device id as dv_id, not device_id as signUp
     * and tryLogin do.
     */
    @FormUrlEncoded
    @POST("/rest/v2/")
    Call<ApiResponse<LoginData>> registerDevice(@Field("token") String token,
                                                 @Field("dv_id") String deviceId,
                                                 @Field("uaid") String uaid,
                                                 @Field("signature") String signature,
                                                 @Field("fcm_token") String fcmToken);

    /**
     * extInfo goes out as one opaque string; any structure inside it is up to the caller.
     */
    @FormUrlEncoded
    @POST("/rest/v2/order/create")
    Call<ApiResponse<OrderData>> createOrder(@Field("uuid") String uuid,
                                                 @Field("product_id") String productId,
                                                 @Field("device_type") String deviceType,
                                                 @Field("app_id") String appId,
                                                 @Field("token") String token,
                                                 @Field("extInfo") String extInfo,
                                                 @Field("signature") String signature);

    /**
     * Field names, including occured_time and both signatures and signature, must stay exactly as
     * written to match the server.
     */
    @FormUrlEncoded
    @POST("/rest/v2/log/android")
    Call<ApiResponse> sendLog(@Field("originalJson") String originalJson,
                                                 @Field("signatures") String signatures,
                                                 @Field("order_id") String orderID,
                                                 @Field("error_detail") String errorDetail,
                                                 @Field("occured_time") String occuredTime,
                                                 @Field("s") String s,
                                                 @Field("app_id") String appId,
                                                 @Field("signature") String signature);

    /**
     * The annotation holds an absolute URL, so Retrofit sends this request to that host instead of
     * the base URL.
     */
    @FormUrlEncoded
    @POST("https://events.example/api/v1/service/event")
    Call<ApiResponse> reportEvent(@Field("event") String event,
                                      @Field("data") String data,
                                      @Field("sign") String sign);
}
