package app.userswitch;

import android.os.Build;

/**
 * Helper class with checks for API level
 */
public final class ApiLevels {
    /**
     * True on API level 33 (TIRAMISU) and later.
     */
    public static boolean isAndroid13OrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU; }

    /**
     * True on API level 31 (S) and later, where a display is captured through ScreenCapture rather
     * than SurfaceControl.screenshot.
     */
    public static boolean isAndroid12OrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S; }
}
