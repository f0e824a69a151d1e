/*
 * Base seek bar widget. It inflates a layout holding a SeekBar, a text label with the current
 * value, and decrease and increase buttons that move the bar by one step. Subclasses override
 * initViews to set range and start value, and onProgressChanged to format the label. Their own
 * getters and setters convert between bar progress and stored units.
 */
package com.ro.mapping.editor2.widget;

import app.res.ResId;
import app.res.ResLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class AdvancedSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar seekBar;
    private TextView valueView;
    private ImageView decreaseButton;
    private ImageView increaseButton;

    public AdvancedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews runs from this constructor, so an override runs before any code in the
        // subclass constructor.
        initViews();
    }

    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResLayout.widget_advanced_seek_bar, this);

        this.seekBar = findViewById(ResId.sbProgress);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.valueView = findViewById(ResId.tvValue);
        // The label is set once here because onProgressChanged only fires on later changes.
        this.valueView.setText(String.valueOf(seekBar.getProgress()));

        this.decreaseButton = findViewById(ResId.tvDecrease);
        this.decreaseButton.setOnClickListener(this);

        this.increaseButton = findViewById(ResId.tvIncrease);
        this.increaseButton.setOnClickListener(this);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getValueView() {
        return valueView;
    }

    @Override
    public void onClick(View view) {
        if (view == decreaseButton || view == increaseButton) {
            int step = view == decreaseButton ? -1 : 1;
            int newProgress = seekBar.getProgress() + step;
            // A step that would leave the bar's range is dropped rather than clamped, so pressing
            // decrease at the minimum does nothing.
            if (seekBar.getMin() <= newProgress && newProgress <= seekBar.getMax()) {
                // setProgress triggers onProgressChanged, which refreshes the label.
                seekBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setMaxValue(int max) {
        seekBar.setMax(max);
    }

    public void setMinValue(int min) {
        seekBar.setMin(min);
    }
}
