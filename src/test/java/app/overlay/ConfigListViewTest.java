/*
 * Attaches ConfigListView as a floating window over com.game's two stored configs, with config 2
 * applied in GamepadServiceManager. The test then clicks rows and buttons. Each callback is
 * recorded as a string in calls. After each step the test checks that store, the service, toasts,
 * started activities and the rows. Background tasks run inline, and idling the main looper lets
 * posted refreshes redraw the list.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.GamepadConfigManager;
import gamepad.service.GamepadServiceManager;
import settings.AppSettingKeys;

import com.ro.gameassistant.R;
import com.ro.gameassistant.activity.ImportConfigActivity;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.KeyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The config list as the floating service shows it, over the foreground app's stored configs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigListViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final GamepadConfigManager manager = GamepadConfigManager.getInstance();
    private final List<String> calls = new ArrayList<>();
    private ConfigListView view;
    private RecyclerView recycler;

    /**
     * Each config carries one key mapping ("A" to 1025) under com.game.
     */
    private static GamepadConfig config(String id, String title) {
        GamepadConfig config = new GamepadConfig();
        config.id = id;
        config.packageName = "com.game";
        config.addTitleAndDescription("default", title, null);
        config.keyConfigs.add(new KeyConfig("A", 1025));
        return config;
    }

    @Before
    public void attach() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks run at once
        // Sets the service's static foreground package, which the view lists configs for.
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", "com.game");
        manager.saveConfig(config("1", "Race"));
        manager.saveConfig(config("2", "Fly"));
        // Config 2 is the service's current config, so its row starts out marked Applied.
        GamepadServiceManager.getInstance().applyConfig(manager.loadConfig("2"));
        view = new ConfigListView(app);
        view.setCallback(new ConfigListView.Callback() {
            public void onCreateConfig() { calls.add("add tile"); }
            public void onHome() { calls.add("close"); }
            public void onConfigSelected(GamepadConfig config) { calls.add("edit " + config.id); }
        });
        // Adding the view to the window manager attaches it like the floating service would, using
        // the view's own layout params.
        app.getSystemService(WindowManager.class).addView(view, view.getFloatingLayoutParams());
        recycler = view.findViewById(R.id.recycler_view);
        // Runs the posted load and layout so the view holders exist before the tests look them up.
        idle();
    }

    private void idle() {
        // Runs main-looper tasks due within the next 20 ms, including briefly delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, which would
        // throw here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return item(position).findViewById(id);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter's last position is the add tile, not a config, so it is left out of the
        // titles.
        for (int i = 0; i < recycler.getAdapter().getItemCount() - 1; i++) titles.add(text(i, R.id.text_title).getText().toString());
        return titles;
    }

    @Test
    public void listsTheForegroundAppsConfigsAndEditsAppliesExportsAndImports() {
        assertEquals(List.of("Race", "Fly"), titles());
        assertEquals("Apply", text(0, R.id.text_apply).getText().toString());
        assertEquals("Applied", text(1, R.id.text_apply).getText().toString());
        // The applied row's button is disabled, so a config can't be applied twice.
        assertFalse(text(1, R.id.text_apply).isEnabled());

        // Clicking the body of row 0 asks to edit config 1.
        item(0).findViewById(R.id.layout_gamepad_config).performClick();
        // Position 2 is the add tile, which asks for a new config.
        item(2).performClick();
        // Apply on row 0 switches both the service and com.game's active config to config 1.
        text(0, R.id.text_apply).performClick();
        assertEquals("1", GamepadServiceManager.getInstance().getConfig().id);
        assertEquals("1", manager.getConfigForPackage("com.game").id);

        text(0, R.id.text_export).performClick();
        // The export runs inline; idling shows its toast and relabels the button.
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/Download/Mapping/Race.json"));
        assertEquals("Exported", text(0, R.id.text_export).getText().toString());

        view.findViewById(R.id.layout_import).performClick();
        // Import starts ImportConfigActivity, passing the foreground package as package_name.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImportConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.game", started.getStringExtra("package_name"));
        // The clicks give edit, then add, then two close requests over the apply, export and
        // import clicks that follow.
        assertEquals(List.of("edit 1", "add tile", "close", "close"), calls);
    }

    @Test
    public void theAppliedMarkFollowsTheServersConfigAndApplyNeedsTheAdapter() {
        // With key mapping switched off, Apply only shows a toast and leaves the service on config
        // 2.
        AppSettingKeys.keyAdapterEnable.setValue(false);
        text(0, R.id.text_apply).performClick();
        assertEquals("Key mapping is off", ShadowToast.getTextOfLatestToast());
        assertEquals("2", GamepadServiceManager.getInstance().getConfig().id);

        GamepadServiceManager.getInstance().applyConfig(manager.loadConfig("1"));
        // The manager's update event makes the view redraw. The Applied mark then follows the
        // service's config to row 0, and row 1's Apply is enabled again.
        manager.updateConfig(manager.loadConfig("1"));
        idle();
        assertEquals("Applied", text(0, R.id.text_apply).getText().toString());
        assertEquals("Apply", text(1, R.id.text_apply).getText().toString());
        assertTrue(text(1, R.id.text_apply).isEnabled());
    }

    @Test
    public void theListFollowsConfigChangesAndClosesWhenTheForegroundAppChanges() {
        // A config saved while the list is shown appears at the end after the next idle.
        manager.saveConfig(config("3", "Drive"));
        idle();
        assertEquals(List.of("Race", "Fly", "Drive"), titles());

        item(0).findViewById(R.id.button_more).performClick();
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.action_menu).getVisibility());
        // Delete sits in the row's action menu, which button_more opens. The row for Race is then
        // dropped.
        item(0).findViewById(R.id.button_delete).performClick();
        idle();
        assertEquals(List.of("Fly", "Drive"), titles());

        // The foreground-package broadcast is delivered synchronously, and the view asks to close
        // once.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        assertEquals(List.of("close"), calls);
    }
}
