/*
 * Defines a checkable FrameLayout tab. Subclasses supply the badge, icon placement and title
 * models, along with the views that show them.
 */
package tabbar;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import badge.BadgeView;

public abstract class BaseTab extends FrameLayout implements Checkable {

    public BaseTab(Context context) {
        super(context);
    }

    public BaseTab getTab() {
        return this;
    }

    public View getTabView() {
        // Goes through getTab, so a subclass that overrides getTab changes the returned view too.
        return getTab();
    }

    public abstract Badge getBadge();

    public abstract BadgeView getBadgeView();

    public abstract Placement getIcon();

    @Deprecated
    public abstract ImageView getIconView();

    public abstract Title getTitle();

    public abstract TextView getTitleView();
}
