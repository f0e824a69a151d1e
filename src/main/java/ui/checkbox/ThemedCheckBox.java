/*
 * Builds a checkbox that reads Material checkbox attributes on top of AppCompat. The constructor
 * wraps the context in a theme overlay, applies buttonTint when it is set, and records
 * useMaterialThemeColors. When the view is attached with that flag on and no tint set, it applies
 * a tint list made from the theme's activated, surface and on-surface colors. That list is built
 * on first use and then reused.
 */
package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedCheckBox extends AppCompatCheckBox {

    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    /**
     * Rows line up with the indices of the colors array in getMaterialThemeColorsTintList. A
     * ColorStateList uses the first row that matches, so the order matters.
     */
    private static final int[][] enabledStateList =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    private ColorStateList themeColorsTintList;
    private boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay-wrapped context goes to super, so getContext and the attribute lookups below
        // resolve against the overlay theme.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        Context themedContext = getContext();

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);

        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            themedContext,
                            attributes,
                            R.styleable.MaterialCheckBox_buttonTint));
        }

        useMaterialThemeColors =
                attributes.getBoolean(
                        R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

        // Recycled once both values have been read; the array must not be used after this.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeColorsTintList == null) {
            int[][] states = enabledStateList;
            int[] colors = new int[states.length];

            int colorControlActivated =
                    MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface =
                    MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface =
                    MaterialColors.getColor(this, R.attr.colorOnSurface);

            // Each color blends a theme color over the surface at the given alpha: checked and
            // enabled uses the full activated color, unchecked and enabled uses on-surface at
            // 0.54, and both disabled states use on-surface at 0.38.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            themeColorsTintList = new ColorStateList(states, colors);
        }

        return themeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An existing tint, for example one from buttonTint, wins, and the theme colors are
        // applied only when no tint is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false sets the tint to null, which removes any tint, including one that came from
     * buttonTint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
