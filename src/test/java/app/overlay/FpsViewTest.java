/*
 * Checks the FPS overlay, a singleton attached to the Robolectric window manager in landscape over
 * a game with its setting on. Tests read its text and its private counter task, toggle the
 * setting, and change the foreground package and the rotation. They also drag it, checking that
 * the new position is written to the settings and read back into fresh layout params.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.settings.AppSettings;
import monitor.SurfaceFpsTask;

/** The FPS overlay as the floating service adds it to the window manager. */
@RunWith(RobolectricTestRunner.class)
public class FpsViewTest {
    private Context app;
    private WindowManager wm;
    private FpsView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wm = app.getSystemService(WindowManager.class);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Clears the singleton so getInstance builds a view for this test alone, not one left
        // attached by an earlier test.
        ReflectionHelpers.setStaticField(FpsView.class, "instance", null);
        foreground("com.example.game");
        AppSettings.showFloatingFps.setValue(true);
        view = FpsView.getInstance(app);
        wm.addView(view, view.getFloatingLayoutParams());
        // idle() runs only what is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void foreground(String packageName) {
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", packageName);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCountersReadingsWhileShown() {
        assertEquals(View.VISIBLE, view.getVisibility());
        // Before any reading the text is FPS:0.0; 59.94 shows one decimal as 59.9, while 120.4
        // shows none.
        assertEquals("FPS:0.0", view.getText().toString());
        // Private field read by reflection: the counter must run only while the overlay is shown.
        SurfaceFpsTask counter = ReflectionHelpers.getField(view, "fpsCounter");
        assertTrue(counter.isRunning());
        view.setFps(59.94f);
        assertEquals("FPS:59.9", view.getText().toString());
        view.setFps(120.4f);
        assertEquals("FPS:120", view.getText().toString());

        AppSettings.showFloatingFps.setValue(false);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(!counter.isRunning());
    }

    @Test
    public void hidesInPortraitAndOverThisApp() {
        foreground(app.getPackageName());
        assertEquals(View.GONE, view.getVisibility());
        foreground("com.example.game");
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // The shadow display's rotation reaches the view only through this dispatched
        // configuration change.
        view.dispatchConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void dragMovesTheWindowAndKeepsThePosition() {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        // The move is 300 px right and 200 px down from the down point at (10, 5), so x becomes
        // 300; y is only checked against the stored setting.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 310, 205, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(300, params.x);
        assertEquals(300, AppSettings.fpsPositionX.getValue());
        assertEquals(params.y, AppSettings.fpsPositionY.getValue());

        wm.removeView(view);
        // Whether getInstance answers the same view or a new one, its params must start at the
        // stored position.
        WindowManager.LayoutParams restored = FpsView.getInstance(app).getFloatingLayoutParams();
        assertEquals(300, restored.x);
        assertEquals(params.y, restored.y);
    }
}
