/*
 * Relays the in-process foreground-package-changed broadcast to a single listener. Callers
 * register it on a context through LocalBroadcastManager and later unregister the same instance.
 * The intent's contents are ignored, so the listener has to look up the current package itself.
 */
package com.ro.gameassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CurrentAppChangedReceiver extends BroadcastReceiver {
    private ForegroundAppListener listener;

    public CurrentAppChangedReceiver(ForegroundAppListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns each broadcast into a no-op instead of an error.
        if (this.listener != null) {
            this.listener.onForegroundAppChanged();
        }
    }

    public interface ForegroundAppListener {
        void onForegroundAppChanged();
    }
}
