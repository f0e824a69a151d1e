/*
 * Draws a record button in three layers on every draw: a filled outer circle, a round-capped
 * progress arc whose sweep comes from setPercentage, and a rounded inner square, with colors read
 * from layout attributes. Each layer rebuilds the one shared paint field just before drawing, so a
 * layer's setup must directly precede its own draw call.
 */
package com.ro.gameassistant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ro.gameassistant.R;

public class VideoRecordButton extends View {
    private final Context context;

    private Paint paint;
    private int sweepAngle = 0;
    private int strokeWidth = 0;
    private int strokeColor = Color.RED;
    private int innerColor = Color.RED;
    private int outerColor = Color.WHITE;

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        readAttributes(attrs);
    }

    private void setupOuterPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//画笔消除锯齿
        paint.setColor(outerColor);
    }

    private void setupInnerPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);//画笔消除锯齿
        paint.setColor(innerColor);
    }

    private void setupArcPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);//画笔消除锯齿
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
    }

    private void readAttributes(AttributeSet attrs) {
        // Indices 0, 1 and 2 of the styleable give the outer, inner and stroke colors; recycle
        // returns the array for reuse.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoRecordButton);
        strokeColor = ta.getColor(2, Color.RED);
        innerColor = ta.getColor(1, Color.RED);
        outerColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();


        // outer circle
        {
            setupOuterPaint();

            final var startAngle = -90f;
            final var angle = 360;
            // A full 360-degree arc drawn with a fill paint covers the whole oval.
            canvas.drawArc(new RectF(0, 0, width, height), startAngle, angle, false, paint);
        }

        // progress arc
        {
            // Set before setupArcPaint, which reads it.
            strokeWidth = 15;
            setupArcPaint();

            int startAngle = -90;
            // Starts at the top; insetting by half the stroke, 7 in integer math, keeps the
            // 15-pixel stroke inside the view.
            canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2),
                    startAngle, sweepAngle, false, paint);
        }

        // inner square
        {
            // The inset is taken from the height and applied on all four sides: a 90 by 90 view
            // gives a 30 by 30 square from (30,30) to (60,60).
            int edgeLength = height / 3;
            float radius = 10;
            final var rectF = new RectF(edgeLength, edgeLength, width - edgeLength, height - edgeLength);

            setupInnerPaint();
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    public void setPercentage(float percent) {
        // Maps a 0 to 100 percentage to degrees: 50 gives 180 and 100 gives 360; the result is
        // truncated and not clamped.
        sweepAngle = (int) (percent * 3.6);
        invalidate();
    }
}
