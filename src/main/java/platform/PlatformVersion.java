package platform;

import android.os.Build;

public class PlatformVersion {
    /**
     * From Android 12 (API 31) on, tasks are read as root tasks instead of stacks.
     */
    public static boolean isNewTaskApi() {
        // S is API 31; older releases return false here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
