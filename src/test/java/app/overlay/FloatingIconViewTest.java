/*
 * Checks the edge icon once it is added to the Robolectric window manager. setUp turns the display
 * to landscape, makes a game package foreground, sets the alpha setting and attaches a fresh icon.
 * Each test then drives the icon through foreground-package broadcasts, rotation, settings and
 * touch events. A foreground change is a static package field plus a local broadcast, so the field
 * must be written before the broadcast goes out. Time passes only when the paused main looper is
 * idled.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.gameassistant.view.AssistantBaseView;
import com.ro.gameassistant.view.BaseFloatingIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import settings.AppSettingKeys;

/** The edge icon as the floating service adds it to the window manager. */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconViewTest {
    private Context app;
    private WindowManager wm;
    private FloatingIconView icon;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wm = app.getSystemService(WindowManager.class);
        // Landscape from the start; the portrait case turns it to ROTATION_0 later.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        foreground("com.example.game");
        // Asserted below as an alpha of 0.6, that is, 60 read as a percentage.
        AppSettings.alphaFloatingIcon.setValue(60);
        icon = new FloatingIconView(app);
        wm.addView(icon, icon.getFloatingLayoutParams());
        idle(500);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then, delayed posts
     * included.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void foreground(String packageName) {
        // The broadcast carries no package, so the field is set before it is sent.
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", packageName);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        idle(500);
    }

    @Test
    public void showsOverAGameInLandscapeAtTheSetAlphaWhileTheSettingIsOn() {
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(0.6f, icon.getAlpha(), 0.001f);
        assertTrue(AppSettingKeys.isShowFloatingIcon.getValue());
        // the open drawer holds it transparent
        icon.setForceHiddenForDrawer(true);
        // A foreground change while the drawer flag is set still leaves the icon fully
        // transparent.
        foreground("com.example.other");
        assertEquals(0f, icon.getAlpha(), 0f);
        icon.setForceHiddenForDrawer(false);
        // The alpha is checked only after half a second of looper time, so a delayed restore still
        // passes.
        idle(500);
        assertEquals(0.6f, icon.getAlpha(), 0.001f);

        AppSettings.showFloatingIcon.setValue(false);
        // No idle here: turning the setting off must hide the icon at once.
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(AppSettingKeys.isShowFloatingIcon.getValue());
    }

    @Test
    public void hiddenOverThisAppAndSystemUiAndInPortrait() {
        foreground(app.getPackageName());
        assertEquals(View.GONE, icon.getVisibility());
        foreground("com.android.systemui");
        assertEquals(View.GONE, icon.getVisibility());
        foreground("com.example.game");
        assertEquals(View.VISIBLE, icon.getVisibility());
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // Rotating the shadow display notifies no view, so the configuration change is dispatched
        // by hand.
        icon.dispatchConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void swipeReportsStartMovesCappedAtTheDrawerWidthAndEnd() throws InterruptedException {
        // The cap: a 400 px drag is reported as 300.
        AssistantBaseView.marginOffset = 300;
        List<String> calls = new ArrayList<>();
        icon.setOnSwipeToLeftListener(new BaseFloatingIconView.SwipeListener() {
            public void onSwipeStart() { calls.add("start"); }
            public void onSwipeMove(float offset) { calls.add("move " + offset); }
            public void onSwipeEnd(float offset, float ratio, float speed, boolean fast) {
                // Speed is reduced to a yes or no because the sleep makes it depend on wall-clock
                // time.
                calls.add("end " + offset + " " + ratio + " " + (speed <= 0.75f) + " " + fast);
            }
        });
        // Down at x 400, then moves to 390, 250 and 0, then up at 250. The 10 px step adds no move
        // call. 250 gives 400 - 250 = 150, and 0 gives 400, capped at 300. The up at 250 ends at
        // 150, a ratio of 150 / 300 = 0.5.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 50, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 390, 50, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 50, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 50, 0));
        Thread.sleep(200); // a slow swipe: at most 150 px in 200 ms
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 50, 0));
        assertEquals(List.of("start", "move 150.0", "move 300.0", "end 150.0 0.5 true false"), calls);
    }
}
