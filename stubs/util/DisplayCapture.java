package util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;

/**
 * Stand-in for the device's display capture (SurfaceFlinger's screenshot of a display, which the
 * editor shows behind a config). A host has no screen buffer to read: it hands back a blank
 * bitmap of the cropped area, so the editor opens as it would over a black screen.
 */
public final class DisplayCapture {
    public static Bitmap captureDisplay(Display display, Rect sourceCrop) {
        return Bitmap.createBitmap(sourceCrop.width(), sourceCrop.height(), Bitmap.Config.ARGB_8888);
    }
}
