package app.network.client;

import android.text.TextUtils;
import android.util.Log;

import com.ms.mss.app.MSSApplication;

import app.core2.AppState;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites each request's host from the active domain or the API host list and retries failed
 * attempts with growing sleeps. It then stores the host of the final response as the active
 * domain.
 */
public class RetryInterceptor implements Interceptor {

    public int maxRetries = 3; // 最大重试次数
    public long retryDelayMillis = 3000; // 默认重试延迟时间（3秒）
    public long retryStepMillis = 5000; // 每次重试的固定时间步进（5秒）

    @Override
    public Response intercept(Chain chain) throws IOException {
        RetryState retryState = createRetryState(chain);

        // Allows up to three retries after the first attempt, so four attempts at most. A non-2xx
        // response is retried as well.
        while (retryState.shouldRetry()) {
            retryState.retryCount++;
            try {
                // 根据重试次数计算延迟时间
                Thread.sleep(retryDelayMillis + (retryState.retryCount - 1) * retryStepMillis); // 3秒 + (retryCount-1) * 5秒
            } catch (InterruptedException e) {
                // An interrupt is kept on the thread and ends the retries.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            attemptRequest(chain, retryState.request, retryState);
        }

        // Reached only if every attempt threw one of the caught network exceptions, or an interrupt
        // ended the retries before any response. A non-2xx final response is returned instead.
        if (retryState.response == null) {
            throw new SocketTimeoutException("Request time out");
        }

        // 记录成功请求的主机
        MSSApplication.instance.setActiveDomain(retryState.response.request().url().host());

        return retryState.response;
    }

    public final RetryState createRetryState(Chain chain) throws IOException {
        Request request = chain.request();
        // These headers are added once; retries reuse this request.
        Request newRequest = request.newBuilder()
                .header("platformCode", "1")
                .header("canalName", "google")
                .header("source", AppState.getInstance().getString("source", ""))
                .method(request.method(), request.body())
                .build();
        RetryState retryState = new RetryState(newRequest, maxRetries);
        attemptRequest(chain, newRequest, retryState);
        return retryState;
    }

    public final void attemptRequest(Chain chain, Request request, RetryState retryState) throws IOException {
        try {
            Request.Builder builder = request.newBuilder();
            HttpUrl url = request.url();

            // apiHostIndex is used directly as a list index, so it must stay below the list size.
            int domainIndex = MSSApplication.instance.getApiHostIndex();
            String newUrl = MSSApplication.instance.getApiHosts() != null
                    ? MSSApplication.instance.getApiHosts().get(domainIndex)
                    : "api.vpn-service.example";

            // Only the first attempt may use the last working domain; retries always take the
            // domain from the rotating list.
            HttpUrl baseUrl = HttpUrl.parse(!TextUtils.isEmpty(MSSApplication.instance.getActiveDomain()) && retryState.retryCount == 0
                    ? "https://" + MSSApplication.instance.getActiveDomain() + "/api/v2.0/"
                    : "https://" + newUrl + "/api/v2.0/");

            Log.d("RetryInterceptor", "intercept: " + baseUrl.host());
            Log.d("RetryInterceptor", "intercept: " + baseUrl.url().toString());
            Log.d("RetryInterceptor", "intercept: " + baseUrl.url().getPath());
            Log.d("RetryInterceptor", "retry: " + retryState.retryCount);
            Log.d("RetryInterceptor", "domainIndex: " + domainIndex);

            // Only the scheme, host and port change. The path and query come from the original
            // URL, so the Retrofit base path must stay "/api/v2.0/".
            HttpUrl newHttpUrl = url.newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();

            // The index advances on every attempt, even when the active domain was used, and wraps
            // at the end. With three domains it goes 0, 1, 2, 0.
            if (MSSApplication.instance.getApiHosts() != null) {
                if (domainIndex < (MSSApplication.instance.getApiHosts().size() - 1)) {
                    MSSApplication.instance.setApiHostIndex(domainIndex + 1);
                } else {
                    MSSApplication.instance.setApiHostIndex(0);
                }
            }

            Response res = chain.proceed(builder.url(newHttpUrl).build());
            retryState.setResponse(res);

        } catch (SocketException | SocketTimeoutException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static class RetryState {
        public Request request;
        public int maxRetryCount;
        public volatile int retryCount = 0;
        public Response response;

        public RetryState(Request request, int maxRetryCount) {
            this.request = request;
            this.maxRetryCount = maxRetryCount;
        }

        public boolean shouldRetry() {
            return !isResponseSuccessful() && retryCount < maxRetryCount;
        }

        public boolean isResponseSuccessful() {
            return response != null && response.isSuccessful();
        }

        /** The response it replaces is closed, so its connection is released. */
        public void setResponse(Response response) {
            if (this.response != null) {
                this.response.close();
            }
            this.response = response;
        }
    }
}
