/*
 * Runs once when the process starts. It sets up the shared helpers, connects to the gamepad
 * service and starts four background services. It then registers the screen-state receiver and
 * initialises the network client with the device id, the default locale's language and an error
 * listener.
 */
package com.ro.gameassistant;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.ro.gameassistant.receiver.ScreenStateReceiver;
import com.ro.gameassistant.service.AppConfigService;
import com.ro.gameassistant.service.DeviceTakeoverService;
import com.ro.gameassistant.service.FloatingViewService;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

import app.core.GamepadConfigManager;
import app.system.Prefs;
import app.system.ToastUtil;
import netclient.NetClient;

import java.util.Locale;
import java.util.Objects;

import gamepad.service.GamepadServiceManager;

/**
 * The app's start: initialises the code's own helpers before any screen or service runs.
 */
public class GameAssistantApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Prefs, toast and config helpers are set up first, ahead of the service connection and
        // the service starts below.
        Prefs.init(this);
        ToastUtil.init(this);
        GamepadConfigManager.init(this);
        GamepadServiceManager.getInstance().connect(this, null);
        startService(new Intent(this, ForegroundAppMonitorV4Service.class));
        startService(new Intent(this, DeviceTakeoverService.class));
        // Each startService call only queues a start, so the four services are not yet running
        // when onCreate returns.
        startService(new Intent(this, FloatingViewService.class));
        startService(new Intent(this, AppConfigService.class));
        new ScreenStateReceiver().register(this);
        // The device id is the ANDROID_ID, empty where the host has none.
        String deviceId = Objects.toString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "");
        // The listener only logs; per ApiErrorDispatcher it receives each result code other than
        // 200.
        NetClient.init(this, deviceId, "", Locale.getDefault().getLanguage(),
                code -> Log.w("NetClient", "API error " + code));
    }
}
