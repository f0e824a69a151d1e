package com.ro.mapping.editor2.subsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;

/**
 * One page of the per-button settings: it shows a config's fields and writes them back. A page
 * overrides the setConfig/applyTo pair of the config class it edits; the other pair does nothing.
 */
public abstract class SettingsScrollView extends ScrollView {

    public SettingsScrollView(Context context) {
        super(context);
        // Runs in the super constructor, before a subclass's own fields are set, so getLayout must
        // not depend on them.
        inflateLayout();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getLayout(), this);
    }

    protected abstract int getLayout();

    public abstract int getTitle();

    /**
     * The settings view opens on the lowest-index page for which this is true.
     */
    public abstract boolean acceptsConfig(InputConfig inputConfig);

    public void setConfig(KeyConfig config) {
    }

    public void setConfig(JoystickConfig config) {
    }

    public void applyToKeyConfig(KeyConfig config) {
    }

    public void applyToJoystickConfig(JoystickConfig config) {
    }
}
