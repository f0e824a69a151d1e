package com.ro.mapping.base.config;

/**
 * One mapped input of a config: its input id (name), its type code and its touch centre, in config
 * units (see Converter).
 */
public abstract class InputConfig {
    public String name;
    public int type;
    public boolean hideFromUi;
    /**
     * In config units: 0..10000 across the screen for a point on it.
     */
    public short touchX, touchY;

    public void setTouchCenter(short x, short y) {
        touchX = x;
        touchY = y;
    }

    /**
     * The main type of the type code (KeyType.MT_* or JoystickType.MT_*).
     */
    public int mainType() {
        // Drops the sub-index byte. For example, 0x0203 gives 2.
        return type >> 8;
    }
}
