/*
 * Settings page for the map-view key type, whose only control is a speed bar. applyToKeyConfig
 * always sets the type to ST_MOBA_VIEW_MAP and stores the bar's speed; setConfig reads back only
 * the speed.
 */
package com.ro.mapping.editor2.subsettings;

import android.content.Context;

import app.res.ResId;
import app.res.ResLayout;
import app.res.ResString;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.editor2.widget.SpeedSeekBar;

public class ViewMapSettings extends SettingsScrollView {

    private SpeedSeekBar speedSeekBar;

    public ViewMapSettings(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        speedSeekBar = findViewById(ResId.sbSpeed);
    }

    @Override
    public boolean acceptsConfig(InputConfig inputConfig) {
        return inputConfig instanceof KeyConfig && inputConfig.type == KeyType.ST_MOBA_VIEW_MAP;
    }

    @Override
    public void applyToKeyConfig(KeyConfig config) {
        config.type = KeyType.ST_MOBA_VIEW_MAP;
        // Speed is stored as progress times 40, so the default progress 5 saves 200.
        config.speed = speedSeekBar.getSpeed();
    }

    @Override
    protected int getLayout() {
        return ResLayout.settings_view_map_mode;
    }

    @Override
    public int getTitle() {
        return ResString.title_view_map_mode;
    }

    @Override
    public void setConfig(KeyConfig config) {
        // Speeds that don't map to progress 1..10 reset the bar to 5; see SpeedSeekBar.setSpeed.
        speedSeekBar.setSpeed(config.speed);
    }
}
