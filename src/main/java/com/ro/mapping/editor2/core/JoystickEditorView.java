/*
 * Joystick button for the mapping editor. It can be moved like any DraggableButtonView or resized
 * by grabbing one of four handles at the centers of its edges. Its drawn size comes only from the
 * JoystickConfig radius: resizing writes a new radius and center into the config and requests
 * layout, and onMeasure reads the size back through getViewSize. A DOWN inside a handle starts a
 * resize gesture whose MOVE and UP events bypass the base drag logic. The end of a resize is
 * reported to an optional DragScaleListener.
 */
package com.ro.mapping.editor2.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import util.ScreenUtils;
import app.res.ResDrawable;

import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.protocol.Coordinate;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.base.utils.Converter;
import com.ro.mapping.base.utils.Maths;

public class JoystickEditorView extends DraggableButtonView {
    private final PointF pointBuffer = new PointF();
    private float rawDownX, rawDownY;
    private int baseSize;
    private DragScaleListener dragScaleListener;
    /**
     * The handle grabbed on DOWN: 1 top, 2 bottom, 3 left, 4 right.
     */
    private int dragDirection;
    private boolean pendingDrag = false;
    /**
     * True during a resize gesture; MOVE and UP are then handled here instead of by the base drag
     * handling.
     */
    private boolean scalable = false;

    public JoystickEditorView(Context context) {
        super(context);
    }

    private void startDrag(MotionEvent event, int direction) {
        scalable = true;
        dragDirection = direction;
        rawDownX = event.getRawX();
        rawDownY = event.getRawY();
        // Sets downRawPosition because the base DOWN handler is skipped for a resize, and the UP
        // click test reads it.
        downRawPosition.set(rawDownX, rawDownY);
        setAlpha(0.5f);
        setTranslationZ(1);
    }

