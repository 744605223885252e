/*
 * Builds one OkHttp client and one Retrofit service for the v2.0 API. It wraps each endpoint so
 * the call runs on an IO thread and its results reach the subscriber on the Android main thread.
 * Requests pass through a logging interceptor and then the retry interceptor before reaching the
 * network. Most calls attach the stored login token, and calls with a body first pass their
 * parameter map through buildRequestBody. A single shared instance lives in the nested holder
 * class and is created the first time it is used.
 */
package app.network.client;


import com.google.gson.Gson;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.network.model.BaseResponse;
import com.ms.mss.network.model.LoginResponse;
import com.ms.mss.network.model.NodeListResponse;
import com.ms.mss.network.model.ShareResponse;
import com.ms.mss.network.model.SpeedTestResponse;
import com.ms.mss.network.model.UserResponse;
import com.ms.mss.network.model.VersionResponse;
import com.jalrinor.hcilpsvpn.R;

import app.api.ApiService;
import app.session.LoginInfoStore;
import app.speedtest.AppUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {

    public final ApiService apiService;
    public final OkHttpClient okHttpClient;
    public final Retrofit retrofit;

    public ApiClient() {
        // 日志拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Log output is discarded
            }
        });
        // BODY is the most detailed level and covers headers plus full request and response
        // bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Retry拦截器
        RetryInterceptor retryInterceptor = new RetryInterceptor();

        // 构建OkHttpClient
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added: logging sees the request as the caller
        // sent it and only the final response, and the retry interceptor below it makes the actual
        // attempts. The same builder is built twice here, so Retrofit calls and uploadConfig use
        // two client objects with identical settings.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(retryInterceptor)
                .readTimeout(10, TimeUnit.SECONDS);

        // 设置Hostname验证
        clientBuilder.hostnameVerifier(createHostnameVerifier());

        // 创建OkHttpClient
        this.okHttpClient = clientBuilder.build();

        // 构建Retrofit
        this.retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.vpn-service.example/api/v2.0/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // 创建API服务
        this.apiService = retrofit.create(ApiService.class);
    }

    public static HostnameVerifier createHostnameVerifier() {
        // Returns the platform's default verifier, so certificate host names are checked the same
        // way HttpsURLConnection checks them.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.getInstance();
    }

    public static class ApiClientHolder {
        /**
         * The holder class is initialised on first use, and JVM class initialisation is
         * thread-safe, so only one ApiClient is built even when several threads ask for it first.
         */
        public static final ApiClient INSTANCE = new ApiClient();

        public static ApiClient getInstance() {
            return INSTANCE;
        }
    }

    public final String getToken() {
        // Reads the token from stored login info on every call, so a login or logout between calls
        // takes effect on the next request.
        return LoginInfoStore.INSTANCE.getUserInfo().getToken();
    }

    public Subscription checkVersion(Subscriber<VersionResponse> subscriber, String version, String channel) {
        // The version check sends no token.
        return subscribeTo(apiService.getVersion(version, channel), subscriber);
    }

    public Subscription submitFeedback(Subscriber<BaseResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.submitTicket(getToken(), buildRequestBody(params)), subscriber);
    }

    /**
     * Runs synchronously on the calling thread and returns the raw Response, which the caller must
     * close. It names the full URL itself instead of going through Retrofit, though the retry
     * interceptor still rewrites its host.
     */
    public Response uploadConfig(Map<String, Object> params) throws IOException, Exception {
        RequestBody requestBody = getInstance().buildRequestBody(params);
        Request request = new Request.Builder()
                .url("https://api.vpn-service.example/api/v2.0/users/config")
                .header("token", LoginInfoStore.INSTANCE.getUserInfo().getToken())
                .post(requestBody)
                .build();
        return okHttpClient.newCall(request).execute();
    }

    public Subscription getUserInfo(Subscriber<UserResponse> subscriber) {
        return subscribeTo(apiService.getUser(getToken()), subscriber);
    }

    public Subscription login(Subscriber<LoginResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.login(getToken(), buildRequestBody(params)), subscriber);
    }

    public Subscription getNodeList(Subscriber<NodeListResponse> subscriber, String secret) {
        return subscribeTo(apiService.getNodes(getToken(), secret), subscriber);
    }

    public Subscription changePassword(Subscriber<BaseResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.changePassword(getToken(), buildRequestBody(params)), subscriber);
    }

    public Subscription getShareInfo(Subscriber<ShareResponse> subscriber) {
        return subscribeTo(apiService.getInvite(getToken()), subscriber);
    }

    public Subscription submitSpeedTest(Subscriber<SpeedTestResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.speedTest(getToken(), buildRequestBody(params)), subscriber);
    }

    public Subscription uploadSpeedTest(Subscriber<BaseResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.uploadSpeedTest(getToken(), buildRequestBody(params)), subscriber);
    }

    public Subscription cancelTask(Subscriber<BaseResponse> subscriber, Map<String, Object> params) {
        return subscribeTo(apiService.cancelTask(getToken(), buildRequestBody(params)), subscriber);
    }

    public final RequestBody buildRequestBody(Map<String, Object> params) {
        // Writes into the caller's map, so the map must be mutable; it keeps these three entries
        // afterwards, and any existing key with the same name is overwritten.
        params.put("version", AppUtils.getVersionName(MSSApplication.instance));
        params.put("channels", "google");
        params.put("appId", MSSApplication.instance.getResources().getString(R.string.app_name));
        Gson gson = new Gson();
        // Removes the backslash before each escaped double quote but keeps any even run of
        // backslashes in front of it: Gson output {"k":"a\"b"} becomes {"k":"a"b"}.
        String jsonString = gson.toJson(params).replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\\"", "$1");
        return RequestBody.create(MediaType.parse("application/json"), jsonString);
    }

    /**
     * Takes raw types, so a subscriber whose type does not match the observable's items still
     * compiles and fails only at runtime with a ClassCastException.
     */
    public final Subscription subscribeTo(Observable observable, Subscriber subscriber) {
        // The call runs on the IO pool, results and errors arrive on the main thread, and
        // unsubscribing also happens on IO, so cancelling a call in progress does not block the
        // main thread.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription touristLogin(Subscriber<LoginResponse> subscriber, Map<String, Object> params) {
        // Tourist login is the one call here that has a body but no token argument.
        return subscribeTo(apiService.touristLogin(buildRequestBody(params)), subscriber);
    }

    public Subscription logout(Subscriber<BaseResponse> subscriber) {
        return subscribeTo(apiService.logout(getToken()), subscriber);
    }

    public Subscription requestFreeTrial(Subscriber<BaseResponse> subscriber, Map<String, Object> params) {
        // Posts to the service's verifyAdmob endpoint with the token and the enriched body.
        return subscribeTo(apiService.verifyAdmob(getToken(), buildRequestBody(params)), subscriber);
    }
}
