/*
 * Static HTTP facade over a single OkHttpClient. init must run once, on the main thread, before
 * any request. It stores the device id, session and language, builds the client with retries,
 * timeouts, TLS settings and custom DNS, and installs the main-thread poster. Every request
 * carries the last Authorization value seen in a response, which saveCookie updates. Each request
 * is enqueued asynchronously with a ResponseCallback that parses the body into NetResult<Data>,
 * and the call returns a millisecond timestamp as its tag. buildFormBody appends fixed common
 * fields to every form.
 */
package netclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import apierror.ApiErrorDispatcher;
import apierror.ApiErrorListener;
import session.Session;
import util.AppContext;
import util.AuthSigner;
import util.ErrorMessages;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetClient {

    private static OkHttpClient client;

    private static String cookie = "";

    private static String deviceId;
    private static Session session;
    private static String language;

    /**
     * Returns a rebuilt copy; unparseable input throws IllegalArgumentException instead of
     * returning null.
     */
    public static HttpUrl parseUrl(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException();
        }
        return parsed.newBuilder().build();
    }

    /**
     * paramPairs alternate key, value, and an odd count throws. For example buildFormBody("login",
     * "user", "a", "pwd", "b") yields type=login, user=a, pwd=b, then language, deviceId, auth and
     * version=3. language and deviceId come from init, so call this after init.
     */
    public static RequestBody buildFormBody(String type, String... paramPairs) {

        if (paramPairs.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", type);
        for (int i = 0; i < paramPairs.length; i += 2) {
            builder.add(paramPairs[i], paramPairs[i + 1]);
        }
        builder.add("language", language);
        builder.add("deviceId", deviceId);
        // Signed from the current time on every call, so each form body carries a fresh value.
        builder.add("auth", createAuth());
        builder.add("version", String.valueOf(3));
        return builder.build();
    }

    private static String createAuth() {


        return AuthSigner.sign(String.valueOf(System.currentTimeMillis()));
    }

    public static Session getSession() {
        return session;
    }

    /**
     * 初始化设置
     *
     * @param context         必传，应用上下文。
     * @param deviceId        必传，设备唯一ID。
     * @param preparedSession 必传，预先存在的session。
     * @param lang            必传，当前语言设置。
     * @param listener        必传，API报错时的回调。
     */
    public static void init(Context context, String deviceId,
                            String preparedSession, String lang,
                            ApiErrorListener listener) {
        AppContext.init(context);
        ErrorMessages.init(context);
        ApiErrorDispatcher.setListener(listener);

        NetClient.deviceId = deviceId;
        session = new Session(preparedSession, 64);
        NetClient.language = lang;

        // Added as an application interceptor, so any non-2xx response is retried up to 3 more
        // times, at most 4 attempts. Because redirects are not followed, this includes a 3xx.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().addInterceptor(new RetryInterceptor(3));

        // Fails fast on connect after 2 seconds but allows 60 seconds between reads.
        client = builder.connectTimeout(2, TimeUnit.SECONDS)
                .sslSocketFactory(SslConfig.createSslSocketFactory(), SslConfig.trustManager)
                .hostnameVerifier(SslConfig.hostnameVerifier())
                .followRedirects(false).readTimeout(60,TimeUnit.SECONDS)
                .dns(new CustomDns())
                .build();
        // This check runs after the fields and client are assigned; it guards the Handler below,
        // which binds to the calling thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Please init me on main thread!");
        }
        // A no-argument Handler uses the current thread's Looper, which is the main Looper only
        // because of the check above.
        MainThreadPoster.poster = new Handler()::post;
    }

    /**
     * Replaces the stored value only when the response carries an Authorization header that
     * differs from it; every later request reads this static field.
     */
    static void saveCookie(Response response) {
        //cookie
        if (response != null) {
            String tempCookie = response.header("Authorization");
            if (tempCookie != null && !tempCookie.equals(cookie)) {
                cookie = tempCookie;
                Log.d("NetClient", "cookie updated");
            }
        }
    }

    /**
     * With a null body, OkHttp's builder defaults to GET.
     */
    public static <Data> Object get(HttpUrl url,
                                    ResultCallback<Data> callback,
                                    TypeToken<NetResult<Data>> token) {
        return request(url, null, callback, token);
    }

    /**
     * Caller headers are applied after Authorization, so a map containing "Authorization"
     * overrides the stored value. A non-null body is sent as PATCH, and a null body gives GET.
     */
    public static <Data> Object requestWithHeaders(HttpUrl url, RequestBody body,Map<String, String> headers,
                                                   ResultCallback<Data> callback,
                                                   TypeToken<NetResult<Data>> token) {
        // Tags are millisecond timestamps, so two requests started in the same millisecond get
        // equal tags.
        Long tag = System.currentTimeMillis();

        Request.Builder builder = new Request.Builder().url(url).tag(tag).header("Authorization", cookie);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(),entry.getValue());
            }
        }
        if (body != null) {
            builder.patch(body);
        }
        ResponseCallback<Data> responseCallback = new ResponseCallback<>(token.getType(), callback);
        // onStart fires synchronously on the caller's thread, before the call is enqueued.
        responseCallback.start();
        client.newCall(builder.build()).enqueue(responseCallback);
        return tag;
    }

    public static <Data> Object post(HttpUrl url, RequestBody body,
                                     ResultCallback<Data> callback,
                                     TypeToken<NetResult<Data>> token) {
        return request(url, body, callback, token);
    }

    /**
     * A non-null body is sent as POST; a null body gives GET.
     */
    public static <Data> Object request(HttpUrl url, RequestBody body,
                                        ResultCallback<Data> callback,
                                        TypeToken<NetResult<Data>> token) {
        Long tag = System.currentTimeMillis();

        Request.Builder builder = new Request.Builder().url(url).tag(tag).header("Authorization", cookie);
        if (body != null) {
            builder.post(body);
        }
        ResponseCallback<Data> responseCallback = new ResponseCallback<>(token.getType(), callback);
        responseCallback.start();
        client.newCall(builder.build()).enqueue(responseCallback);
        return tag;
    }

}
