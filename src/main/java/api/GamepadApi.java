package api;

import android.util.ArrayMap;

import netclient.NetClient;
import netclient.NetResult;
import netclient.ResultCallback;
import types.GenericType;

import java.util.Map;

import okhttp3.RequestBody;

public class GamepadApi {
    public static Object patchGamepad(
            String modelId,
            ResultCallback<Void> callback
    ) {
        Map<String, String> params = new ArrayMap<>();
        params.put("id", modelId);

        // The form body carries only "patch"; the model id travels in params.
        RequestBody body = NetClient.buildFormBody("patch");

        // Returns whatever NetClient.request produces; the anonymous GenericType subclass captures
        // NetResult<Void> as the response type.
        return NetClient.request(
                NetClient.parseUrl("https://api.example/gpcs/app/gamepad/"),
                body,
                params,
                callback,
                new GenericType<NetResult<Void>>() {}
        );
    }
}
