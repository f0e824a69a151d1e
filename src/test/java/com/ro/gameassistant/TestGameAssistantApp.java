package com.ro.gameassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.GamepadConfigManager;
import app.overlay.FpsView;
import gamepad.service.GamepadServiceManager;
import mappingserver.MappingServer;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests and the start command run it (robolectric.properties names it): the device
 * has the mapping server installed, so before the real start runs, the stand-in server is made
 * resolvable and handed to bindService. Robolectric keeps static fields from test to test, so the
 * singletons that the start fills are emptied first.
 */
public class TestGameAssistantApp extends GameAssistantApp {
    public final MappingServer server = new MappingServer();

    @Override
    public void onCreate() {
        // Closes the previous run's database before its singleton is dropped, so no helper stays
        // open across tests.
        GamepadConfigManager last = ReflectionHelpers.getStaticField(GamepadConfigManager.class, "instance");
        if (last != null) ((SQLiteOpenHelper) ReflectionHelpers.getField(last, "storage")).close();
        ReflectionHelpers.setStaticField(GamepadConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FpsView.class, "instance", null);
        // Drops the service held from the previous test, so the start binds anew.
        ReflectionHelpers.setField(GamepadServiceManager.getInstance(), "service", null);
        ComponentName name = new ComponentName("com.ro.mapping", "com.ro.mapping.MappingService");
        Intent intent = new Intent("com.ro.mapping.action.MAPPING_SERVICE").setComponent(name);
        // Declaring the service and its action lets the mapping-service intent resolve, as on a
        // device with the server installed.
        shadowOf(getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(getPackageManager()).addIntentFilterForService(name, new IntentFilter(intent.getAction()));
        ShadowApplication app = shadowOf(this);
        app.setComponentNameAndServiceForBindServiceForIntent(intent, name, server);
        // onServiceConnected runs inside bindService, with no looper idle, so the start sees a
        // connection at once.
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        // Runs last, because the real start binds using everything set above.
        super.onCreate();
    }
}
