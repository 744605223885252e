/*
 * Base Rx subscriber for API calls that records timing and outcome to analytics, keyed by the
 * endpoint path given at construction. onStart stamps the start time and logs the start, onNext
 * checks the response's ret code, and onError logs network failures. Each callback builds its URL
 * from the active domain when one is set, and every logged duration is measured from the shared
 * startTime.
 */
package app.network.subscriber;

import android.content.Intent;
import android.text.TextUtils;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.network.model.BaseResponse;
import com.ms.mss.ui.LoginActivity;

import app.session.LoginInfoStore;
import app.speedtest.AnalyticsLogger;
import app.util.ToastKt;

import java.io.EOFException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.net.SocketTimeoutException;

import rx.Subscriber;

public class ApiSubscriber<T> extends Subscriber<T> {

    public long startTime = 0L;
    public String url;

    public ApiSubscriber(String url, Map<String, Object> params) {
        this.url = url;
    }

    public void reportInnerError(int code, String message) {
        // Only code 0 is reported, as an "inerr" event with the elapsed time; other codes are
        // ignored.
        if (code == 0) {
            long endTime = System.currentTimeMillis();
            String baseUrl = TextUtils.isEmpty(MSSApplication.instance.getActiveDomain()) ? "https://api.vpn-service.example" : MSSApplication.instance.getActiveDomain();
            AnalyticsLogger.logApiError(baseUrl + "/api/v2.0/" + url , endTime - startTime, "inerr", String.valueOf(code), message);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        long endTime = System.currentTimeMillis();
        String baseUrl = TextUtils.isEmpty(MSSApplication.instance.getActiveDomain()) ? "https://api.vpn-service.example" : MSSApplication.instance.getActiveDomain();
        String fullUrl = baseUrl + "/api/v2.0/" + url;

        // Only these network exception types are logged, as "dmerr" with an empty code; HTTP error
        // statuses and parsing failures produce no event here.
        if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof EOFException || e instanceof SocketException) {
            AnalyticsLogger.logApiError(fullUrl, endTime - startTime, "dmerr", "", e.getMessage());
        }


    }

    @Override
    public void onNext(T t) {
        try {
            // The cast fails for an item that is not a BaseResponse; the catch below swallows the
            // failure, so such items are ignored.
            BaseResponse baseResponse = (BaseResponse) t;
            // Both stored logins are cleared, so getUserInfo returns an empty UserInfo afterwards.
            // The login screen then starts with FLAG_ACTIVITY_NEW_TASK because it is launched from
            // the application context.
            if (baseResponse.getRet() == 3) {
                // Token expired
                LoginInfoStore.INSTANCE.clearLogin();
                Intent intent = new Intent(MSSApplication.instance, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MSSApplication.instance.startActivity(intent);
                ToastKt.showError("The login status has expired, please log in again");
            }

            // Only ret 1 is logged as a success; other codes log nothing here.
            if (baseResponse.getRet() == 1) {
                long endTime = System.currentTimeMillis();
                String baseUrl = TextUtils.isEmpty(MSSApplication.instance.getActiveDomain()) ? "https://api.vpn-service.example" : MSSApplication.instance.getActiveDomain();

                AnalyticsLogger.logApiSuccess(baseUrl + "/api/v2.0/" + url, endTime - startTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set here rather than in the constructor, so durations run from the subscription and not
        // from the creation of the subscriber.
        startTime = System.currentTimeMillis();
        String baseUrl = TextUtils.isEmpty(MSSApplication.instance.getActiveDomain()) ? "https://api.vpn-service.example" : MSSApplication.instance.getActiveDomain();
        AnalyticsLogger.logApiStart(baseUrl + "/api/v2.0/" + url);

    }
}
