/*
 * Tests the floating-icon controls: the main screen's settings button and the quick settings tile
 * both open a ProgressPopupView window whose slider writes AppSettings.alphaFloatingIcon, tile
 * clicks toggle AppSettings.showFloatingIcon along with the tile state, and the popup leaves the
 * window manager on back or on a touch released outside it. The helpers read the shadow window
 * manager's list of added views, take the newest one as the popup, and find its slider under
 * R.id.title.
 */
package com.ro.gameassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.overlay.ProgressPopupView;
import app.settings.AppSettings;
import com.ro.gameassistant.activity.MainActivity;
import com.ro.gameassistant.service.FloatingWindowTileService;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Lists the views the shadow window manager holds for this context, in the order they were
     * added.
     */
    private static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) shadowOf(context.getSystemService(WindowManager.class))).getViews();
    }

    private static ProgressPopupView popup(Context context) {
        List<View> views = windows(context);
        // Relies on the popup being the newest window; any other view added after it fails the
        // cast.
        return (ProgressPopupView) views.get(views.size() - 1);
    }

    private static SeekBar seekBar(ProgressPopupView popup) {
        return popup.findViewById(R.id.title);
    }

    @Test
    public void settingsButtonOpensSliderThatSavesAlpha() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settings).performClick();
        // Moving the slider saves at once, with no confirm step.
        seekBar(popup(activity)).setProgress(40);
        assertEquals(40, AppSettings.alphaFloatingIcon.getValue());

        // Reopening after dismiss shows 40, so the popup reads the saved setting when it opens.
        popup(activity).dismiss();
        activity.findViewById(R.id.settings).performClick();
        assertEquals(40, seekBar(popup(activity)).getProgress());
    }

    @Test
    public void tileTogglesFloatingIconAndSecondaryClickOpensSlider() {
        FloatingWindowTileService service = Robolectric.buildService(FloatingWindowTileService.class).create().get();
        service.onStartListening();
        // The tile reports active once listening starts, matching the icon being shown by default.
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        assertEquals("Game Assistant", service.getQsTile().getLabel());

        // Each click flips the setting and the tile state together, so two clicks restore the
        // shown state.
        service.onClick();
        assertFalse(AppSettings.showFloatingIcon.getValue());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        service.onClick();
        assertTrue(AppSettings.showFloatingIcon.getValue());

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("systemui.custom.tile.secondary.click"));
        // Runs the broadcast delivery on the main looper so the secondary-click popup has been
        // added before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        seekBar(popup(app)).setProgress(25);
        assertEquals(25, AppSettings.alphaFloatingIcon.getValue());
    }

    @Test
    public void popupClosesOnBackAndOnTouchReleasedOutside() {
        Context app = RuntimeEnvironment.getApplication();
        ProgressPopupView popup = new ProgressPopupView(app);
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows(app).contains(popup));
        // A back key down alone removes the popup, with no key up needed.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(windows(app).contains(popup));

        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // (-10, -10) lies outside the popup's bounds, so this release counts as a touch outside.
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -10, -10, 0));
        assertFalse(windows(app).contains(popup));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void popupIsWiderOnTablets() {
        ProgressPopupView popup = new ProgressPopupView(RuntimeEnvironment.getApplication());
        WindowManager.LayoutParams params = popup.getLayoutParams();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The tablet qualifiers give a width at least 600dp, where the popup takes 65% of the
        // display width; for example, 600 pixels gives (int) 390.0 = 390.
        assertEquals((int) (width * 0.65), params.width);
    }
}
