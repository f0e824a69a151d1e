package util;

import netclient.MainThreadPoster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * STAND-IN for the sign-in service's clock (README: "Stand-ins"). The code names no endpoint for
 * it, so this service runs on this machine: it answers with this machine's time, in GMT+08 and
 * the pattern the authorize call takes, on the main thread.
 */
public class ServerTime {

    public static void fetch(Callback callback) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = formatter.format(new Date());
        MainThreadPoster.post(() -> callback.onSuccess(time));
    }

    public static class Callback {
        public void onSuccess(String serverTime) {
        }

        public void onFailure() {
        }
    }
}
