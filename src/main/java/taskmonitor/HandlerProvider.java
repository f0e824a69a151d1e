/*
 * Starts one HandlerThread lazily on the first call and hands out a Handler on its looper. The
 * method is synchronized, so concurrent first calls can't start two threads.
 */
package taskmonitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread that ProcessStackMonitor dispatches on.
 */
public class HandlerProvider {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ProcessStackMonitor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
