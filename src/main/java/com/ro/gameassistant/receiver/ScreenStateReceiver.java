/*
 * Drives the fan when the screen turns on or off. Once registered on a context, the receiver gets
 * the system screen broadcasts. Screen-on schedules handleScreenOn two seconds later on an RxJava
 * timer. Screen-off cancels any pending timer and sets the fan level to 0. Both paths stand aside
 * while the auto-fan flag is set, and the screen-on path recomputes that flag from the foreground
 * app's per-package performance and fan modes.
 */
package com.ro.gameassistant.receiver;

import app.core.GamepadConfigManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;

import settings.AppSettingKeys;
import settings.SettingsStore;

import fancontrol.FanControl;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Pending screen-on timer, kept so that a later screen event can cancel it before it fires.
     */
    private Disposable disposable = null;

    private static void handleScreenOn(Long aLong) throws Throwable {
        Log.d("ScreenStateReceiver", "onReceive ACTION_SCREEN_ON 1");
        SettingsStore.BooleanSetting autoFanFlag = AppSettingKeys.autoFanFlag;
        if (autoFanFlag.getValue()) {
            return;
        }

        Log.d("ScreenStateReceiver", "onReceive ACTION_SCREEN_ON 2");
        String currentPackage = ForegroundAppMonitorV4Service.getCurrentPackage();
        GamepadConfigManager manager = GamepadConfigManager.getInstance();
        int performanceMode = manager.getPerformanceMode(currentPackage);
        int fanMode = manager.getFanMode(currentPackage);
        int customFanSpeed = manager.getCustomFanSpeed(currentPackage);

        // The flag becomes true only when both modes are -1 or -2 for this package. For example,
        // fanMode -1 with performanceMode -2 sets it, so later screen events skip fan handling
        // until the flag is cleared.
        boolean useSmartMode = (fanMode == -2 || fanMode == -1)
                && (performanceMode == -2 || performanceMode == -1);
        autoFanFlag.setValue(useSmartMode);

        // A custom speed is applied only for fan mode 6 when either the package's or the global
        // performance mode is 2.
        boolean doFanModeSet = fanMode == 6
                && (performanceMode == 0x2 || AppSettingKeys.performanceMode.getValue() == 0x2);

        if (doFanModeSet) {
            // A custom speed of -1 or -2 falls back to the fan's current speed.
            int speed = customFanSpeed == -1 || customFanSpeed == -2 ? FanControl.getFanSpeed() : customFanSpeed;
            FanControl.setFanEnabled(true);
            FanControl.setFanMode(speed);
        } else if (fanMode == 6 || fanMode == -2 || fanMode == -1) {
            Log.d("GameAssistant", "doFanModeSet ");
            FanControl.setFanLevel(AppSettingKeys.fanMode.getValue());
        } else {
            FanControl.setFanLevel(fanMode);
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // Disposing first means repeated screen-on events leave only the newest timer running.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> handleScreenOn(aLong));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen-off also cancels a pending screen-on timer, so a quick off right after on
            // never runs the fan logic.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            Log.d("ScreenStateReceiver", "onReceive ACTION_SCREEN_OFF 1");
            if (AppSettingKeys.autoFanFlag.getValue()) {
                return;
            }

            Log.d("ScreenStateReceiver", "onReceive ACTION_SCREEN_OFF 2");
            // 息屏
            FanControl.setFanLevel(0);
        }
    }
}
