/*
 * Seek bar for a speed in steps of 40: progress 1 to 10 stands for 40 to 400, starting at 200.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SpeedSeekBar extends AdvancedSeekBar {

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(1);
        getSeekBar().setMax(10);
        getSeekBar().setProgress(5);
    }

    public int getSpeed() {
        return getSeekBar().getProgress() * 40;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        getValueView().setText(String.valueOf(progress));
    }

    public void setSpeed(int speed) {
        int progress = speed / 40;
        // Speeds below 40, or 440 and above, fall outside progress 1..10 and reset the bar to 5. A
        // speed of 130 gives progress 3, which reads back as 120.
        if (1 > progress || progress > 10) {
            progress = 5;
        }
        getSeekBar().setProgress(progress);
    }
}
