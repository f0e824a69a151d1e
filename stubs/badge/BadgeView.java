package badge;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for the badge library's badge view (README: "Stand-ins"): the tab bar only names it.
 */
public class BadgeView extends View {

    public interface BadgeListener {
    }

    public BadgeView(Context context) {
        super(context);
    }
}
