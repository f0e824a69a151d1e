/*
 * Interceptor that reissues the same request while the response is outside 200..299, up to
 * maxRetries extra attempts, closing each discarded response. An IOException from proceed is not
 * retried and propagates.
 */
package netclient;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        // Logs only the first response's headers; retried responses are not logged.
        Log.i("RetryInterceptor", "intercept: " + response.headers().toString());
        // 每个请求单独计数重试次数
        int retryCount = 0;
        // For example, with maxRetries 3 and a server that keeps answering 500, proceed runs 4
        // times and the fourth 500 is returned.
        while (!response.isSuccessful() && retryCount < maxRetries){
            retryCount++;
            // The discarded response is closed before the next attempt so its connection is
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
