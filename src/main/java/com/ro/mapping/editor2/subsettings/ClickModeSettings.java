/*
 * Settings page that edits a key's touch click mode: a radio group picks one of four click types,
 * linked to KeyType values through the shared clickMethods table, with an FPS bar for autofire and
 * a duration bar for the press and release modes. setConfig loads a KeyConfig into the controls,
 * onCheckedChanged shows only the bar the chosen mode uses, and applyToKeyConfig writes the
 * controls back. inflateLayout must run first, since it binds every view field the other methods
 * read.
 */
package com.ro.mapping.editor2.subsettings;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.res.ResId;
import app.res.ResLayout;
import app.res.ResString;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.editor2.widget.DurationSeekBar;
import com.ro.mapping.editor2.widget.FpsSeekBar;

public class ClickModeSettings extends SettingsScrollView implements RadioGroup.OnCheckedChangeListener {

    /**
     * Maps each click KeyType to its radio button id. It is read both ways, by key in setConfig
     * and acceptsConfig and by value in applyToKeyConfig, so each id must stay unique.
     */
    public static final SparseIntArray clickMethods = new SparseIntArray(4);

    static {
        clickMethods.put(KeyType.ST_TOUCHSCREEN_CLICK_STANDARD, ResId.rbStandard);
        clickMethods.put(KeyType.ST_TOUCHSCREEN_CLICK_TURBO, ResId.rbAutofire);
        clickMethods.put(KeyType.ST_TOUCHSCREEN_CLICK_WHEN_PRESS, ResId.rbClickWhenPress);
        clickMethods.put(KeyType.ST_TOUCHSCREEN_CLICK_WHEN_RELEASE, ResId.rbClickWhenRelease);
    }

    private LinearLayout durationLayout;
    private DurationSeekBar durationSeekBar;
    private LinearLayout fpsLayout;
    private FpsSeekBar fpsSeekBar;
    private TextView methodDetail;
    private RadioGroup clickMethod;
    private Switch combSwitch;

    public ClickModeSettings(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        clickMethod = findViewById(ResId.rgClickMethod);
        methodDetail = findViewById(ResId.tvMethodDetail);
        fpsLayout = findViewById(ResId.llFps);
        fpsSeekBar = findViewById(ResId.sbFps);
        durationLayout = findViewById(ResId.llDuration);
        durationSeekBar = findViewById(ResId.sbDuration);
        combSwitch = findViewById(ResId.swEnableComb);

        // Registering the listener lets clickMethod.check in setConfig also update which bar and
        // detail text are shown.
        clickMethod.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean acceptsConfig(InputConfig inputConfig) {
        return inputConfig instanceof KeyConfig && clickMethods.indexOfKey(inputConfig.type) >= 0;
    }

    @Override
    public void applyToKeyConfig(KeyConfig config) {
        int checkedId = clickMethod.getCheckedRadioButtonId();
        // indexOfValue searches the four ids. A result of -1, for instance when no button is
        // checked, leaves config.type and config.duration untouched.
        int index = clickMethods.indexOfValue(checkedId);
        if (index >= 0) {
            config.type = clickMethods.keyAt(index);
            if (checkedId == ResId.rbAutofire) {
                // With the FPS bar at 5, duration is 500 / 5 = 100. The standard mode writes no
                // duration, so the previous value stays.
                config.duration = fpsSeekBar.getDurationFromFps();
            } else if (checkedId == ResId.rbClickWhenPress || checkedId == ResId.rbClickWhenRelease) {
                config.duration = durationSeekBar.getDuration();
            }
        }

        // combType is stored as 1 when the switch is on and 0 otherwise, matching the == 1 test in
        // setConfig.
        if (combSwitch.isChecked()) {
            config.combType = 1;
        } else {
            config.combType = 0;
        }
    }

    @Override
    protected int getLayout() {
        return ResLayout.settings_touch_mode;
    }

    @Override
    public int getTitle() {
        return ResString.title_touch_click_mode;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Autofire shows only the FPS bar, press and release show only the duration bar, and
        // standard hides both. Any other id changes nothing.
        if (checkedId == ResId.rbStandard) {
            fpsLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.GONE);
            methodDetail.setText(ResString.detail_touch_click_standard);
        } else if (checkedId == ResId.rbAutofire) {
            fpsLayout.setVisibility(View.VISIBLE);
            durationLayout.setVisibility(View.GONE);
            methodDetail.setText(ResString.detail_touch_click_autofire);
        } else if (checkedId == ResId.rbClickWhenPress) {
            fpsLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
            methodDetail.setText(ResString.detail_touch_click_when_press);
        } else if (checkedId == ResId.rbClickWhenRelease) {
            fpsLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
            methodDetail.setText(ResString.detail_touch_click_when_release);
        }
    }

    @Override
    public void setConfig(KeyConfig config) {
        // The default 0 is returned for types not in clickMethods, so it marks a config with no
        // matching click mode.
        int id = clickMethods.get(config.type, 0);
        if (id == 0) {
            clickMethod.check(ResId.rbStandard);
            // A duration of 0 makes each bar fall back to its own default: 5 FPS and 100 ms.
            fpsSeekBar.setFpsWithDuration(0);
            durationSeekBar.setDuration(0);
        } else {
            clickMethod.check(id);
            // Only the bar for the chosen mode is loaded; the other keeps whatever value it had.
            if (id == ResId.rbAutofire) {
                fpsSeekBar.setFpsWithDuration(config.duration);
            } else if (id == ResId.rbClickWhenPress || id == ResId.rbClickWhenRelease) {
                durationSeekBar.setDuration(config.duration);
            }
        }

        combSwitch.setChecked(config.combType == 1);
    }
}
