package com.ro.mapping.base.utils;

import android.graphics.Point;

import com.ro.mapping.base.protocol.Coordinate;

/**
 * Converts screen pixels to config units and back. A config unit is 1/10000 of the screen's width
 * (x) or height (y), so a config fits any screen size.
 */
public class Converter {
    private static final int UNITS = 10000;
    private final Point screenSize;

    private Converter(Point screenSize) {
        this.screenSize = screenSize;
    }

    public static Converter with(Point screenSize) {
        return new Converter(screenSize);
    }

    /**
     * @param axis 0 for a length along the width, 1 along the height
     */
    public short configLength(int length, int axis) {
        // Multiplies before dividing to keep precision: 540 px on a 1080-wide screen gives 5000. A
        // zero screen size throws ArithmeticException.
        return (short) (length * UNITS / (axis == 0 ? screenSize.x : screenSize.y));
    }

    public Coordinate configPoint(int x, int y) {
        return new Coordinate(configLength(x, 0), configLength(y, 1));
    }

    public Point screenPoint(int x, int y) {
        // Integer division truncates, so a round trip can land a pixel short.
        return new Point(x * screenSize.x / UNITS, y * screenSize.y / UNITS);
    }

    /**
     * A radius stored with configLength(length, 1), back in pixels.
     */
    public int screenRadius(int radius) {
        // Uses the height, matching configLength(..., 1). Using the width would stretch radii on a
        // screen that is not square.
        return radius * screenSize.y / UNITS;
    }
}
