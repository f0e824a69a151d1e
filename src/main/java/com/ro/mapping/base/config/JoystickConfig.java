/*
 * A touch joystick's settings on top of the shared input fields: radius in height-based config
 * units, swipe-up values, and per-axis sensitivity behind a setter.
 */
package com.ro.mapping.base.config;

public class JoystickConfig extends InputConfig {
    public short touchRadius;
    public float minEffectiveRadiusPercentage;
    public int swipeUpOut;
    public int swipeUpScale;
    public int swipeUpPercentage;
    private float sensitivityX, sensitivityY;

    public void setSensitivity(float x, float y) {
        sensitivityX = x;
        sensitivityY = y;
    }

    public float sensitivityX() {
        return sensitivityX;
    }

    public float sensitivityY() {
        return sensitivityY;
    }
}
