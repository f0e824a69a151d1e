/*
 * Static helpers for display queries. They exclude a view from system gesture areas, decide
 * whether the current rotation counts as landscape, and find a display other than the default one.
 */
package app.system;

import util.ScreenUtils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DisplayUtils {

  public static void excludeFromGestures(View v) {
    List<Rect> rectList = new ArrayList<>();
    // The rectangle runs from minus the measured size to plus it, so it covers the whole view. A
    // 200×80 view gives (-200, -80, 200, 80). Before the view is measured, both sizes are 0 and
    // the rectangle is empty.
    Rect exclusionRect = new Rect(-v.getMeasuredWidth(), -v.getMeasuredHeight(), v.getMeasuredWidth(), v.getMeasuredHeight());
    rectList.add(exclusionRect);
    v.setSystemGestureExclusionRects(rectList);
  }

  /**
   * On a phone, ROTATION_90 returns true. On a tablet, wide-screen or foldable device, ROTATION_0
   * returns true instead.
   */
  public static boolean isLandscapeRotation(WindowManager windowManager) {
    int rotation = windowManager.getDefaultDisplay().getRotation();
    // These devices have a landscape natural orientation, so 0/180 means landscape
    if (ScreenUtils.isTablet() || ScreenUtils.isWideScreen() || ScreenUtils.isFoldable()) {
      return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }
    return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
  }

  /**
   * The id of the second display and whether there is one (INVALID_DISPLAY and false without).
   */
  public static Pair<Integer, Boolean> getDisplayInfo(Context context) {
    // Returns the first display in DisplayManager's list whose id is not DEFAULT_DISPLAY. When
    // there are several extra displays, only the first is reported.
    for (Display display : context.getSystemService(DisplayManager.class).getDisplays()) {
      if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
        return Pair.create(display.getDisplayId(), true);
      }
    }
    return Pair.create(Display.INVALID_DISPLAY, false);
  }
}
