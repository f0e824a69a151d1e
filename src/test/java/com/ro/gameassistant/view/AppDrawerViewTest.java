/*
 * Builds the game drawer view, adds it to the window manager with its floating layout params, and
 * checks its gauges, toggles and recording indicator. setUp makes background tasks run inline and
 * fixes the total memory. It then advances the main looper so that the drawer's delayed
 * registrations and first gauge readings are done before any test starts. Each click or broadcast
 * is followed by advancing the main looper before its outcome is checked. The quick-close test
 * builds a second drawer to show that nothing is registered when the view is removed before the
 * delay passes.
 */
package com.ro.gameassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ro.gameassistant.R;
import com.skydoves.progressview.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.settings.AppSettings;
import settings.AppSettingKeys;
import taskmonitor.CleanProcessTask;

/** The drawer's controls and gauges, attached as a window. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerViewTest {
    private Application app;
    private AppDrawerView drawer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks run at once
        // the device's RAM size: the host's kernel answers /proc/meminfo, Robolectric no total
        ReflectionHelpers.setField(CleanProcessTask.MemoryInfoHelper.getInstance(), "totalMem", 8_000_000_000L);
        drawer = new AppDrawerView(app);
        // Adding the drawer as a window attaches the view the way the running app does.
        app.getSystemService(WindowManager.class).addView(drawer, drawer.getFloatingLayoutParams());
        idle(2500); // listeners registered at 400 ms, the gauges' tasks have run twice
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        drawer.findViewById(id).performClick();
        // Each click gets half a second of main-looper time before its effects are checked.
        idle(500);
    }

    @Test
    public void gaugesShowTheMonitorTasksReadings() {
        // Already filled from the readings made during setUp, before any setter is called here.
        assertTrue(((TextView) drawer.findViewById(R.id.tvVolumePercent)).getText().toString().matches("\\d+%"));
        drawer.setPercent(25);
        assertEquals("25%", ((TextView) drawer.findViewById(R.id.tvBrightnessPercent)).getText().toString());
        drawer.setMemory(30, 120); // 30 of 120 available: 75 % used
        assertEquals("75%", ((TextView) drawer.findViewById(R.id.tvVolumePercent)).getText().toString());
        drawer.setFps(59.6f);
        // 59.6 is rounded to the nearest whole number, so the text shows 60.
        assertEquals("60 FPS", ((TextView) drawer.findViewById(R.id.tvBrightness)).getText().toString());
        drawer.setCpuTemp(41.2f);
        assertEquals("41.2 °C", ((TextView) drawer.findViewById(R.id.tvVolume)).getText().toString());
        // The temperature also sets this progress bar to the same value, 41.2.
        assertEquals(41.2f, ((ProgressView) drawer.findViewById(R.id.progressViewVolume)).getProgress(), 0.01f);
    }

    /** The system's do-not-disturb mode, as the drawer sets and reads it. */
    @Implements(NotificationManager.class)
    public static class ZenNotificationManager extends ShadowNotificationManager {
        /**
         * Last mode passed to setZenMode; getZenMode returns it, so the drawer reads back what it
         * wrote.
         */
        private int zenMode;

        @Implementation
        protected void setZenMode(int mode, Uri conditionId, String reason) { zenMode = mode; }

        @Implementation
        protected int getZenMode() { return zenMode; }
    }

    @Test
    @Config(shadows = ZenNotificationManager.class)
    public void togglesCleanAndStreamlabs() {
        AppSettings.showFloatingFps.setValue(false);
        // This control switches the FPS overlay setting, which the line above turned off.
        click(R.id.vZenModeToggle);
        assertTrue(AppSettings.showFloatingFps.getValue());
        assertEquals("FPS overlay on", ShadowToast.getTextOfLatestToast());
        // With the shadow from the Config above, the mode the drawer sets is the one it reads
        // back.
        click(R.id.imgZenMode);
        assertEquals("Do not disturb on", ShadowToast.getTextOfLatestToast());

        View keyMapping = drawer.findViewById(R.id.imgSettingToggle);
        // Selected at start, while key mapping is on; the first click turns the setting off.
        assertTrue(keyMapping.isSelected());
        click(R.id.imgSettingToggle);
        assertFalse(AppSettingKeys.keyAdapterEnable.getValue());
        assertEquals("Key mapping off", ShadowToast.getTextOfLatestToast());
        AppSettingKeys.globalGamepadToMouseMode.setValue(true); // refused while the mouse mode is on
        // This click would turn key mapping back on, but while the mouse mode is on it is refused
        // with its own toast and the setting stays false.
        click(R.id.imgSettingToggle);
        assertFalse(AppSettingKeys.keyAdapterEnable.getValue());
        assertEquals("Gamepad-to-mouse mode is on", ShadowToast.getTextOfLatestToast());

        click(R.id.imgSpeedTest);
        // Because of the inline executor, the cleaning task has finished by the time the toast
        // with the number of closed apps and the freed memory is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d+ apps closed, .+ free"));

        click(R.id.imgStreamlabs); // not installed: its market page
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.streamlabs", market.getDataString());
    }

    @Test
    public void recordButtonFollowsTheRecordingState() {
        View record = drawer.findViewById(R.id.imgVideoRecord);
        assertFalse(record.isSelected());
        // The status extra is the string on or off; idle(10) lets the registered receiver run.
        app.sendBroadcast(new Intent("com.retrostation.gameassistant.RECORD_STATUS").putExtra("status", "on"));
        idle(10);
        assertTrue(record.isSelected());
        app.sendBroadcast(new Intent("com.retrostation.gameassistant.RECORD_STATUS").putExtra("status", "off"));
        idle(10);
        assertFalse(record.isSelected());
    }

    @Test
    public void aDrawerClosedWithin400MsRegistersNothing() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        AppDrawerView quick = new AppDrawerView(app);
        windowManager.addView(quick, quick.getFloatingLayoutParams());
        windowManager.removeView(quick); // detached in the frame that attaches it
        // 500 ms passes the 400 ms point at which the drawer's listeners would otherwise be
        // registered.
        idle(500);
        app.sendBroadcast(new Intent("com.retrostation.gameassistant.RECORD_STATUS").putExtra("status", "on"));
        idle(10);
        // Nothing received the broadcast, so the button stays unselected.
        assertFalse(quick.findViewById(R.id.imgVideoRecord).isSelected());
    }
}
