/*
 * Connects one physical gamepad to the gamepad service only when the active config needs it.
 * Input-device add and remove events and a current-config-changed broadcast each trigger
 * selectConnectedDevice. That method first disconnects every device, then checks the config for
 * key types 4, 5 or 6 or joystick type 5, and if any is present connects the lowest-id eligible
 * device. The devices map exists so removal events can still name a device that the system no
 * longer returns.
 */
package com.ro.gameassistant.service;

import app.system.GamepadFilter;
import app.system.ToastUtil;

import gamepad.service.GamepadServiceManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.InputDevice;

import com.ro.gameassistant.R;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.userswitch.ApiLevels;

import util.IntArrays;

public class DeviceTakeoverService extends Service implements InputManager.InputDeviceListener {
    // Key mapping types that require taking over a physical gamepad
    private static final int[] BLOCKED_TYPES = {4, 5, 6};

    private InputManager inputManager;
    /**
     * Cache of devices by id, seeded in onCreate and updated on add and remove events.
     */
    private final SparseArray<InputDevice> devices = new SparseArray<>();
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectConnectedDevice();
        }
    };

    private void refreshDevices() {
        devices.clear();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            devices.put(deviceId, InputDevice.getDevice(deviceId));
        }
    }

    private static boolean isConflictingKey(KeyConfig mapping) {
        return IntArrays.contains(BLOCKED_TYPES, mapping.mainType());
    }

    private static boolean isConflictingJoystick(JoystickConfig mapping) {
        return mapping.mainType() == 5;
    }

    private static boolean hasNoConflicts(GamepadConfig config) {
        // True only when no key mapping and no joystick mapping uses a takeover type; a config
        // with no mappings has no conflicts.
        return config.keyConfigs.stream().noneMatch(DeviceTakeoverService::isConflictingKey)
                && config.joystickConfigs.stream().noneMatch(DeviceTakeoverService::isConflictingJoystick);
    }

    private void selectConnectedDevice() {
        // Disconnect all devices first
        for (InputDevice device : GamepadServiceManager.getInstance().getInputDevices()) {
            GamepadServiceManager.getInstance().removeDevice(device);
        }
        // Nothing to take over when the current config has no conflicting mappings
        if (hasNoConflicts(GamepadServiceManager.getInstance().getConfig())) {
            return;
        }
        // Only devices whose names appear in the gamepad service's list are eligible; if ids 12
        // and 7 both qualify, 7 is connected.
        List<String> allowedNames = Arrays.asList(GamepadServiceManager.getInstance().getDeviceNames());
        int[] deviceIds = InputDevice.getDeviceIds();
        // The device with the lowest id has priority
        Arrays.sort(deviceIds);
        for (int deviceId : deviceIds) {
            InputDevice candidate = InputDevice.getDevice(deviceId);
            if (GamepadFilter.isEligibleGamepad(candidate, allowedNames)) {
                // Connect the first matching device, stop there
                GamepadServiceManager.getInstance().connectDevice(candidate);
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inputManager = (InputManager) Objects.requireNonNull(getSystemService(Context.INPUT_SERVICE));
        // A null handler delivers device callbacks on the calling thread's looper.
        inputManager.registerInputDeviceListener(this, null);
        refreshDevices();
        // From Android 13 the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        registerReceiver(deviceReceiver, new IntentFilter("com.retrostation.action.CURRENT_CONFIG_CHANGED"), ApiLevels.isAndroid13OrLater() ? RECEIVER_NOT_EXPORTED : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inputManager.unregisterInputDeviceListener(this);
        unregisterReceiver(deviceReceiver);
        // Disconnect all connected controllers
        for (InputDevice device : GamepadServiceManager.getInstance().getInputDevices()) {
            GamepadServiceManager.getInstance().removeDevice(device);
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // A device that is already gone by the time of this callback is ignored.
        if (device == null) {
            return;
        }
        devices.put(deviceId, device);
        ToastUtil.show(getString(R.string.device_connected, device.getName()));
        selectConnectedDevice();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Reads the cached device because the system may no longer report a removed id; ids that
        // were never cached are ignored.
        InputDevice device = devices.get(deviceId);
        if (device == null) {
            return;
        }
        devices.remove(deviceId);
        ToastUtil.show(getString(R.string.device_disconnected, device.getName()));
        selectConnectedDevice();
    }

    /**
     * Property changes are ignored; only adds and removes re-run device selection.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