    private void resizeTo(int size) {
        // Size cannot bigger that spanned area dimension
        if (getRootView().getWidth() - getX() > size - getWidth() / 2 &&
                getRootView().getHeight() - getY() > size - getHeight() / 2 &&
                size > 100 && size < 1000) {

            Point screenSize = ScreenUtils.getScreenSize();
            Converter converter = Converter.with(screenSize);

            // The view's size is never set directly: the radius and center are written to the
            // config, and the requestLayout call lets onMeasure take the new size from it.
            short configRadius = converter.configLength(size / 2, 1);
            Coordinate configPoint = converter
                    .configPoint((int) getX() + size / 2, (int) getY() + size / 2);
            if (getInputConfig() != null) {
                getInputConfig().touchRadius = configRadius;
                getInputConfig().setTouchCenter(configPoint.x, configPoint.y);
            }
            requestLayout();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundResource(ResDrawable.ic_left_joystick);
    }

    public DragScaleListener getDragScaleListener() {
        return dragScaleListener;
    }

    @Override
    public int getViewSize() {
        JoystickConfig inputConfig = getInputConfig();
        if (inputConfig == null) {
            // Without a config, the size falls back to 180 dp; otherwise it is twice the config
            // radius converted to screen pixels.
            return ScreenUtils.dpToPx(180.0F);
        } else {
            Converter converter = Converter.with(ScreenUtils.getScreenSize());
            return converter.screenRadius(inputConfig.touchRadius) * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据config重新计算大小
        int size = getViewSize(); // 2 * touchRadius
        // The measure specs are ignored, so the view is always a square of the config-derived
        // size.
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!scalable) {
                // 与按钮一样可移动
                return super.onTouchEvent(event);
            }
            // Each handle adds how far the finger has moved outward from the down point, since
            // baseSize * (1 + d / baseSize) equals baseSize + d; for example, baseSize 300 with
            // the top handle dragged 50 px up gives 350, and moving inward shrinks the joystick.
            if (dragDirection == 1) {
                resizeTo((int) (baseSize * (1 + (rawDownY - event.getRawY()) / baseSize)));
            } else if (dragDirection == 2) {
                resizeTo((int) (baseSize * (1 + (event.getRawY() - rawDownY) / baseSize)));
            } else if (dragDirection == 3) {
                resizeTo((int) (baseSize * (1 + (rawDownX - event.getRawX()) / baseSize)));
            } else if (dragDirection == 4) {
                resizeTo((int) (baseSize * (1 + (event.getRawX() - rawDownX) / baseSize)));
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The width at DOWN is kept as the base, so the whole gesture measures from one fixed
            // size.
            baseSize = getWidth();
            // Enter scalable mode if pointer is over dragable point (which are located at
            // left, top, right, bottom edge's centers)
            int radius = baseSize / 6;

            if (event.getX() > baseSize / 2 - radius / 2 && event.getX() < baseSize / 2 + radius / 2 &&
                    event.getY() > 0 && event.getY() < radius) {
                // Top
                startDrag(event, 1);
            } else if (event.getX() > baseSize / 2 - radius / 2 && event.getX() < baseSize / 2 + radius / 2 &&
                    event.getY() < baseSize && event.getY() > baseSize - radius) {
                // Bottom
                startDrag(event, 2);
            } else if (event.getX() > 0 && event.getX() < radius &&
                    event.getY() > baseSize / 2 - radius / 2 && event.getY() < baseSize / 2 + radius / 2) {
                // Left
                startDrag(event, 3);
            } else if (event.getX() < baseSize && event.getX() > baseSize - radius &&
                    event.getY() > baseSize / 2 - radius / 2 && event.getY() < baseSize / 2 + radius / 2) {
                // Right
                startDrag(event, 4);
            } else {
                // Outside the handles, the base handler takes over, which also records touchOffset
                // for a later move.
                scalable = false;
                // 移动
                return super.onTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!scalable) {
                return super.onTouchEvent(event);
            }
            // startDrag sets downRawPosition for a scaling gesture, as the base DOWN handler,
            // skipped here, does for a plain one.
            PointF eventPoint = new PointF(event.getRawX(), event.getRawY());
            if (Maths.distance(downRawPosition, eventPoint) <= 5 &&
                    event.getEventTime() - event.getDownTime() <= 100) {

                performClick();
            }
            setAlpha(1f);
            setTranslationZ(0);
            // The end of a resize goes to the DragScaleListener; the DragListener is not called
            // for it.
            if (getDragScaleListener() != null) {
                getDragScaleListener().onDragScaleEnd(this, event.getRawX(), event.getRawY());
            }
            // Cleared so the next gesture is classified again on its own DOWN.
            scalable = false;
        }
        Log.d("JoystickConfigView", "currentTest-JoystickConfigView onTouchEvent: isScalable=" + scalable + "  如果 isScalable 为true那么就不能移动");
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setDragScaleListener(DragScaleListener dragScaleListener) {
        this.dragScaleListener = dragScaleListener;
    }

    public void setJoystickConfig(JoystickConfig config) {
        // The background is first chosen by joystick type, and a name of LEFT_JOYSTICK or
        // RIGHT_JOYSTICK then replaces it with the matching selector drawable.
        if (config.type == JoystickType.ST_GAMEPAD_LEFT_JOYSTICK) {
            setBackgroundResource(ResDrawable.ic_left_joystick);
        } else if (config.type == JoystickType.ST_GAMEPAD_RIGHT_JOYSTICK) {
            setBackgroundResource(ResDrawable.ic_right_joystick);
        }
        super.setInputConfig(config);
        if (TextUtils.equals(config.name, "LEFT_JOYSTICK")) {
            setBackgroundResource(ResDrawable.bg_selector_left_joystick);
        } else if (TextUtils.equals(config.name, "RIGHT_JOYSTICK")) {
            setBackgroundResource(ResDrawable.bg_selector_right_joystick);
        }
        // Needed because the new config's radius changes the measured size.
        requestLayout();
    }

    @Override
    public JoystickConfig getInputConfig() {
        // The cast only holds if the stored config is a JoystickConfig, which setJoystickConfig
        // ensures.
        return (JoystickConfig) super.getInputConfig();
    }

    public interface DragScaleListener {
        void onDragScaleEnd(DraggableButtonView v, float rawX, float rawY);
    }
}
