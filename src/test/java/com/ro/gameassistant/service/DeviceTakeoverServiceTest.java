package com.ro.gameassistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;

import com.ro.gameassistant.ParcelKeyCharacterMap;
import com.ro.gameassistant.TestGameAssistantApp;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.base.type.KeyType;

import gamepad.service.GamepadServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The gamepad takeover as the app starts it. The test plays the system: it adds input devices
 * and calls the service's device listener; configs are applied through the app's own manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelKeyCharacterMap.class)
public class DeviceTakeoverServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GamepadServiceManager manager = GamepadServiceManager.getInstance();

    private void addDevice(int id, String name, int sources) {
        InputDevice device = new InputDevice.Builder().setId(id).setName(name).setDescriptor(name).setSources(sources)
                .setKeyCharacterMap(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(device);
    }

    private ServiceController<DeviceTakeoverService> startService() {
        Intent started = shadowOf(app).getNextStartedService();
        while (!DeviceTakeoverService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(DeviceTakeoverService.class, started).create();
    }

    private void apply(GamepadConfig config) {
        manager.setCurrentConfig(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> takenOver() {
        return manager.getConnectedDevices().stream().map(InputDevice::getName).collect(Collectors.toList());
    }

    private static GamepadConfig keyConfig(int type) {
        GamepadConfig config = new GamepadConfig();
        config.id = "keys";
        config.keyConfigs.add(new KeyConfig("A", type));
        return config;
    }

    @Test
    public void takesTheGamepadOverWhileTheConfigMapsKeysToTouch() {
        ServiceController<DeviceTakeoverService> controller = startService();
        apply(keyConfig(KeyType.ST_GAMEPAD_BUTTON_STANDARD));
        addDevice(5, "Pad", InputDevice.SOURCE_GAMEPAD);
        controller.get().onInputDeviceAdded(5);
        assertEquals("Pad connected", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), takenOver());

        apply(keyConfig(KeyType.ST_TOUCHSCREEN_CLICK_STANDARD));
        assertEquals(List.of("Pad"), takenOver());
        shadowOf(app.getSystemService(InputManager.class)).removeInputDevice(5);
        controller.get().onInputDeviceRemoved(5);
        assertEquals("Pad disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), takenOver());

        addDevice(5, "Pad", InputDevice.SOURCE_GAMEPAD);
        controller.get().onInputDeviceAdded(5);
        assertEquals(List.of("Pad"), takenOver());
        controller.destroy();
        assertEquals(List.of(), takenOver());
    }

    @Test
    public void takesTheFirstEligibleGamepadForATouchJoystick() {
        ((TestGameAssistantApp) app).server.allowedNames.add("Excluded");
        addDevice(3, "Keyboard", InputDevice.SOURCE_KEYBOARD);
        addDevice(4, "Excluded", InputDevice.SOURCE_GAMEPAD);
        addDevice(9, "Pad C", InputDevice.SOURCE_GAMEPAD);
        addDevice(7, "Pad B", InputDevice.SOURCE_GAMEPAD);
        startService();
        GamepadConfig config = new GamepadConfig();
        JoystickConfig stick = new JoystickConfig();
        stick.type = JoystickType.ST_TOUCHSCREEN_JOYSTICK;
        config.joystickConfigs.add(stick);

        apply(config);
        assertEquals(List.of("Pad B"), takenOver());
        stick.type = JoystickType.ST_GAMEPAD_LEFT_JOYSTICK;
        apply(config);
        assertTrue(takenOver().isEmpty());
    }
}
