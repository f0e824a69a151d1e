/*
 * Seek bar set in FPS from 1 to 30 but saved as a duration of 500 divided by the FPS, using
 * integer division in both directions.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FpsSeekBar extends AdvancedSeekBar {

    public FpsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(1);
        getSeekBar().setMax(30);
        getSeekBar().setProgress(5);
    }

    public int getDurationFromFps() {
        return 500 / getSeekBar().getProgress();
    }

    public void setFpsWithDuration(int duration) {
        // Duration 0 means unset and gives 5 FPS. Otherwise a duration of 100 gives 5 FPS and 30
        // gives 16.
        int fps = duration == 0 ? 5 : 500 / duration;
        getSeekBar().setProgress(fps);
    }
}
