/*
 * Maps animation progress through evenly spaced stop values, interpolating linearly between the
 * two stops around the input and clamping input outside 0 to 1.
 */
package animation;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator implements Interpolator {
    private final float[] stops;
    private final float step;

    protected PiecewiseInterpolator(float[] stops) {
        this.stops = stops;
        // Stops are spaced evenly, so this needs at least two stops.
        this.step = 1f / (stops.length - 1);
    }

    @Override
    public float getInterpolation(float progress) {
        if (progress >= 1.0f) return 1.0f;
        if (progress <= 0.0f) return 0.0f;

        // The clamp keeps position+1 in range; with five stops, progress 0.6 gives position 2 and
        // returns stops[2] plus 0.4 of the gap to stops[3].
        int position = Math.min((int) (progress * (stops.length - 1)), stops.length - 2);
        float quantized = position * step;
        float diff = progress - quantized;
        return stops[position] + (diff / step) * (stops[position + 1] - stops[position]);
    }
}
