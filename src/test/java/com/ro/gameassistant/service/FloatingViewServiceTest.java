/*
 * Drives the floating view service the Application starts, from its home windows through the
 * edge-swipe drawer to the config editor with its picker, name input and save flows. Each change
 * in attached windows is announced by a local broadcast carrying a list of view class names; the
 * test records every list, and last() returns the newest, so most assertions compare window sets.
 * Setup runs async tasks inline, rotates the display and sets the foreground package before
 * building the service, then idles so the home windows attach. Views are found by exact class in
 * the service's views list. Time moves with idleFor so animations and delayed steps finish before
 * the checks.
 */
package com.ro.gameassistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.UserSwitchObserver;
import com.ro.gameassistant.R;
import com.ro.gameassistant.activity.CaptureActivity;
import com.ro.gameassistant.activity.GamepadTestActivity;
import com.ro.gameassistant.activity.GuideActivity;
import com.ro.gameassistant.view.AppDrawerView;
import com.ro.gameassistant.view.AssistantBaseView;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.KeyType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.GamepadConfigManager;
import app.floating.FloatingLayoutProvider;
import app.overlay.ConfigListView;
import app.overlay.ConfigPickerView;
import app.overlay.FloatingIconView;
import app.overlay.KeyMappingView;
import app.overlay.NameInputView;
import app.res.ResId;
import app.userswitch.UserSwitchManager;
import gamepad.service.GamepadServiceManager;
import settings.AppSettingKeys;
import taskmonitor.CleanProcessTask;

