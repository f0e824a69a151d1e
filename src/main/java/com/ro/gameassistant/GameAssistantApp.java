package com.ro.gameassistant;

import android.app.Application;
import android.content.Intent;

import com.ro.gameassistant.receiver.ScreenStateReceiver;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

import app.core.GamepadConfigManager;
import app.system.Prefs;
import app.system.ToastUtil;

import gamepad.service.GamepadServiceManager;

/**
 * The app's start: initialises the code's own helpers before any screen or service runs.
 */
public class GameAssistantApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        ToastUtil.init(this);
        GamepadConfigManager.init(this);
        GamepadServiceManager.getInstance().connect(this, null);
        startService(new Intent(this, ForegroundAppMonitorV4Service.class));
        new ScreenStateReceiver().register(this);
    }
}
