/*
 * Floating icon overlay view with no behavior of its own: each constructor chains to the
 * three-argument one, passing null attributes and zero style, so the base class handles
 * everything.
 */
package app.overlay;

import android.content.Context;
import android.util.AttributeSet;

import com.ro.gameassistant.view.BaseFloatingIconView;

public class FloatingIconView extends BaseFloatingIconView {

    public FloatingIconView(Context context) {
        this(context, null);
    }

    public FloatingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
