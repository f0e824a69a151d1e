/*
 * OkHttp callback that turns a response into ResultCallback events posted to the main thread. A
 * 401 triggers re-authorization and reports onCancel then onFinish. Otherwise it stores the
 * Authorization header, parses the body into NetResult using the given Type and passes the
 * envelope code to ApiErrorDispatcher. It then delivers onResult or onParseError, followed by
 * onFinish. Network failures deliver onError then onFinish, unless the call was canceled.
 */
package netclient;

import android.util.Log;

import apierror.ApiErrorDispatcher;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseCallback<Data> implements Callback {
    private static final String TAG = "ResponseCallback";
    private Type type;
    private ResultCallback<Data> callback;

    public ResponseCallback(Type type, ResultCallback<Data> callback) {
        this.type = type;
        this.callback = callback;
    }

    /**
     * Runs on the main thread as a single posted runnable, so onError always precedes onFinish.
     */
    private void handleFailure(IOException e) {
        callback.onError(e.getMessage());
        callback.onFinish();
    }

    private void notifyEmpty() {
        callback.onCancel();
    }

    private void notifyFinish() {
        callback.onFinish();
    }

    private void notifyResult(NetResult result) {
        callback.onResult(result);
    }

    private void notifyParseError() {
        callback.onParseError("Json format error.");
    }

    private void notifyComplete() {
        callback.onFinish();
    }

    public void start() {
        if (null != callback) {
            callback.onStart();
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // A canceled call gets no callbacks at all, not even onFinish.
        if (call.isCanceled()) {
            return;
        }
        if (callback != null) {
            MainThreadPoster.post(() -> handleFailure(e));
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        Log.d(TAG, "CODE : " + response.code());
        // Checked before cancellation, so even a canceled call triggers re-authorization; the
        // Authorization header of a 401 response is not saved.
        if (response.code() == 401) {
            AuthInitializer.init();
            if (null != callback) {
                // Posted as two runnables, and the Handler keeps their order, so onCancel runs
                // before onFinish.
                MainThreadPoster.post(this::notifyEmpty);
                MainThreadPoster.post(this::notifyFinish);
            }
            Log.d(TAG, "Authorization failed");
            return;
        }
        if (call.isCanceled()) {
            return;
        }
        NetClient.saveCookie(response);
        if (null != callback) {
            try {
                ResponseBody body = response.body();
                NetResult dataResult;
                // body.string() consumes the body and can be called only once. A null body and a
                // null parse result both go to the parse-error path.
                if (body != null && (dataResult = JsonHelper.fromJson(body.string(), type)) != null) {
                    // Runs on the network thread, before the result is posted.
                    ApiErrorDispatcher.onResultCode(dataResult.getCode());
                    MainThreadPoster.post(() -> notifyResult(dataResult));
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                MainThreadPoster.post(this::notifyParseError);
            } finally {
                // Posted last in every outcome, so onFinish runs after either onResult or
                // onParseError.
                MainThreadPoster.post(this::notifyComplete);
            }
        }
    }
}
