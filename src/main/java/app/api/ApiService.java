/*
 * Declares the app's server calls for Retrofit. Each method maps to one path under the base URL
 * and returns an rx Observable that, through Retrofit's RxJava adapter, sends the request when
 * subscribed. Calls for a logged-in user take the token header, and POST bodies arrive ready-built
 * as RequestBody. Paths carry no leading slash, so they resolve beneath the base URL's path rather
 * than the host root.
 */
package app.api;

import com.ms.mss.network.model.BaseResponse;
import com.ms.mss.network.model.LoginResponse;
import com.ms.mss.network.model.NodeListResponse;
import com.ms.mss.network.model.ShareResponse;
import com.ms.mss.network.model.SpeedTestResponse;
import com.ms.mss.network.model.UserResponse;
import com.ms.mss.network.model.VersionResponse;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The API under ".../api/v2.0/". The login token travels in the "token" header (a null token
 * sends none); bodies are the JSON of ApiClient.buildRequestBody.
 */
public interface ApiService {

    /**
     * Sends no token, so the version can be asked before any login.
     */
    @GET("current/client/versions")
    Observable<VersionResponse> getVersion(@Query("platform") String platform, @Query("channel") String channel);

    @POST("ticket")
    Observable<BaseResponse> submitTicket(@Header("token") String token, @Body RequestBody body);

    @GET("user")
    Observable<UserResponse> getUser(@Header("token") String token);

    /**
     * Unlike touristLogin it also carries a token header, which may be null before the first
     * login.
     */
    @POST("login")
    Observable<LoginResponse> login(@Header("token") String token, @Body RequestBody body);

    /** sign: the MD5 of the list the client holds; ret 2 when it is still current. */
    @GET("node")
    Observable<NodeListResponse> getNodes(@Header("token") String token, @Query("sign") String sign);

    @POST("password")
    Observable<BaseResponse> changePassword(@Header("token") String token, @Body RequestBody body);

    @GET("invite")
    Observable<ShareResponse> getInvite(@Header("token") String token);

    @POST("speedTest")
    Observable<SpeedTestResponse> speedTest(@Header("token") String token, @Body RequestBody body);

    @POST("speedTestUpload")
    Observable<BaseResponse> uploadSpeedTest(@Header("token") String token, @Body RequestBody body);

    @POST("taskCancel")
    Observable<BaseResponse> cancelTask(@Header("token") String token, @Body RequestBody body);

    /**
     * With getVersion, one of only two calls without a token header; it answers with the same
     * LoginResponse as login.
     */
    @POST("tourist/login")
    Observable<LoginResponse> touristLogin(@Body RequestBody body);

    /**
     * Sends no body, only the token header.
     */
    @POST("logout")
    Observable<BaseResponse> logout(@Header("token") String token);

    /** Asks for the free trial after an earned rewarded ad. */
    @POST("users/admob")
    Observable<BaseResponse> verifyAdmob(@Header("token") String token, @Body RequestBody body);
}
