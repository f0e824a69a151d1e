/*
 * Holds one GamepadConfig and a button view for each of its keys and joysticks, placed by
 * converting the stored touch centres to pixels. In edit mode, toolbar drops add buttons and drags
 * write new centres back into the config; clicks move the single selection. Every click, focus
 * change and drag is forwarded to the GamepadConfigCallbacks, which the editor must set first.
 * setEditable must come before setConfig, because buttons read the flag when they are added.
 */
package com.ro.mapping.editor2.core;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import util.ScreenUtils;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.Coordinate;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.base.utils.Converter;

/**
 * Shows a config's keys and joysticks at their touch centres, on a layout the size of the screen.
 * Editable, it takes the toolbar's drops (a new key or joystick), selects the button clicked and
 * reports clicks and drags; otherwise its buttons let touches through and hidden ones are not shown.
 */
public class GamepadConfigLayout extends FrameLayout implements View.OnDragListener,
        DraggableButtonView.DragListener {
    /**
     * Starts as an empty config, so drops and getConfig work before setConfig is called.
     */
    private GamepadConfig config = new GamepadConfig();
    /**
     * Called without a null check from clicks and drags, so it must be set before an editable
     * button is used.
     */
    private GamepadConfigCallbacks callbacks;
    /**
     * The one selected button, or null. clearConfigs, setConfig and removing that button reset it.
     */
    private DraggableButtonView selection;
    /**
     * Read only when buttons are added; changing it later switches the drop listener but leaves
     * existing buttons as they were.
     */
    private boolean editable;

    public GamepadConfigLayout(Context context) {
        this(context, null);
    }

    public GamepadConfigLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addButton(DraggableButtonView view, int centerX, int centerY) {
        // Buttons that are not editable are made untouchable, so touches pass through to what lies
        // below.
        view.setTouchable(editable);
        if (editable) {
            view.setActionListener(this);
            view.setOnClickListener(v -> onButtonClick((DraggableButtonView) v));
        }
        // START|TOP gravity makes the margins set by moveCenter act as the button's top-left
        // corner.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.TOP);
        addView(view, params);
        // Must follow addView, because moveCenter casts the layout params that addView has just
        // attached.
        moveCenter(view, centerX, centerY);
    }

    private void addButton(InputConfig inputConfig) {
        DraggableButtonView view;
        if (inputConfig instanceof KeyConfig keyConfig) {
            KeyConfigView keyView = new KeyConfigView(getContext());
            keyView.setKeyConfig(keyConfig);
            view = keyView;
        } else {
            JoystickEditorView joystickView = new JoystickEditorView(getContext());
            joystickView.setJoystickConfig((JoystickConfig) inputConfig);
            view = joystickView;
        }
        // For example, a centre of (5000, 5000) on a 1080x2400 screen becomes the pixel point
        // (540, 1200).
        Point center = Converter.with(getScreenSize()).screenPoint(inputConfig.touchX, inputConfig.touchY);
        addButton(view, center.x, center.y);
    }

    private void moveCenter(DraggableButtonView view, int centerX, int centerY) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // Offsets by half the view size, so the point becomes the centre. With a 144 px button,
        // centre x 540 gives a left margin of 468.
        params.leftMargin = centerX - view.getViewSize() / 2;
        params.topMargin = centerY - view.getViewSize() / 2;
        view.requestLayout();
    }

    private void onButtonClick(DraggableButtonView view) {
        // Clicking the already selected button skips the focus callbacks but still reports the
        // click below. An unbound toolbar key reports focus with a null config.
        if (selection != view) {
            if (selection != null) {
                selection.setSelected(false);
                callbacks.onFocusChanged(selection.getInputConfig(), false);
            }
            selection = view;
            view.setSelected(true);
            callbacks.onFocusChanged(view.getInputConfig(), true);
        }
        if (view.getInputConfig() != null) {
            callbacks.onConfigClick(view.getInputConfig());
        }
    }

    /**
     * A drop of the toolbar's key adds an unbound key there, selected; a joystick drop adds a
     * touchscreen joystick for that stick, centred on the drop point.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() != DragEvent.ACTION_DROP) {
            // Other drag actions return true so the layout keeps receiving the drag and gets the
            // drop.
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The clip label is compared as text; a null label becomes "null", matches nothing and the
        // drop is ignored.
        String tag = String.valueOf(event.getClipDescription().getLabel());
        if (tag.equals("toolbarKey")) {
            // The new key view has no config and is not added to config.keyConfigs here. Selecting
            // it at once passes it to onFocusChanged with a null config.
            KeyConfigView keyView = new KeyConfigView(getContext());
            addButton(keyView, x, y);
            onButtonClick(keyView);
        } else if (tag.equals("toolbarLeftJoystick") || tag.equals("toolbarRightJoystick")) {
            JoystickConfig joystick = new JoystickConfig();
            joystick.name = tag.equals("toolbarLeftJoystick") ? "LEFT_JOYSTICK" : "RIGHT_JOYSTICK";
            joystick.type = JoystickType.ST_TOUCHSCREEN_JOYSTICK;
            Converter converter = Converter.with(getScreenSize());
            // The 90 dp radius is measured along the height: 270 px on a 2400 px-high screen is
            // stored as 270*10000/2400 = 1125.
            joystick.touchRadius = converter.configLength(ScreenUtils.dpToPx(90), 1);
            Coordinate center = converter.configPoint(x, y);
            joystick.setTouchCenter(center.x, center.y);
            // Added to the config before its view, so the joystick is part of the config even if
            // no further edit follows.
            config.joystickConfigs.add(joystick);
            addButton(joystick);
        }
        return true;
    }

    /**
     * A button dropped after a drag keeps its new place: its centre is written to its config.
     */
    @Override
    public void onDragEvent(DraggableButtonView v, MotionEvent event, InputConfig inputConfig) {
        // Only the final lift writes the centre back, and only for bound buttons. For example,
        // margins (468, 1128) with a 144 px button give the centre (540, 1200), stored as (5000,
        // 5000) on 1080x2400.
        if (event.getAction() == MotionEvent.ACTION_UP && inputConfig != null) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            Coordinate center = Converter.with(getScreenSize()).configPoint(
                    params.leftMargin + v.getViewSize() / 2, params.topMargin + v.getViewSize() / 2);
            inputConfig.setTouchCenter(center.x, center.y);
        }
        // Every drag event, not only the lift, is reported with the raw screen position.
        callbacks.onButtonDrag(v, new Point((int) event.getRawX(), (int) event.getRawY()), event.getAction());
    }

    public void clearConfigs() {
        // Clears the lists of the config object itself, which may be the one a caller passed to
        // setConfig.
        config.keyConfigs.clear();
        config.joystickConfigs.clear();
        removeAllViews();
        selection = null;
    }

    public GamepadConfig getConfig() {
        return config;
    }

    public Point getScreenSize() {
        return ScreenUtils.getScreenSize();
    }

    public DraggableButtonView getSelection() {
        return selection;
    }

    /**
     * Puts every bound button back at its config's touch centre.
     */
    public void refresh() {
        // Pixels are recomputed from the current screen size. Unbound toolbar keys have no centre
        // to restore and stay where they are.
        Converter converter = Converter.with(getScreenSize());
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because addButton is the only place in this class that adds children.
            DraggableButtonView view = (DraggableButtonView) getChildAt(i);
            InputConfig inputConfig = view.getInputConfig();
            if (inputConfig != null) {
                Point center = converter.screenPoint(inputConfig.touchX, inputConfig.touchY);
                moveCenter(view, center.x, center.y);
            }
        }
    }

    public void removeButton(DraggableButtonView view) {
        removeView(view);
        // Removed from both lists because the view does not say which list holds its config;
        // removing an absent element changes nothing.
        config.keyConfigs.remove(view.getInputConfig());
        config.joystickConfigs.remove(view.getInputConfig());
        if (selection == view) {
            selection = null;
        }
    }

    public void setConfig(GamepadConfig config) {
        this.config = config;
        removeAllViews();
        selection = null;
        // The overlay alpha is applied only when not editing; in edit mode the layout keeps its
        // current alpha.
        if (!editable) {
            setAlpha(config.alpha);
        }
        // Keys are added before joysticks, so joystick views draw above key views where they
        // overlap.
        for (KeyConfig keyConfig : config.keyConfigs) {
            // Hidden inputs are still shown in edit mode so they can be edited.
            if (editable || !keyConfig.hideFromUi) addButton(keyConfig);
        }
        for (JoystickConfig joystickConfig : config.joystickConfigs) {
            if (editable || !joystickConfig.hideFromUi) addButton(joystickConfig);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        setOnDragListener(editable ? this : null);
    }

    public void setGamepadConfigLayoutCallbacks(GamepadConfigCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface GamepadConfigCallbacks {
        void onConfigClick(InputConfig config);

        void onFocusChanged(InputConfig config, boolean hasFocus);

        void onButtonDrag(DraggableButtonView view, Point rawPosition, int gesture);
    }
}
