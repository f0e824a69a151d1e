package com.ro.mapping.sdk.config;

import com.ro.mapping.base.config.GamepadConfig;

/**
 * The config applied to an app that has none: the gamepad stays a plain gamepad, nothing mapped.
 */
public class StandardGamepadConfig extends GamepadConfig {

    public StandardGamepadConfig() {
        // A binder trip returns a plain GamepadConfig, and this id is what still marks it.
        id = "standard";
    }
}
