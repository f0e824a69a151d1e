package app.floating;

import android.view.WindowManager;

/** A view that the floating service adds to the window manager, with the parameters it gives. */
public interface FloatingLayoutProvider {
    /**
     * The floating service adds this view with these parameters, so its size and position come
     * from here.
     */
    WindowManager.LayoutParams getFloatingLayoutParams();
}
