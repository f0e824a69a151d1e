package util;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import taskmonitor.ProcessStackMonitor;

public class ForegroundUtils {
    public static boolean isSystemUser() {
        // Compares this process's user id with the system user's id.
        return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
    }

    /**
     * The package of the top activity on the default display (the one the monitor follows), or
     * null when there is none.
     */
    public static String getForegroundPackage(Context context, boolean checkTop) {
        // Neither context nor checkTop is used; the answer comes from the monitor alone.
        ComponentName top = ProcessStackMonitor.getInstance().getTopComponent();
        return top == null ? null : top.getPackageName();
    }
}
