/*
 * Seek bar for a duration in milliseconds, in 10 ms steps: progress 2 to 100 covers 20 to 1000 ms,
 * starting at 100 ms.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class DurationSeekBar extends AdvancedSeekBar {
    public DurationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(2);
        getSeekBar().setMax(100);
        getSeekBar().setProgress(10);
    }

    public int getDuration() {
        return getSeekBar().getProgress() * 10;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Replaces the plain label with the millisecond value, so progress 15 shows 150ms.
        getValueView().setText(String.format(Locale.getDefault(), "%dms", progress * 10));
    }

    public void setDuration(int duration) {
        if (duration == 0) {
            // 0 means unset and loads the 100 ms default. Other values are cut to whole 10 ms
            // steps, so 155 becomes progress 15.
            duration = 100;
        }
        getSeekBar().setProgress(duration / 10);
    }
}
