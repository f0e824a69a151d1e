/*
 * Seek bar for a radius in steps of 50: progress 10 to 100 stands for 500 to 5000.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RadiusSeekBar extends AdvancedSeekBar {
    public RadiusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(10);
        getSeekBar().setMax(100);
    }

    public int getRadius() {
        return getSeekBar().getProgress() * 50;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        getValueView().setText(String.valueOf(progress));
    }

    public void setRadius(int radius) {
        int progress = radius / 50;
        // Radii outside progress 10..100 reset the bar to 40, a radius of 2000. For example, 300
        // gives progress 6 and is reset.
        if (10 > progress || progress > 100) {
            progress = 40;
        }
        getSeekBar().setProgress(progress);
    }
}
