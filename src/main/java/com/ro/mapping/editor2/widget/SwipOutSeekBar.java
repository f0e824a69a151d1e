/*
 * Seek bar for a swipe-out value from 20 to 300, starting at 50. Its raw progress is both the
 * stored value and the label.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class SwipOutSeekBar extends AdvancedSeekBar {
    public SwipOutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSeekBar().setMin(20);
        getSeekBar().setMax(300);
        getSeekBar().setProgress(50);
    }

    public int getValue() {
        return getSeekBar().getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        getValueView().setText(String.format(Locale.getDefault(), "%d", progress));
    }

    public void setValue(int value) {
        // Values outside 20 to 300 are kept in range by SeekBar itself, so 10 loads as 20 and is
        // later saved as 20.
        getSeekBar().setProgress(value);
    }
}
