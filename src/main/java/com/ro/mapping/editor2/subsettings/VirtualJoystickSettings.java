/*
 * Settings page for virtual joystick configurations. It has seek bars for the minimum effective
 * radius and for X and Y sensitivity, plus a swipe-up-out switch with a scale bar and a percentage
 * bar. setConfig copies a JoystickConfig into the controls and applyToJoystickConfig copies them
 * back, with each field converted by its widget's own scale. Fields are bound in inflateLayout,
 * which must run before either.
 */
package com.ro.mapping.editor2.subsettings;

import android.content.Context;
import android.widget.Switch;

import app.res.ResId;
import app.res.ResLayout;
import app.res.ResString;

import util.IntArrays;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.editor2.widget.MinEffectiveRadiusPercentageSeekBar;
import com.ro.mapping.editor2.widget.SensitivitySeekBar;
import com.ro.mapping.editor2.widget.SwipOutPercentSeekBar;
import com.ro.mapping.editor2.widget.SwipOutSeekBar;

public class VirtualJoystickSettings extends SettingsScrollView {

    private MinEffectiveRadiusPercentageSeekBar minRadiusSeekBar;
    private SensitivitySeekBar sensitivityXSeekBar;
    private SensitivitySeekBar sensitivityYSeekBar;
    private Switch swipeUpOutSwitch;
    private SwipOutSeekBar swipeUpScaleSeekBar;
    private SwipOutPercentSeekBar swipeUpPercentSeekBar;

    public VirtualJoystickSettings(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        minRadiusSeekBar = findViewById(ResId.sbPercentage);
        sensitivityXSeekBar = findViewById(ResId.sbSensitivityX);
        sensitivityYSeekBar = findViewById(ResId.sbSensitivityY);

        swipeUpOutSwitch = findViewById(ResId.swEnableSwipeUpOut);
        swipeUpScaleSeekBar = findViewById(ResId.sbSUScale);
        swipeUpPercentSeekBar = findViewById(ResId.sbSUPercentage);
    }

    @Override
    public boolean acceptsConfig(InputConfig inputConfig) {
        // Both the plain and the fixed joystick types are accepted; applying keeps a fixed joystick
        // fixed.
        int[] joystickTypes = new int[]{JoystickType.ST_TOUCHSCREEN_JOYSTICK, JoystickType.ST_TOUCHSCREEN_FIXED_JOYSTICK};
        return IntArrays.contains(joystickTypes, inputConfig.type);
    }

    @Override
    public void applyToJoystickConfig(JoystickConfig config) {
        // A fixed joystick stays fixed; any other type is saved as ST_TOUCHSCREEN_JOYSTICK.
        if (config.type != JoystickType.ST_TOUCHSCREEN_FIXED_JOYSTICK) {
            config.type = JoystickType.ST_TOUCHSCREEN_JOYSTICK;
        }
        // Stored as a fraction: bar progress 25 saves 0.25.
        config.minEffectiveRadiusPercentage = minRadiusSeekBar.getMinEffectiveRadiusPercentage();
        // Sensitivity is set as one X,Y pair through setSensitivity. Each bar gives progress /
        // 100, so 80 becomes 0.8.
        config.setSensitivity(sensitivityXSeekBar.getSensitivity(), sensitivityYSeekBar.getSensitivity());
        // swipeUpPercentage is the raw bar progress, 50 to 100, not a fraction.
        config.swipeUpPercentage = swipeUpPercentSeekBar.getPercentage();
        // swipeUpOut is stored as 1 or 0; setConfig treats only 1 as on.
        config.swipeUpOut = swipeUpOutSwitch.isChecked() ? 1 : 0;
        // swipeUpScale is the raw progress of a 20 to 300 bar.
        config.swipeUpScale = swipeUpScaleSeekBar.getValue();
    }

    @Override
    protected int getLayout() {
        return ResLayout.settings_virtual_joystick_mode;
    }

    @Override
    public int getTitle() {
        return ResString.title_virtual_joystick_mode;
    }

    @Override
    public void setConfig(JoystickConfig config) {
        // Each float is multiplied by 100 and truncated back to a bar position, so 0.255 lands on
        // 25.
        minRadiusSeekBar.setMinEffectiveRadiusPercentage(config.minEffectiveRadiusPercentage);
        sensitivityXSeekBar.setSensitivity(config.sensitivityX());
        sensitivityYSeekBar.setSensitivity(config.sensitivityY());

        swipeUpOutSwitch.setChecked(config.swipeUpOut == 1);
        swipeUpScaleSeekBar.setValue(config.swipeUpScale);
        swipeUpPercentSeekBar.setPercentage(config.swipeUpPercentage);
    }
}
