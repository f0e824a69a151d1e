/*
 * Fills a BaseTab with a badge host view and moves that view between the tab and the window root
 * overlay. obtainIn finds or creates the container and points targetView at the tab. reattach
 * later moves it depending on whether overlay mode is requested.
 */
package tabbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import badge.TargetBadgeView;

public class TabContainer extends TargetBadgeView {
    private TabContainer(Context context) {
        super(context);
    }

    // Reuses the container already attached to the tab, or attaches a new one
    public static TabContainer obtainIn(BaseTab tab) {
        TabContainer tabContainer = null;
        for (int i = 0; i < tab.getChildCount(); i++) {
            View view = tab.getChildAt(i);
            if (view instanceof TabContainer) {
                tabContainer = (TabContainer) view;
                break;
            }
        }
        // Created only when the tab has none, so repeated calls never stack containers.
        if (tabContainer == null) {
            tabContainer = new TabContainer(tab.getContext());
            tab.addView(tabContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // This is set on reused containers too, so the target always matches the tab passed in.
        tabContainer.targetView = tab;
        return tabContainer;
    }

    @Override
    protected void reattach(boolean inOverlay) {
        // The view must leave its current parent first, because adding a view that still has a
        // parent throws IllegalStateException.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (inOverlay) {
            windowRoot.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (targetView instanceof BaseTab) {
            ((BaseTab) targetView).addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Targets that are not a BaseTab go to bindTarget instead of being added directly.
            bindTarget(targetView);
        }
    }

}
