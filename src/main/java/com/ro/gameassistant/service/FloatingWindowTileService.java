/*
 * Quick-settings tile that toggles the floating icon setting and offers an alpha slider for it. A
 * tap flips the setting and redraws the tile. A secondary-click broadcast from the system UI
 * collapses the panel and opens a seekbar popup that writes its progress straight into the icon
 * alpha setting.
 */
package com.ro.gameassistant.service;

import app.settings.AppSettings;

import app.overlay.ProgressPopupView;

import app.userswitch.ApiLevels;

import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.ro.gameassistant.R;

public class FloatingWindowTileService extends TileService {
    /**
     * The popup currently shown, dismissed when it is replaced or when the service is destroyed.
     */
    private ProgressPopupView floatingWindow;
    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        private static void setSeekValue(int progress, boolean fromUser) {
            // fromUser is ignored, so changes made in code also store a new alpha.
            AppSettings.alphaFloatingIcon.setValue(progress);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Collapse quick settings
            getSystemService(StatusBarManager.class).collapsePanels();
            // Show floating alpha seekbar, in place of one still showing
            if (floatingWindow != null) {
                floatingWindow.dismiss();
            }
            floatingWindow = new ProgressPopupView(context);
            floatingWindow.setOnSeekBarChangeListener((progress, fromUser) -> setSeekValue(progress, fromUser));
            floatingWindow.show();
        }
    };

    private void refreshTileState() {
        boolean enabled = AppSettings.showFloatingIcon.getValue();
        Tile qsTile = getQsTile();
        // Tile state is read from the stored setting each time, so it is correct again whenever
        // listening resumes.
        qsTile.setState(enabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        qsTile.setLabel(getString(R.string.app_name));
        qsTile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        AppSettings.showFloatingIcon.setValue(!AppSettings.showFloatingIcon.getValue());
        refreshTileState();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Exported from Android 13 so the system UI's broadcast can reach it.
        registerReceiver(seekReceiver, new IntentFilter("systemui.custom.tile.secondary.click"), ApiLevels.isAndroid13OrLater() ? RECEIVER_EXPORTED : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(seekReceiver);
        if (floatingWindow != null) {
            floatingWindow.dismiss();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        refreshTileState();
    }
}
