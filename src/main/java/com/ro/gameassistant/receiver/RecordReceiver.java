/*
 * Turns the record-status broadcast into calls to onRecordOn or onRecordOff, which subclasses
 * implement.
 */
package com.ro.gameassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RecordReceiver extends BroadcastReceiver {

    public abstract void onRecordOff();

    public abstract void onRecordOn();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.retrostation.gameassistant.RECORD_STATUS")) {
            // Only the exact strings "off" and "on" trigger a callback; any other status value is
            // ignored.
            if (intent.getStringExtra("status").equals("off")) {
                onRecordOff();
            } else if (intent.getStringExtra("status").equals("on")) {
                onRecordOn();
            }
        }
    }
}
