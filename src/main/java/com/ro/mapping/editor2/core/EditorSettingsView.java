/*
 * Shows a dimmed full-screen overlay with a centered settings panel that holds a static-background
 * switch, a transparency slider and a sample key preview. Switch and slider changes go to the
 * EditorSettingsListener given to setListener. That listener must be set before any value changes,
 * because the handlers call it directly. The slider also sets the preview key's alpha. A touch
 * outside the panel hides the overlay through the same path as the dismiss button.
 */
package com.ro.mapping.editor2.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import app.res.ResId;
import app.res.ResLayout;
import util.ScreenUtils;

import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.editor2.widget.AdvancedSeekBar;

public class EditorSettingsView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    public interface EditorSettingsListener {
        void onTransparencyChanged(int progress);
        void onStaticBackgroundChanged(boolean showStatic);
    }

    private Switch staticBackgroundSwitch;
    private AdvancedSeekBar transparencySeekBar;
    private KeyConfigView keyView;
    private Button dismissButton;
    private LinearLayout container;
    private EditorSettingsListener listener;

    public EditorSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // ARGB color: black at partial opacity, so the editor stays faintly visible behind the
        // panel.
        setBackgroundColor(Color.parseColor("#AA000000"));
        Context context = getContext();
        Point point = ScreenUtils.getScreenSize();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The panel takes 70% of the screen width, so a 1920-pixel-wide screen gives a 1344-pixel
        // panel.
        int width = (int) (point.x * 0.7);
        // The panel is inflated without attaching so that the explicit centered layout params
        // passed to addView are the ones applied.
        container = (LinearLayout) inflater.inflate(ResLayout.widget_editor_settings, this, false);
        addView(container, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        staticBackgroundSwitch = findViewById(ResId.swStaticBackground);
        transparencySeekBar = findViewById(ResId.sbTransparency);
        keyView = findViewById(ResId.tvKey);
        dismissButton = findViewById(ResId.btnDismiss);

        dismissButton.setOnClickListener(this);
        staticBackgroundSwitch.setOnCheckedChangeListener(this);
        // The listener goes on the inner SeekBar, which takes the AdvancedSeekBar's own slot, so
        // onProgressChanged must forward each change back to the wrapper.
        transparencySeekBar.getSeekBar().setOnSeekBarChangeListener(this);

        // The preview key is display only
        keyView.setTouchable(false);
        keyView.setKeyConfig(new KeyConfig("A", KeyType.ST_GAMEPAD_BUTTON_STANDARD));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Always reporting the event as handled stops touches from reaching views beneath the
        // overlay, whether or not a child used them.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onStaticBackgroundChanged(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v == dismissButton) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        transparencySeekBar.onProgressChanged(seekBar, progress, fromUser);
        // Progress is divided by 100, so a progress of 40 gives the preview key an alpha of 0.4.
        keyView.setAlpha(progress / 100.0f);
        listener.onTransparencyChanged(progress);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] screenLocation = new int[2];
        container.getLocationOnScreen(screenLocation);

        // Panel bounds in screen coordinates, so they compare directly with the event's raw
        // coordinates.
        Rect rect = new Rect(
                screenLocation[0],
                screenLocation[1],
                screenLocation[0] + container.getMeasuredWidth(),
                screenLocation[1] + container.getMeasuredHeight());

        // A touch outside the panel dismisses it
        if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
            return super.onTouchEvent(event);
        } else {
            // Reuses the dismiss button's click path so that outside taps and button taps hide the
            // overlay the same way.
            dismissButton.performClick();
            return true;
        }
    }

    public void setListener(EditorSettingsListener listener) {
        this.listener = listener;
    }

    public void setShowStaticBackground(boolean value) {
        // The switch fires onCheckedChanged only when the state actually changes, which then
        // notifies the listener.
        staticBackgroundSwitch.setChecked(value);
    }

    public void setTransparency(int value) {
        transparencySeekBar.getSeekBar().setProgress(value);
        // The listener is told explicitly because setProgress does not call back when the value is
        // unchanged; when the value does change, the listener hears it twice.
        listener.onTransparencyChanged(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
