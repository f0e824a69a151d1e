package api;

import android.content.Context;

import netclient.DataCallback;
import netclient.JsonHelper;
import netclient.MainThreadPoster;
import netclient.NetResult;
import netclient.ResultCallback;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the sign-in service (README: "Stand-ins"). The code names no endpoint for it, so
 * this service runs on this machine: it hands out fresh tokens and authorizes (code 200) only a
 * token it handed out with a time, else answers 401; answers reach the callbacks on the main
 * thread.
 */
public class AuthApi {
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void requestToken(DataCallback<String> callback) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        MainThreadPoster.post(() -> callback.handleData(token));
    }

    public static void authorize(Context context, String time, String token, ResultCallback<String> callback) {
        int code = time != null && tokens.contains(token) ? 200 : 401;
        NetResult<String> result = JsonHelper.fromJson("{\"code\":" + code + "}", NetResult.class);
        MainThreadPoster.post(() -> callback.onResult(result));
    }
}
