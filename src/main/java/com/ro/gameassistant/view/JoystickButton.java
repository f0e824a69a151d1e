/*
 * Shifts its first child, a TextView label, within its bounds to show a stick position given to
 * moveLabel.
 */
package com.ro.gameassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JoystickButton extends FrameLayout {

    private TextView label;
    private int viewWidth, viewHeight;



    public JoystickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onAnimationStart();
    }


    // Moves the label inside the button; x and y are in the range -1..1
    public void moveLabel(float x, float y) {
        // Values outside -1..1 leave the label where it is.
        if (1.0f < Math.abs(x) || 1.0f < Math.abs(y)) {
            return;
        }

        int left = this.viewWidth / 2 - this.label.getWidth() / 2;
        int top = this.viewHeight / 2 - this.label.getHeight() / 2;
        float centerX = left;
        float centerY = top;
        // Maps -1 to the near edge, 0 to the center and 1 to the far edge. A width of 200 with a
        // 40-wide label gives 80, so x=1 places the label at 160.
        this.label.setX((x * centerX) + centerX);
        this.label.setY((y * centerY) + centerY);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The label is read again on every layout pass, but the size is cached only when the
        // bounds change.
        this.label = (TextView) getChildAt(0);
        if (changed) {
            this.viewWidth = getMeasuredWidth();
            this.viewHeight = getMeasuredHeight();
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
