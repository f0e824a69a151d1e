package com.ro.mapping.sdk.config;

import com.ro.mapping.base.config.GamepadConfig;

/**
 * The default config: no package, nothing mapped.
 */
public class EmptyGamepadConfig extends GamepadConfig {

    public EmptyGamepadConfig() {
        // A binder trip returns a plain GamepadConfig, and this id is what still marks it.
        id = "empty";
    }
}
