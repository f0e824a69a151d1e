/*
 * Keeps the gamepad service's active mapping config in step with the foreground app and with which
 * overlay views are showing. Local broadcasts for foreground-package changes and attached-view
 * changes all funnel into applyGamepadConfig, and so do changes to the key-adapter setting.
 * Foreground changes also toggle a screen resolution override for one streaming app. Each
 * attached-views broadcast rebuilds the attached-view list, which is then read when choosing a
 * config.
 */
package com.ro.gameassistant.service;

import app.core.GamepadConfigManager;

import app.observer.SettingObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.system.Prefs;

import app.overlay.ConfigListView;
import app.overlay.KeyMappingView;
import app.overlay.NameInputView;

import gamepad.service.GamepadServiceManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.ro.mapping.base.config.GamepadConfig;

import util.ResolutionOverride;

import java.util.ArrayList;
import java.util.List;

import util.RomChecker;

import settings.AppSettingKeys;

public class AppConfigService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Simple class names of overlays that force the default config while any of them is attached.
     * They match the names that BaseFloatingViewService.attachViews broadcasts.
     */
    private static final String[] exclusiveViewNames = {KeyMappingView.class.getSimpleName(),
            ConfigListView.class.getSimpleName(),
            NameInputView.class.getSimpleName()};
    private final List<String> attachedViews = new ArrayList<>();
    private final BroadcastReceiver attachedViewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the attached-views action carries the list; a foreground-package broadcast
            // keeps the previous list and just reapplies the config.
            if (TextUtils.equals(intent.getAction(), "com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED")) {
                attachedViews.clear();
                attachedViews.addAll(intent.getStringArrayListExtra("attached_views"));
            }
            applyGamepadConfig();
            updateSteamLinkResolution(intent.getAction());
        }
    };
    private SettingObserver settingsObserver = null;

    private boolean hasExclusiveViewAttached() {
        for (String viewName : exclusiveViewNames) {
            if (attachedViews.contains(viewName)) {
                return true;
            }
        }
        return false;
    }

    private void updateSteamLinkResolution(String action) {
        // Acts only on supported ROMs and only for foreground changes, so attached-view broadcasts
        // never touch the resolution.
        if (RomChecker.isSupported() && "com.retrostation.action.FOREGROUND_PACKAGE_CHANGED".equals(action)) {
            // Checking the existing override first means it is set once on entering the app and
            // cleared once on leaving, not on every broadcast.
            boolean overrode = ResolutionOverride.hasOverride(0);
            if ("com.valvesoftware.steamlink".equals(ForegroundAppMonitorV4Service.getCurrentPackage())) {
                if (!overrode) {
                    ResolutionOverride.setOverride(0, "1080x1920");
                }
            } else if (overrode) {
                ResolutionOverride.setOverride(0, null);//clear res
            }
        }
    }

    private void applyGamepadConfig() {
        // In global gamepad-to-mouse mode the current config is left untouched.
        if (AppSettingKeys.globalGamepadToMouseMode.getValue()) {
            return;
        }
        GamepadConfig config;
        // The default config is used when key adaptation is off or when an editor, list or name
        // overlay is attached. Otherwise the lookup tries the foreground package's config, then
        // the config stored under a null package, then the default.
        if (!AppSettingKeys.keyAdapterEnable.getValue() || hasExclusiveViewAttached()) {
            config = GamepadConfigManager.getInstance().getDefaultConfig();
        } else {
            String foregroundPackage = ForegroundAppMonitorV4Service.getCurrentPackage();
            config = GamepadConfigManager.getInstance().getConfigForPackage(foregroundPackage);
            if (config == null) {
                config = GamepadConfigManager.getInstance().getConfigForPackage(null);
            }
            if (config == null) {
                config = GamepadConfigManager.getInstance().getDefaultConfig();
            }
        }
        GamepadConfig currentConfig = GamepadServiceManager.getInstance().getConfig();
        // Comparing ids avoids reapplying the same config on every broadcast.
        if (currentConfig == null || !TextUtils.equals(config.id, currentConfig.id)) {
            GamepadServiceManager.getInstance().applyConfig(config);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED");
        filter.addAction("com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.attachedViewsReceiver, filter);

        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);

        // Watches the key-adapter setting by its key, so toggling it reapplies the config without
        // waiting for a broadcast.
        settingsObserver = new SettingObserver(getContentResolver(), AppSettingKeys.keyAdapterEnable.getKey()) {
            @Override
            public void onSettingChanged() {
                applyGamepadConfig();
            }
        };

        settingsObserver.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.attachedViewsReceiver);

        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);

        settingsObserver.unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
