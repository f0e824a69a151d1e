/*
 * Distance between two points, as the length of their difference.
 */
package com.ro.mapping.base.utils;

import android.graphics.PointF;

public class Maths {

    public static float distance(PointF a, PointF b) {
        return PointF.length(a.x - b.x, a.y - b.y);
    }
}
