/*
 * Checks which gamepad config the per-app config service applies as the foreground package,
 * settings and attached overlay windows change. The service is built from the start intent the
 * Application queued. Foreground changes are announced by a local broadcast after the monitor's
 * static current package is set, and applied() reads the id the gamepad service manager now holds.
 * Configs are stored and applied through the same manager singleton the service reads. The display
 * test swaps in a proxy window manager that records forced-size calls.
 */
package com.ro.gameassistant.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ro.mapping.base.config.GamepadConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.core.GamepadConfigManager;
import gamepad.service.GamepadServiceManager;
import settings.AppSettingKeys;

/** The per-app config service as the Application starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GamepadConfigManager configs = GamepadConfigManager.getInstance();
    private ServiceController<AppConfigService> controller;

    @Before
    public void start() {
        // The Application queues several service starts; the loop skips them until it reaches the
        // one for this service.
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(AppConfigService.class.getName()));
        controller = Robolectric.buildService(AppConfigService.class, started).create();
    }

    @After
    public void stop() {
        // Each test builds a new service in @Before, so the previous one is destroyed here.
        controller.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saving and then applying ties the config to its package; a null package makes it the
     * all-apps config, as the first test shows.
     */
    private GamepadConfig stored(String id, String packageName) {
        GamepadConfig config = new GamepadConfig();
        config.id = id;
        config.packageName = packageName;
        configs.saveConfig(config);
        configs.applyConfig(packageName, config);
        return config;
    }

    /**
     * The broadcast carries no package extra, so the static current package must be set before it
     * is sent.
     */
    private String foreground(String packageName) {
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", packageName);
        send(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        return applied();
    }

    private void send(Intent intent) {
        // LocalBroadcastManager delivers through a main-looper handler, so idling runs the
        // service's receiver before the caller reads the result.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    private static String applied() {
        return GamepadServiceManager.getInstance().getConfig().id;
    }

    @Test
    public void theForegroundAppsConfigElseTheAllAppsOneElseTheDefaultIsApplied() {
        stored("race", "com.game.race");
        String defaultId = configs.getDefaultConfig().id;
        // Trace: the race app gets "race" and an app with nothing stored gets the default; once an
        // all-apps config exists, the other app gets "all" while the race app keeps its own.
        assertEquals("race", foreground("com.game.race"));
        assertEquals(defaultId, foreground("com.game.other"));
        stored("all", null);
        assertEquals("all", foreground("com.game.other"));
        assertEquals("race", foreground("com.game.race"));
    }

    @Test
    public void keyMappingOffOrAnEditorWindowGiveTheDefaultAndMouseModeLeavesTheConfig() {
        stored("race", "com.game.race");
        String defaultId = configs.getDefaultConfig().id;
        assertEquals("race", foreground("com.game.race"));
        AppSettingKeys.keyAdapterEnable.setValue(false);
        // The setting change only reaches the service once the looper is idled; off applies the
        // default and on brings "race" back.
        idle();
        assertEquals(defaultId, applied());
        AppSettingKeys.keyAdapterEnable.setValue(true);
        idle();
        assertEquals("race", applied());

        // An attached NameInputView applies the default, and a list holding only FloatingIconView
        // restores the app's config.
        send(new Intent("com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED")
                .putStringArrayListExtra("attached_views", new ArrayList<>(List.of("NameInputView"))));
        assertEquals(defaultId, applied());
        send(new Intent("com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED")
                .putStringArrayListExtra("attached_views", new ArrayList<>(List.of("FloatingIconView"))));
        assertEquals("race", applied());

        // With mouse mode on, switching to an app that has no config keeps "race" instead of
        // applying the default.
        AppSettingKeys.globalGamepadToMouseMode.setValue(true);
        assertEquals("race", foreground("com.game.other"));
    }

    @Test
    public void steamLinkGetsItsResolutionAndOtherAppsTheDisplaysOwn() {
        List<String> calls = new ArrayList<>();
        Point forced = new Point(1920, 1080);
        // The proxy answers four methods: the initial size is always 1920x1080, the base size is
        // whatever was last forced, a set records "set WxH" and a clear resets to 1920x1080 and
        // records "clear"; every call returns null.
        IWindowManager wm = (IWindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWindowManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getInitialDisplaySize": ((Point) args[1]).set(1920, 1080); break;
                        case "getBaseDisplaySize": ((Point) args[1]).set(forced.x, forced.y); break;
                        case "setForcedDisplaySize": forced.set((int) args[1], (int) args[2]); calls.add("set " + args[1] + "x" + args[2]); break;
                        case "clearForcedDisplaySize": forced.set(1920, 1080); calls.add("clear"); break;
                    }
                    return null;
                });
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", wm);
        try {
            // Four switches give exactly one set and one clear in the expected list, so a second
            // Steam Link switch and a second other app add no calls.
            foreground("com.valvesoftware.steamlink");
            foreground("com.valvesoftware.steamlink");
            foreground("com.game.other");
            foreground("com.game.race");
        } finally {
            // Robolectric keeps this static from test to test.
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", null);
        }
        assertEquals(List.of("set 1080x1920", "clear"), calls);
    }
}
