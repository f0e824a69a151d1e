/*
 * Answers size and screen-class questions from the system Resources rather than an app's own,
 * reading metrics and configuration afresh on each call. Sizes are in pixels, and classes come
 * from smallestScreenWidthDp thresholds. One check probes ScreenshotHelper by reflection.
 */
package util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import com.android.internal.util.ScreenshotHelper;

import java.util.function.Consumer;

/**
 * Screen size and screen-class checks, read from the system resources' display metrics and
 * configuration. The device-variant checks answer for a generic device, which is none of them.
 */
public final class ScreenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static Configuration configuration() {
        return Resources.getSystem().getConfiguration();
    }

    public static Point getScreenSize() {
        return new Point(metrics().widthPixels, metrics().heightPixels);
    }

    public static int dpToPx(float dp) {
        // Scales by the metrics' density, and the cast truncates. At density 2.75, dpToPx(16) is
        // 44, and dpToPx(10) is 27 (from 27.5).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static boolean isTvDevice() {
        // uiMode holds both type and night bits; the mask keeps only the type.
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp doesn't change with rotation. A 720 dp screen is both a tablet and
        // a large screen.
        return configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen() {
        return configuration().smallestScreenWidthDp >= 720;
    }

    public static boolean isCompactScreen() {
        // A 360 dp screen is not compact; only narrower ones are.
        return configuration().smallestScreenWidthDp < 360;
    }

    /** Wider than 2:1 in its long side. */
    public static boolean isWideScreen() {
        Point size = getScreenSize();
        // Using max and min makes the check the same in either orientation. 1080x2400 is wide
        // because 2400 > 2160. 1080x2160 is exactly 2:1 and so not wide.
        return Math.max(size.x, size.y) > 2 * Math.min(size.x, size.y);
    }

    public static boolean isRotated() {
        int rotation = configuration().windowConfiguration.getDisplayRotation();
        // Only quarter turns count; rotations of 0 and 180 return false.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /** Whether this build's ScreenshotHelper has the overload that takes a screenshot source. */
    public static boolean hasScreenshotWithSource() {
        try {
            // getDeclaredMethod finds the overload (int, int, Handler, Consumer) even if it is
            // private. Any other signature counts as absent.
            ScreenshotHelper.class.getDeclaredMethod("takeScreenshot", int.class, int.class, Handler.class, Consumer.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isFoldable() {
        return false;
    }

    public static boolean isSupportedDevice() {
        return false;
    }

    public static boolean keepsStandardAbxyLayout() {
        return false;
    }

    public static boolean shouldUseFallbackRecorder() {
        return false;
    }
}
