package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import gamepad.service.GamepadServiceManager;

import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status overlay as the floating service shows it over the game. */
@RunWith(RobolectricTestRunner.class)
public class GamepadOverlayLayoutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = app.getSystemService(WindowManager.class);

    private static GamepadConfig config(boolean hidden) {
        GamepadConfig config = new GamepadConfig();
        config.id = "c" + hidden;
        KeyConfig a = new KeyConfig("A", 1025);
        KeyConfig b = new KeyConfig("B", 1025);
        b.hideFromUi = true;
        a.hideFromUi = hidden;
        config.keyConfigs.add(a);
        config.keyConfigs.add(b);
        JoystickConfig stick = new JoystickConfig();
        stick.name = "LEFT_JOYSTICK";
        stick.hideFromUi = true;
        config.joystickConfigs.add(stick);
        return config;
    }

    private GamepadOverlayLayout attach(int rotation) {
        shadowOf(windowManager.getDefaultDisplay()).setRotation(rotation);
        GamepadOverlayLayout view = new GamepadOverlayLayout(app);
        windowManager.addView(view, view.getFloatingLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void showsTheCurrentConfigsVisibleButtonsFollowsConfigChangesAndPaneVisibility() {
        GamepadServiceManager.getInstance().setCurrentConfig(config(false));
        GamepadOverlayLayout view = attach(Surface.ROTATION_90);
        assertEquals(1, view.getChildCount());
        assertEquals(View.VISIBLE, view.getVisibility());

        ForegroundAppMonitorV4Service.ContentChangeDispatcher.getInstance().dispatchContentChange(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        ForegroundAppMonitorV4Service.ContentChangeDispatcher.getInstance().dispatchContentChange(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());

        app.sendBroadcast(new Intent("com.retrostation.action.CURRENT_CONFIG_CHANGED").putExtra("config", config(true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ctrue", view.getConfig().id);
        assertEquals(0, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void staysHiddenOutOfLandscape() {
        GamepadServiceManager.getInstance().setCurrentConfig(config(false));
        GamepadOverlayLayout view = attach(Surface.ROTATION_0);
        assertEquals(1, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
    }
}
