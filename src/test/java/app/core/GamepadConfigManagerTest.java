/*
 * Drives the GamepadConfigManager singleton through its public calls: saving, loading, updating
 * and deleting configs, and applying one as a package's active config. A listener records each
 * callback as a string. Callbacks arrive through the main looper, so the looper is idled before
 * events are read. The null package stands for the app itself, which holds the default config.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.sdk.config.EmptyGamepadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamepadConfigManagerTest {
    private final GamepadConfigManager manager = GamepadConfigManager.getInstance();
    private final List<String> events = new ArrayList<>();

    {
        // Runs messages queued before this point, so they fire before the listener is added and
        // can't land in events.
        shadowOf(Looper.getMainLooper()).idle();
        manager.addListener(new GamepadConfigManager.ConfigListener() {
            public void onConfigAdded(GamepadConfig config) { events.add("saved " + config.id); }
            public void onConfigDeleted(GamepadConfig config) { events.add("deleted " + config.id); }
            public void onPackageChanged(String packageName) { events.add("package " + packageName); }
            public void onConfigUpdated(GamepadConfig config) { events.add("updated " + config.id); }
        });
    }

    /**
     * Builds an unsaved config whose title is stored under the "default" key with no description.
     */
    private static GamepadConfig config(String id, String packageName, String title) {
        GamepadConfig config = new GamepadConfig();
        config.id = id;
        config.packageName = packageName;
        config.addTitleAndDescription("default", title, null);
        return config;
    }

    private List<String> dispatched() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void storesListsActivatesUpdatesAndDeletesConfigsPerPackage() {
        manager.saveConfig(config("1", "com.game", "Race"));
        manager.saveConfig(config("2", "com.game", "Fly"));
        // Applying config 2 to com.game fires the "package com.game" event, which falls between
        // the saves and the update.
        manager.applyConfig("com.game", manager.loadConfig("2"));
        assertEquals("Fly", manager.getConfigForPackage("com.game").title());
        // The list keeps save order: Race (id 1), then Fly (id 2).
        assertEquals(List.of("Race", "Fly"), manager.getConfigList("com.game").stream().map(GamepadConfig::title).toList());

        GamepadConfig edited = manager.loadConfig("1");
        edited.addTitleAndDescription("default", "Drive", null);
        // The edited copy comes from loadConfig, and updating it fires "updated 1".
        manager.updateConfig(edited);
        assertEquals("Drive", manager.loadConfig("1").title());

        manager.deleteConfig(edited);
        assertNull(manager.loadConfig("1"));
        // After config 1 is deleted, only Fly is left for the package.
        assertEquals(1, manager.countConfigs("com.game"));
        assertEquals(List.of("saved 1", "saved 2", "package com.game", "updated 1", "deleted 1"), dispatched());
    }

    @Test
    public void theDefaultConfigIsStoredOnceAndActiveForTheAppItself() {
        // A fresh manager holds an EmptyGamepadConfig as its default, and that default is what the
        // null package resolves to.
        assertTrue(manager.getDefaultConfig() instanceof EmptyGamepadConfig);
        assertEquals(manager.getDefaultConfig().id, manager.getConfigForPackage(null).id);
        // A package with nothing applied has no active config.
        assertNull(manager.getConfigForPackage("com.game"));

        // a later start finds the stored default and stores no other
        new GamepadConfigManager(RuntimeEnvironment.getApplication());
        // The null package still lists one config, so the second construction reused the stored
        // default and added none.
        assertEquals(1, manager.getConfigList(null).size());
    }

    @Test
    public void aConfigOfAnotherPackageBecomesTheAppsOwnAndLeavesThePackageWithout() {
        manager.saveConfig(config("1", "com.game", "Race"));
        manager.applyConfig("com.game", manager.loadConfig("1"));
        // Clears the setup's events so only the following ones are checked.
        dispatched().clear();

        // The applied config's packageName is com.other. com.game loses its active config, and the
        // expected events show that package changing first, then the null package.
        manager.applyConfig("com.game", config("9", "com.other", "Other"));
        assertNull(manager.getConfigForPackage("com.game"));
        manager.saveConfig(config("9", "com.other", "Other"));
        // Once config 9 is saved, the app's own active config resolves to it.
        assertEquals("9", manager.getConfigForPackage(null).id);
        assertEquals(List.of("package com.game", "package null", "saved 9"), dispatched());
    }
}
