package brightness;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.android.internal.display.BrightnessUtils;

import java.util.function.Consumer;

/**
 * The default display's brightness on Android 13 and later, through DisplayManager, in the gamma
 * scale 0..65535 of the drawer's slider; reports each change of it to the listener.
 */
public class BrightnessController implements DisplayManager.DisplayListener {
    /**
     * Top of the slider's gamma scale. For example, a gamma of 0.5 becomes round(32767.5) = 32768.
     */
    private static final float GAMMA_SPACE_MAX = 65535f;
    private final DisplayManager displayManager;
    private final Consumer<Integer> listener;

    public BrightnessController(Context context, Consumer<Integer> listener) {
        this.displayManager = context.getSystemService(DisplayManager.class);
        this.listener = listener;
        // Only brightness events are delivered. A null handler makes callbacks arrive on the
        // registering thread's looper.
        displayManager.registerDisplayListener(this, null, DisplayManager.EVENT_FLAG_DISPLAY_BRIGHTNESS);
    }

    public int getBrightness() {
        float linear = displayManager.getBrightness(Display.DEFAULT_DISPLAY);
        // Rounded to the nearest slider step rather than truncated.
        return Math.round(BrightnessUtils.convertLinearToGamma(linear) * GAMMA_SPACE_MAX);
    }

    /**
     * A temporary value follows the slider while it is dragged; the final one is stored.
     */
    public void setBrightness(boolean temporary, int value) {
        // Dividing by the float constant keeps the fraction. An int divisor would make every value
        // below 65535 become 0.
        float linear = BrightnessUtils.convertGammaToLinear(value / GAMMA_SPACE_MAX);
        if (temporary) {
            displayManager.setTemporaryBrightness(Display.DEFAULT_DISPLAY, linear);
        } else {
            displayManager.setBrightness(Display.DEFAULT_DISPLAY, linear);
        }
    }

    /**
     * Until this is called, the display manager keeps this object and its listener registered.
     */
    public void release() {
        displayManager.unregisterDisplayListener(this);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            // Reports the value in the slider's gamma scale, not the linear one the display
            // manager gives.
            listener.accept(getBrightness());
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
