package com.ro.mapping.base.protocol;

/**
 * A point in config units (see Converter).
 */
public class Coordinate {
    /**
     * Shorts are enough for 0..10000. A point off the screen falls outside that range.
     */
    public final short x, y;

    public Coordinate(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
