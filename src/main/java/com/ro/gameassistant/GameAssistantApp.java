package com.ro.gameassistant;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import app.system.Prefs;
import app.system.ToastUtil;
import netclient.NetClient;

import java.util.Locale;
import java.util.Objects;

/**
 * The app's start: initialises the code's own helpers before any screen or service runs.
 */
public class GameAssistantApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        ToastUtil.init(this);
        // The device id is the ANDROID_ID, empty where the host has none.
        String deviceId = Objects.toString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "");
        NetClient.init(this, deviceId, "", Locale.getDefault().getLanguage(),
                code -> Log.w("NetClient", "API error " + code));
    }
}
