/*
 * hasOverride reports whether a display's initial size differs from its base size, which it does
 * once a forced size is set. setOverride forces a WIDTHxHEIGHT size or clears it. Binder failures
 * are only logged.
 */
package util;

import android.graphics.Point;
import android.os.RemoteException;
import android.util.Log;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

/**
 * The forced ("wm size") resolution of a display, through the window manager service.
 */
public final class ResolutionOverride {

    public static boolean hasOverride(int displayId) {
        Point initial = new Point();
        Point base = new Point();
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            wm.getInitialDisplaySize(displayId, initial);
            wm.getBaseDisplaySize(displayId, base);
        } catch (RemoteException e) {
            Log.w("ResolutionOverride", e);
        }
        // When the first service call throws, both points stay (0, 0) and the result is false.
        return !initial.equals(base);
    }

    /**
     * size is "WIDTHxHEIGHT"; null clears the override.
     */
    public static void setOverride(int displayId, String size) {
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            if (size == null) {
                wm.clearForcedDisplaySize(displayId);
            } else {
                // For "1080x2400", wh is ["1080", "2400"], so width 1080 and height 2400 are
                // forced. A string without "x", or one with a non-number, throws an unchecked
                // exception that is not caught here.
                String[] wh = size.split("x");
                wm.setForcedDisplaySize(displayId, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            }
        } catch (RemoteException e) {
            Log.w("ResolutionOverride", e);
        }
    }
}
