package util;

import android.provider.Settings;

import util.AppContext;

/**
 * Whether this app may draw its floating windows over other apps.
 */
public final class OverlayPermission {
    public static boolean isGranted() {
        // Needs AppContext.init first, or the context passed here is null.
        return Settings.canDrawOverlays(AppContext.get());
    }
}
