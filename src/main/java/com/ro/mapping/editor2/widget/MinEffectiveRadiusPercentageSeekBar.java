/*
 * Seek bar for a minimum effective radius, shown as a percentage from 0 to 60 and stored as a
 * fraction from 0 to 0.6.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class MinEffectiveRadiusPercentageSeekBar extends AdvancedSeekBar {
    public MinEffectiveRadiusPercentageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(0);
        getSeekBar().setMax(60);
        getSeekBar().setProgress(0);
    }

    public float getMinEffectiveRadiusPercentage() {
        return getSeekBar().getProgress() / 100f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Runs after super so the percent label replaces the plain number super wrote.
        getValueView().setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    public void setMinEffectiveRadiusPercentage(float minEffectiveRadiusPercentage) {
        // The cast truncates, so 0.299 gives progress 29.
        getSeekBar().setProgress((int) (minEffectiveRadiusPercentage * 100));
    }
}
