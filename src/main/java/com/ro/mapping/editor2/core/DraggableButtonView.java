/*
 * Implements a text button that can be dragged by touch. A down press dims and raises it. Movement
 * past a small distance or time threshold drags it by rewriting its FrameLayout margins. A short,
 * nearly still press counts as a click instead. Drag moves and releases go to one optional
 * DragListener together with the button's InputConfig, which subclasses set, and subclasses also
 * report their largest size through getViewSize.
 */
package com.ro.mapping.editor2.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.utils.Maths;

public abstract class DraggableButtonView extends AppCompatTextView {
    public final PointF touchOffset = new PointF(); // 触摸开始时手指相对于View的位置
    public final PointF downRawPosition = new PointF(); // 触摸点的屏幕坐标
    private DragListener actionListener;
    private InputConfig inputConfig;
    /**
     * Set only once a MOVE passes the drag threshold and cleared on UP, so isDragging tells a
     * listener whether the current press has become a drag.
     */
    private boolean dragging; // 手指移动一定距离后才认为是拖动
    private boolean touchable = true;

    public DraggableButtonView(Context context) {
        super(context);
        initView();
    }

    public DraggableButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void moveTo(float rawX, float rawY) {
        // rawX and rawY are the wanted top-left corner in screen coordinates, and each is clamped
        // so at most half the view leaves the root view; for example, a 200 px wide view in a 1080
        // px wide root keeps leftMargin within -100..980. The layout params must be
        // FrameLayout.LayoutParams, or the cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // 允许部分超出屏幕外
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        if (rawX < -halfWidth) {
            params.leftMargin = -halfWidth;
        } else if (rawX > getRootView().getWidth() - halfWidth) {
            params.leftMargin = getRootView().getWidth() - halfWidth;
        } else {
            params.leftMargin = (int) rawX;
        }

        if (rawY < -halfHeight) {
            params.topMargin = -halfHeight;
        } else if (rawY > getRootView().getHeight() - halfHeight) {
            params.topMargin = getRootView().getHeight() - halfHeight;
        } else {
            params.topMargin = (int) rawY;
        }
        // New margins only take effect after another layout pass.
        requestLayout();
    }

    /**
     * 获取按钮最大的size
     * 子类可能有点特殊,比如摇杆按钮周围有4个拖动点
     */
    public abstract int getViewSize();

    /**
     * Runs from the base constructors, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initView() {
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public DragListener getActionListener() {
        return actionListener;
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isTouchable() {
        return touchable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets an untouchable button pass events on to the views beneath it.
        if (!touchable) {
            return false;
        }
        PointF eventPoint = new PointF(event.getRawX(), event.getRawY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the finger sits inside the view; each move subtracts it so the
                // view keeps that same spot under the finger.
                touchOffset.set(event.getX(), event.getY());
                downRawPosition.set(event.getRawX(), event.getRawY());
                setAlpha(0.5f);
                setTranslationZ(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是拖动还是点击,当手指移动距离超过一定值时才认为是拖动
                if (Maths.distance(downRawPosition, eventPoint) > 5 ||
                        event.getEventTime() - event.getDownTime() > 100) {

                    dragging = true;
                    moveTo(event.getRawX() - touchOffset.x, event.getRawY() - touchOffset.y);
                    if (actionListener != null) {
                        actionListener.onDragEvent(this, event, getInputConfig());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Counts as a click only when released within 5 of the down point and within 100
                // ms; the listener still receives the UP event either way.
                if (Maths.distance(downRawPosition, eventPoint) <= 5 &&
                        event.getEventTime() - event.getDownTime() <= 100) {

                    performClick();
                }
                setAlpha(1f);
                setTranslationZ(0);
                if (actionListener != null) {
                    actionListener.onDragEvent(this, event, getInputConfig());
                }
                break;
        }
        // Consuming every event, DOWN included, is what makes the following MOVE and UP events
        // reach this view.
        return true;//要加上 否则不能拖动
    }

    public void setActionListener(DragListener actionListener) {
        this.actionListener = actionListener;
    }

    protected void setInputConfig(InputConfig inputConfig) {
        this.inputConfig = inputConfig;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface DragListener {
        void onDragEvent(DraggableButtonView v, MotionEvent event, InputConfig config);
    }
}
