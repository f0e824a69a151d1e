/*
 * Seek bar for a swipe-out percentage from 50 to 100, stored as the raw progress with no
 * conversion.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class SwipOutPercentSeekBar extends AdvancedSeekBar {
    public SwipOutPercentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(50);
        getSeekBar().setMax(100);
        getSeekBar().setProgress(0);
    }

    public int getPercentage() {
        return getSeekBar().getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Appends a percent sign to the label that super just set.
        getValueView().setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    public void setPercentage(int percentage) {
        // No range check is made here; SeekBar keeps progress within 50 to 100, so 30 loads as 50.
        getSeekBar().setProgress(percentage);
    }
}
