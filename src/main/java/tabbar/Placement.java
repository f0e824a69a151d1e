/*
 * Holds position and size settings for a tab icon. PlacementBuilder sets the defaults, build wraps
 * it, and each getter reads the builder's matching field.
 */
package tabbar;

import android.view.Gravity;

public class Placement {
    public static class PlacementBuilder {
        private int xOffset;
        private int yOffset;
        private int width;
        private int height;
        private int gravity;
        private int padding;

        public PlacementBuilder() {
            xOffset = 0;
            yOffset = 0;
            // Width and height start at -1 rather than a measured size; offsets and padding start
            // at zero and gravity at START.
            width = -1;
            height = -1;
            gravity = Gravity.START;
            padding = 0;
        }

        public Placement build() {
            return new Placement(this);
        }
    }

    public int getGravity() {
        return params.gravity;
    }

    public int getHeight() {
        return params.height;
    }

    public int getWidth() {
        return params.width;
    }

    public int getPadding() {
        return params.padding;
    }

    public int getYOffset() {
        return params.yOffset;
    }

    public int getXOffset() {
        return params.xOffset;
    }

    private PlacementBuilder params;

    /**
     * Keeps the builder by reference, and build is the only creator.
     */
    private Placement(PlacementBuilder params) {
        this.params = params;
    }
}
