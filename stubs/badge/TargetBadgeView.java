package badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * STAND-IN for the badge library's badge bound to a target view (README: "Stand-ins").
 */
public abstract class TargetBadgeView extends BadgeView {
    protected View targetView;
    protected ViewGroup windowRoot;

    public TargetBadgeView(Context context) {
        super(context);
    }

    /** Puts the badge into the window root (inOverlay) or back on its target. */
    protected abstract void reattach(boolean inOverlay);

    /** Shows the badge beside target, in the target's parent. */
    public void bindTarget(View target) {
        targetView = target;
        View root = target.getRootView();
        windowRoot = root instanceof ViewGroup ? (ViewGroup) root : null;
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).addView(this);
        }
    }
}
