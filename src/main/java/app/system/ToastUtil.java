/*
 * Shows toasts app-wide through a single static Toast slot. init stores the context and captures
 * the default duration, gravity and offsets of a blank toast into config. Each show call cancels
 * the previous toast and builds a new one, so only the latest message stays on screen. showAt and
 * showResourceAt throw IllegalStateException before init. show, showResource and showLong read
 * config first.
 */
package app.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
  private static Context context;
  private static Toast toast;
  private static ToastConfig config;
  
  /**
   * The ShowToast lint check flags makeText without show. Here the blank toast is built only so
   * its defaults can be read.
   */
  @SuppressLint("ShowToast")
  public static void init(Context ctx) {
    ToastUtil.context = ctx;
    // This toast is never shown. Creating it also makes toast non-null, which the checks in the
    // show methods require.
    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    config = new ToastConfig(toast.getDuration(), toast.getGravity(), toast.getXOffset(), toast.getYOffset());
  }
  
  public static void showResource(final int resId) {
    showResourceAt(resId, config.duration, config.gravity, config.xOffset, config.yOffset);
  }
  
  public static void showResourceAt(final int resId, final int duration, final int gravity, final int xOffset, final int yOffset) {
    if (toast == null) {
      throw new IllegalStateException("You must initialize this util before you use it.");
    }
    toast.cancel();
    // The LENGTH_SHORT passed here is replaced by the duration argument two lines below.
    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    toast.setText(resId);
    toast.setDuration(duration);
    toast.setGravity(gravity, xOffset, yOffset);
    toast.show();
  }
  
  public static void show(final CharSequence text) {
    showAt(text, config.duration, config.gravity, config.xOffset, config.yOffset);
  }
  
  public static void showAt(final CharSequence text, final int duration, final int gravity, final int xOffset, final int yOffset) {
    if (toast == null) {
      throw new IllegalStateException("You must initialize this util before you use it.");
    }
    toast.cancel();
    // A fresh Toast is made for every message instead of reusing the cancelled one.
    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    toast.setText(text);
    toast.setDuration(duration);
    toast.setGravity(gravity, xOffset, yOffset);
    toast.show();
  }
  
  /**
   * Same as show, but always uses Toast.LENGTH_LONG while keeping the default placement.
   */
  public static void showLong(final CharSequence text) {
    showAt(text, Toast.LENGTH_LONG, config.gravity, config.xOffset, config.yOffset);
  }

  /**
   * Snapshot of the defaults taken once in init and only read afterwards.
   */
  private static class ToastConfig {
    private int duration;
    private int gravity;
    private int xOffset;
    private int yOffset;
    ToastConfig(int duration, int gravity, int xOffset, int yOffset) {
      this.duration = duration;
      this.gravity = gravity;
      this.xOffset = xOffset;
      this.yOffset = yOffset;
    }
  }
}