/** The floating service as the Application starts it: home windows, edge swipe, drawer actions, editor flows. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per broadcast, in the order received, each being that broadcast's attached_views
     * list.
     */
    private final List<List<String>> attached = new ArrayList<>();
    private ServiceController<FloatingViewService> controller;
    private FloatingViewService service;
    /**
     * Registered before the service is created, so the first home-window broadcast is captured
     * too.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            attached.add(intent.getStringArrayListExtra("attached_views"));
        }
    };

    @Before
    public void start() {
        // Running each task on the calling thread means background work has finished before the
        // next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks run at once
        ReflectionHelpers.setField(CleanProcessTask.MemoryInfoHelper.getInstance(), "totalMem", 8_000_000_000L);
        // The display is rotated before the service creates its windows.
        shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Set before the service starts, so it sees this package from its first step.
        foreground("com.imangi.templerun2");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED"));
        // The Application queues several service starts; the loop skips them until it reaches the
        // floating service.
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(FloatingViewService.class.getName()));
        controller = Robolectric.buildService(FloatingViewService.class, started).create();
        service = controller.get();
        // 600 ms of main-looper time lets the home windows attach before any test runs.
        idle(600);
    }

    @After
    public void stop() {
        controller.destroy();
        // The receiver belongs to this test instance while LocalBroadcastManager is shared
        // app-wide, so it is unregistered here.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void foreground(String packageName) {
        ReflectionHelpers.setStaticField(ForegroundAppMonitorV4Service.class, "currentPackage", packageName);
    }

    /**
     * Matches the exact class only, so subclasses don't count; returns null when no view of that
     * class is present.
     */
    private <T> T view(Class<T> cls) {
        for (FloatingLayoutProvider view : service.views) if (view.getClass() == cls) return cls.cast(view);
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException if no broadcast has arrived yet.
     */
    private List<String> last() {
        return attached.get(attached.size() - 1);
    }

    /**
     * All events share time 0 and y 50, so only the x position and the action change.
     */
    private void touch(View v, int action, int x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    /**
     * A 10-pixel move starts the drag, then a jump from 390 to 100 with no elapsed time makes it a
     * fast swipe; 1 s of idling lets the drawer finish opening.
     */
    private AppDrawerView openDrawer() {
        FloatingIconView icon = view(FloatingIconView.class);
        touch(icon, MotionEvent.ACTION_DOWN, 400);
        touch(icon, MotionEvent.ACTION_MOVE, 390);
        touch(icon, MotionEvent.ACTION_MOVE, 100);
        touch(icon, MotionEvent.ACTION_UP, 100);
        idle(1000);
        return view(AppDrawerView.class);
    }

    /**
     * Opens the drawer afresh each time, since each action leaves the drawer before the next one.
     */
    private void drawerAction(int id) {
        openDrawer().findViewById(id).performClick();
        idle(1000);
    }

    @Test
    public void homeWindowsAttachAndAUserSwitchTakesThemOff() throws Exception {
        List<String> home = List.of("FloatingIconView", "GamepadOverlayLayout", "FpsView");
        assertEquals(home, last());
        assertNotNull(view(FloatingIconView.class).getParent());
        // The observer is taken from UserSwitchManager and called as the system would; a switch to
        // user 10 takes every window off.
        UserSwitchObserver observer = ReflectionHelpers.getField(UserSwitchManager.getInstance(), "userSwitchObserver");
        observer.onUserSwitching(10, null);
        idle(10);
        assertEquals(List.of(), last());
        // Overlay permission is granted before the switch completes so the home windows can attach
        // again.
        ShadowSettings.setCanDrawOverlays(true);
        observer.onUserSwitchComplete(10);
        idle(10);
        assertEquals(home, last());
    }

    @Test
    public void aFastSwipeOpensTheDrawerAndClosingItGoesHomeAndReappliesTheAppsConfig() {
        AppDrawerView drawer = openDrawer();
        assertEquals(List.of("AppDrawerView"), last());
        assertEquals(View.VISIBLE, drawer.getLlAppDrawer().getVisibility());
        // Fully open means translation 0, and the icon is hidden at alpha 0 while the drawer
        // shows.
        assertEquals(0f, drawer.getLlAppDrawer().getTranslationX(), 0f);
        assertEquals(0f, view(FloatingIconView.class).getAlpha(), 0f);
        // A config is stored and applied for the foreground app while the drawer is open; closing
        // must apply it again.
        GamepadConfig race = new GamepadConfig();
        race.id = "race";
        race.packageName = "com.imangi.templerun2";
        GamepadConfigManager.getInstance().saveConfig(race);
        GamepadConfigManager.getInstance().applyConfig(race.packageName, race);
        drawer.hide();
        idle(1000);
        assertEquals("race", GamepadServiceManager.getInstance().getConfig().id); // re-applied on closing
        assertEquals(List.of("FloatingIconView", "GamepadOverlayLayout", "FpsView"), last());
        assertEquals(View.INVISIBLE, drawer.getLlAppDrawer().getVisibility());
    }

    @Test
    public void aSlowShortSwipeSettlesBackAndAHalfOrFastOneOpens() {
        // With marginOffset 300, a 100-pixel move leaves the drawer at 300 - 100 = 200.
        AssistantBaseView.marginOffset = 300;
        service.onSwipeStart();
        service.onSwipeMove(100);
        assertEquals(200f, view(AppDrawerView.class).getLlAppDrawer().getTranslationX(), 0f);
        // At the same distance of 100, the call with 0.5f and false settles back home, while the
        // call with 3f and true opens the drawer.
        service.onSwipeEnd(100, 0.33f, 0.5f, false);
        idle(1000);
        assertEquals(List.of("FloatingIconView", "GamepadOverlayLayout", "FpsView"), last());
        service.onSwipeStart();
        service.onSwipeEnd(100, 0.33f, 3f, true);
        idle(1000);
        assertEquals(List.of("AppDrawerView"), last());
    }

    @Test
    public void drawerActionsStartTheirScreens() {
        // Each drawer action starts its own screen; the screenshot action only returns to the home
        // windows.
        drawerAction(R.id.llGamepadTest);
        assertEquals(GamepadTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        drawerAction(R.id.imgVideoRecord);
        assertEquals(CaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        drawerAction(R.id.llGuide);
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        drawerAction(R.id.imgScreenshot);
        assertEquals(List.of("FloatingIconView", "GamepadOverlayLayout", "FpsView"), last());
    }

    @Test
    public void editingNeedsKeyMappingAndOpensTheCurrentConfigOverAScreenshot() {
        // With key mapping off, the edit action only shows a toast.
        AppSettingKeys.keyAdapterEnable.setValue(false);
        drawerAction(R.id.llGamepad);
        assertEquals("Key mapping is off", ShadowToast.getTextOfLatestToast());
        AppSettingKeys.keyAdapterEnable.setValue(true);
        GamepadConfig current = new GamepadConfig();
        current.id = "current";
        current.packageName = "com.imangi.templerun2";
        // Applied through the gamepad service directly and never stored; the editor must open this
        // applied config.
        GamepadServiceManager.getInstance().applyConfig(current);
        drawerAction(R.id.llGamepad);
        assertEquals(List.of("KeyMappingView"), last());
        KeyMappingView editor = view(KeyMappingView.class);
        assertEquals(current.id, editor.getGamepadConfig().id);

        // a scheme picked while the editor holds the foreground app's config replaces it
        drawerAction(R.id.llAdapterScheme);
        assertEquals(List.of("ConfigPickerView"), last());
        ListView list = view(ConfigPickerView.class).findViewById(R.id.list_configs);
        // The picker lists two entries; clicking position 1 loads the one titled "Swipe with the
        // stick" into the editor as a copy whose id does not start with "preset".
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle(10);
        assertEquals(List.of("KeyMappingView"), last());
        assertEquals("Swipe with the stick", editor.getGamepadConfig().title());
        assertFalse(editor.getGamepadConfig().id.startsWith("preset"));
    }

    @Test
    public void aNewConfigIsTitledAfterTheAppRenamedSavedAndApplied() {
        AppSettingKeys.keyAdapterEnable.setValue(true);
        // Confirming exit shows the config list, from which a new config is created.
        service.onExitConfirmed();
        idle(10);
        assertEquals(List.of("ConfigListView"), last());
        service.onCreateConfig();
        // The new config takes its title from the foreground package plus " config"; 300 ms lets
        // the editor attach.
        idle(300);
        KeyMappingView editor = view(KeyMappingView.class);
        GamepadConfig config = editor.getGamepadConfig();
        assertEquals("com.imangi.templerun2 config", config.title());
        // The edit button swaps the editor for the name input, and confirming returns to the
        // editor.
        editor.findViewById(ResId.ivEdit).performClick();
        idle(10);
        assertEquals(List.of("NameInputView"), last());
        NameInputView input = view(NameInputView.class);
        ((EditText) input.findViewById(R.id.edit)).setText("Runner");
        input.findViewById(R.id.confirm).performClick();
        idle(10);
        assertEquals(List.of("KeyMappingView"), last());

        // saved from the editor under the new title: an empty new config is not stored; one with a
        // key is, and is applied for the foreground app
        editor.findViewById(ResId.ivSave).performClick();
        // loadConfig returns null here, so the empty new config was not stored.
        assertNull(GamepadConfigManager.getInstance().loadConfig(config.id));
        config.keyConfigs.add(new KeyConfig("A", KeyType.ST_TOUCHSCREEN_CLICK_STANDARD));
        editor.findViewById(ResId.ivSave).performClick();
        assertEquals("Runner", GamepadConfigManager.getInstance().loadConfig(config.id).title());
        // The saved config is applied for the foreground app at once, and after idling the home
        // windows are back.
        assertEquals(config.id, GamepadServiceManager.getInstance().getConfig().id);
        idle(10);
        assertEquals(List.of("FloatingIconView", "GamepadOverlayLayout", "FpsView"), last());
    }

    @Test
    public void savingUpdatesAStoredConfigAndInMouseModeOnlyStores() {
        GamepadConfig config = new GamepadConfig();
        config.id = "stored";
        config.packageName = "com.imangi.templerun2";
        config.keyConfigs.add(new KeyConfig("A", KeyType.ST_TOUCHSCREEN_CLICK_STANDARD));
        GamepadConfigManager.getInstance().saveConfig(config);
        // In mouse mode a save stores the config but does not apply it.
        AppSettingKeys.globalGamepadToMouseMode.setValue(true);
        config.keyConfigs.clear(); // an update is stored even when empty
        service.onSaveConfig(config);
        assertTrue(GamepadConfigManager.getInstance().loadConfig("stored").keyConfigs.isEmpty());
        assertEquals("Gamepad-to-mouse mode is on: the config was saved but not applied", ShadowToast.getTextOfLatestToast());
        GamepadConfig applied = GamepadServiceManager.getInstance().getConfig();
        // Passes when nothing is applied at all or when the applied config is a different one.
        assertFalse(applied != null && "stored".equals(applied.id));
    }
}
