/*
 * Saves a translucent offscreen layer on a Canvas, choosing the saveLayerAlpha overload by
 * platform version.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

/**
 * Canvas 绘制兼容类
 */
public class CanvasCompat {
    /**
     * Returns the save count that a later restoreToCount call uses to drop the layer.
     */
    public static int saveLayerCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha){
        // API 22 and above use the overload without save flags, while API 21 and below pass
        // ALL_SAVE_FLAG explicitly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        } else {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }
}
