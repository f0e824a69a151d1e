/*
 * Settings page that edits a swipe key: a radio group selects one of four swipe directions, each
 * tied to a KeyType through swipeDirections, and a seek bar sets the swipe width. setConfig fills
 * the controls from a KeyConfig and applyToKeyConfig writes them back. Both read views bound in
 * inflateLayout, which must run first.
 */
package com.ro.mapping.editor2.subsettings;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.RadioGroup;

import app.res.ResId;
import app.res.ResLayout;
import app.res.ResString;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.editor2.widget.SwipOutSeekBar;

public class MoveModeSettings extends SettingsScrollView {

    private static final SparseIntArray swipeDirections = new SparseIntArray(4);

    static {
        swipeDirections.put(KeyType.ST_TOUCHSCREEN_SWIPE_UP, ResId.rbUp);
        swipeDirections.put(KeyType.ST_TOUCHSCREEN_SWIPE_DOWN, ResId.rbDown);
        swipeDirections.put(KeyType.ST_TOUCHSCREEN_SWIPE_LEFT, ResId.rbLeft);
        swipeDirections.put(KeyType.ST_TOUCHSCREEN_SWIPE_RIGHT, ResId.rbRight);
    }

    private RadioGroup directionGroup;
    private SwipOutSeekBar widthSeekBar;

    public MoveModeSettings(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        directionGroup = findViewById(ResId.rgClickMethod);
        widthSeekBar = findViewById(ResId.sbWidth);
    }

    @Override
    public boolean acceptsConfig(InputConfig inputConfig) {
        return inputConfig instanceof KeyConfig
                && swipeDirections.indexOfKey(inputConfig.type) >= 0;
    }

    @Override
    public void applyToKeyConfig(KeyConfig config) {
        int checkedId = directionGroup.getCheckedRadioButtonId();
        // Reverse lookup from the checked button id to its swipe type. With no match (-1) the type
        // is left unchanged, while width is still written.
        int index = swipeDirections.indexOfValue(checkedId);
        if (index >= 0) {
            config.type = swipeDirections.keyAt(index);
        }
        config.width = widthSeekBar.getValue();
    }

    @Override
    protected int getLayout() {
        return ResLayout.settings_touch_move_mode;
    }

    @Override
    public int getTitle() {
        return ResString.title_touch_move_mode;
    }

    @Override
    public void setConfig(KeyConfig config) {
        // Types outside the table get the default 0, so the form starts on the up direction.
        int id = swipeDirections.get(config.type, 0);
        if (id == 0) {
            directionGroup.check(ResId.rbUp);
        } else {
            directionGroup.check(id);
        }
        // width is passed through unscaled; SwipOutSeekBar shows it directly on its 20 to 300
        // scale.
        widthSeekBar.setValue(config.width);
    }
}
