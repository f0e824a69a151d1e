/*
 * Describes a badge's look and behavior as a read-only view over a builder. BadgeBuilder starts
 * with default colors, sizes, gravity and flags, build wraps it, and each getter reads the
 * matching builder field. The Badge keeps the builder itself rather than a copy, so every getter
 * reads that builder's current fields.
 */
package tabbar;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

import badge.BadgeView;

public class Badge {
    public static class BadgeBuilder {
        private int backgroundColor, textColor;
        private int borderWidth;
        private Drawable background;
        private boolean animated;
        private float elevation, textSize;
        private float padding;
        private int xOffset;
        private String text;
        private int gravity;
        private int horizontalMargin;
        private int verticalMargin;
        private boolean clipped;
        private BadgeView.BadgeListener badgeListener;
        private boolean shown;

        public BadgeBuilder() {
            // Colors are ARGB ints with 0xFF alpha, so both default colors are fully opaque.
            backgroundColor = 0xFFE84E40;
            textColor = 0xFFFFFFFF;
            borderWidth = 0;
            background = null;
            animated = false;
            elevation = 0.0f;
            textSize = 11;
            padding = 5;
            xOffset = 0;
            // A default badge has null text, so getText returns null for it.
            text = null;
            // Gravity combines two flags, placing a default badge at the top end corner.
            gravity = Gravity.TOP | Gravity.END;
            horizontalMargin = 1;
            verticalMargin = 1;
            clipped = false;
            badgeListener = null;
            // A default badge is shown, and it is not animated, clipped or elevated.
            shown = true;
        }

        public Badge build() {
            return new Badge(this);
        }
    }

    public int getBackgroundColor() {
        return params.backgroundColor;
    }

    public int getGravity() {
        return params.gravity;
    }

    public int getXOffset() {
        return params.xOffset;
    }

    public float getPadding() {
        return params.padding;
    }

    public String getText() {
        return params.text;
    }

    public int getTextColor() {
        return params.textColor;
    }

    public float getTextSize() {
        return params.textSize;
    }

    public Drawable getBackground() {
        return params.background;
    }

    public int getHorizontalMargin() {
        return params.horizontalMargin;
    }

    public int getVerticalMargin() {
        return params.verticalMargin;
    }

    public BadgeView.BadgeListener getBadgeListener() {
        return params.badgeListener;
    }

    public int getBorderWidth() {
        return params.borderWidth;
    }

    public float getElevation() {
        return params.elevation;
    }

    public boolean isAnimated() {
        return params.animated;
    }

    public boolean isClipped() {
        return params.clipped;
    }

    public boolean isShown() {
        return params.shown;
    }

    private BadgeBuilder params;

    /**
     * The constructor is private, so build is the only way to create a Badge.
     */
    private Badge(BadgeBuilder params) {
        this.params = params;
    }
}
