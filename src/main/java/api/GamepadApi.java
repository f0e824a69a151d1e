/*
 * Sends one gamepad request. The model id goes into the request parameters, a form body is built
 * from the fixed value "patch", and both go to the gamepad path. That path is appended directly to
 * the configured server base URL, so the setting must end with a slash for the two to join.
 */
package api;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;

import netclient.NetClient;
import netclient.NetResult;
import netclient.ResultCallback;
import settings.AppSettingKeys;

import java.util.Map;

import okhttp3.RequestBody;

public class GamepadApi {
    public static Object patchGamepad(
            String modelId,
            ResultCallback<Void> callback
    ) {
        Map<String, String> params = new ArrayMap<>();
        params.put("id", modelId);

        RequestBody body = NetClient.buildFormBody("patch");

        // Returns whatever NetClient.requestWithHeaders produces; the anonymous TypeToken subclass
        // captures NetResult<Void> as the response type.
        return NetClient.requestWithHeaders(
                NetClient.parseUrl(AppSettingKeys.serverBaseUrl.getValue() + "gpcs/app/gamepad/"),
                body,
                params,
                callback,
                new TypeToken<NetResult<Void>>() {}
        );
    }
}
