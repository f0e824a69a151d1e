package util;

import android.content.Context;
import android.text.TextUtils;

import com.ro.gameassistant.R;

import netclient.NetResult;

/**
 * Turns a result that is not a success into a message: the server's own, else one with its code.
 */
public class ErrorMessages {
    private static Context context;

    public static void init(Context context) {
        ErrorMessages.context = context.getApplicationContext();
    }

    public static String of(NetResult<?> result) {
        String message = result.getMessage();
        // A null or empty message falls back to the code. Calling this before init throws, because
        // context is still null.
        return TextUtils.isEmpty(message) ? context.getString(R.string.request_failed, result.getCode()) : message;
    }
}
