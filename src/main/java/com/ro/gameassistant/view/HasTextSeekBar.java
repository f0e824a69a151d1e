/*
 * Draws the seek bar's progress as a percentage label centered over the bar, at a fixed 40 px text
 * size.
 */
package com.ro.gameassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HasTextSeekBar extends SeekBar {

    private Paint textPaint;

    public HasTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setColor(getContext().getColor(2131099862));
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The integer percent of max, so progress 37 with a max of 50 draws 74%. A max of 0 throws
        // ArithmeticException.
        int progress = getProgress() * 100 / getMax();
        float x = getWidth() / 2;
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // A baseline that centers the text vertically, since top is negative.
        float y = (this.getHeight() - metrics.bottom - metrics.top) / 2;

        canvas.drawText(progress + "%", x, y, textPaint);
    }
}
