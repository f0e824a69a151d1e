/*
 * Drives the screen-state receiver by sending real screen on and off broadcasts, then checks the
 * fan's level, mode and enabled flag. Per-app fan values are written straight into the
 * application_config table for com.game.fan, which setUp makes the foreground package by
 * reflection. Global values go into system settings for the current user. RxJava's computation
 * scheduler is swapped for a TestScheduler, so anything the receiver queues there runs only when
 * screen() advances it. The last test rebuilds the database at older schema versions and checks
 * that the upgraded table still holds a custom fan speed.
 */
package com.ro.gameassistant.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.config.ConfigDatabaseHelper;
import app.core.GamepadConfigManager;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import remote.FanService;
import remote.ISettingsController;
import settings.AppSettingKeys;

/**
 * Screen on/off as the system broadcasts it to the receiver the app registers at its start; the
 * fan is the device's fan service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverTest {
    // FanControl keeps the provider it bound first, so every test shares one fan
    private static final FanService service = new FanService();
    /**
     * All tests read and write this one fan object, so setUp resets its fields before each test.
     */
    private final FanService.Fan fan = service.fan;
    private final TestScheduler scheduler = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("SettingsController", ISettingsController.class, service);
        // Every request for the computation scheduler gets this test scheduler; tearDown resets
        // the plugins so later tests get real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Starts each test with the auto flag off; the global-level test checks that screen-on
        // handling turns it on.
        AppSettingKeys.autoFanFlag.setValue(false);
        // Makes com.game.fan the foreground app, the same package whose row appValues writes.
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", "com.game.fan");
        // -1 matches none of the values the tests expect, so a passing assertion shows the
        // receiver wrote that field.
        fan.level = -1;
        fan.mode = -1;
        fan.enabled = false;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * The order matters: the broadcast is sent, idling the main looper runs the receiver, and
     * advancing the scheduler two seconds runs whatever it queued on the computation scheduler.
     */
    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
    }

    /**
     * replace overwrites the whole row keyed by package_name, so a later call drops the earlier
     * values; a null argument is stored as SQL NULL.
     */
    private void appValues(Integer fanMode, Integer performanceMode, Integer customSpeed) {
        ContentValues values = new ContentValues();
        values.put("package_name", "com.game.fan");
        values.put("fan_mode", fanMode);
        values.put("performance_mode", performanceMode);
        values.put("custom_fan_speed", customSpeed);
        try (ConfigDatabaseHelper db = new ConfigDatabaseHelper(app)) {
            db.getWritableDatabase().replace("application_config", null, values);
        }
    }

    private void global(String key, int value) {
        Settings.System.putIntForUser(app.getContentResolver(), key, value, UserHandle.USER_CURRENT);
    }

    @Test
    public void screenOffStopsFanAndScreenOnSetsTheAppsFanLevel() {
        appValues(3, 0, null);
        // Screen off stops the fan at level 0, and screen on restores the app's fan mode 3.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, fan.level);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(3, fan.level);
    }

    @Test
    public void appWithoutFanValuesTakesGlobalLevelAndThenLeavesTheFanAlone() {
        // No app row exists here, so screen on takes the global fan mode, 4.
        global(AppSettingKeys.fanMode.getKey(), 4);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(4, fan.level);
        assertTrue(AppSettingKeys.autoFanFlag.getValue());
        // After the global level was used, screen off leaves the fan at level 4 instead of
        // stopping it.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(4, fan.level);
    }

    @Test
    public void customFanModeSetsSpeedOnlyInPerformanceModeTwo() {
        // Fan mode 6 with performance mode 2 enables the fan and writes the app's custom speed
        // 30000 into fan.mode.
        appValues(6, 2, 30000);
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(fan.enabled);
        assertEquals(30000, fan.mode);

        // Fan mode 6 with performance mode 0 and no speed falls back to the global fan mode, level
        // 2.
        appValues(6, 0, null);
        global(AppSettingKeys.fanMode.getKey(), 2);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(2, fan.level);

        // Once the global performance mode is 2, the speed comes from the fan's own current speed,
        // so 12000 ends up in fan.mode.
        global(AppSettingKeys.performanceMode.getKey(), 2);
        fan.speed = 12000;
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(12000, fan.mode);
    }

    @Test
    public void databasesFromVersion5Or9UpgradeToHoldTheCustomFanSpeed() {
        // Version 5 starts with no table at all and version 9 with a table lacking
        // custom_fan_speed; in both cases the upgraded table must keep the 30000 written
        // afterwards.
        for (int version : new int[] {5, 9}) {
            // The manager's helper opens the file again, and upgrades it, on its next query
            ReflectionHelpers.<ConfigDatabaseHelper>getField(GamepadConfigManager.getInstance(), "storage").close();
            // Removing the file first means the old-version database below starts empty.
            app.deleteDatabase("configs.db");
            try (SQLiteDatabase old = app.openOrCreateDatabase("configs.db", 0, null)) {
                if (version == 9) {
                    old.execSQL("CREATE TABLE application_config (package_name VARCHAR(100) PRIMARY KEY,"
                            + " controller_style INTEGER, triiger_input_mode INTEGER, performance_mode INTEGER, fan_mode INTEGER)");
                }
                // Stamping the old version is what makes the helper run its upgrade when it next
                // opens the file.
                old.setVersion(version);
            }
            appValues(6, 2, 30000);
            // Reset each pass so the assertion reflects this pass's write and not the previous
            // one.
            fan.mode = -1;
            screen(Intent.ACTION_SCREEN_ON);
            assertEquals(30000, fan.mode);
        }
    }
}
