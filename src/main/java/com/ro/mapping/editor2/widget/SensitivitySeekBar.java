/*
 * Seek bar for a sensitivity, shown in percent from 20 to 100 and stored as a fraction from 0.2 to
 * 1.0.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class SensitivitySeekBar extends AdvancedSeekBar {
    public SensitivitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(20);
        getSeekBar().setMax(100);
        getSeekBar().setProgress(0);
    }

    public float getSensitivity() {
        return getSeekBar().getProgress() / 100f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        getValueView().setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    public void setSensitivity(float sensitivity) {
        // The value is truncated after scaling, so 0.5 gives progress 50. Values beyond the range
        // are left to SeekBar, which keeps progress within its min and max.
        getSeekBar().setProgress((int) (sensitivity * 100));
    }
}
