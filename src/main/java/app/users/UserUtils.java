/*
 * Tells whether this process runs as the device's current foreground user.
 */
package app.users;

import android.app.ActivityManager;
import android.os.UserHandle;

public class UserUtils {
    public static boolean isCurrentUser() {
        return ActivityManager.getCurrentUser() == UserHandle.myUserId();
    }
}
