package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * Swipe-up percentage from 50 to 100, stored as is.
 */
public class SwipOutPercentSeekBar extends AdvancedSeekBar {
    public SwipOutPercentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(50);
        getSeekBar().setMax(100);
        // A progress of 0 is below min, so the bar starts at 50.
        getSeekBar().setProgress(0);
    }

    public int getSensitivity() {
        return getSeekBar().getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        super.onProgressChanged(seekBar, i, fromUser);
        getValueView().setText(String.format(Locale.getDefault(), "%d%%", i));
    }

    public void setSensitivity(int sensitivity) {
        getSeekBar().setProgress(sensitivity);
    }
}
