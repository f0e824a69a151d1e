package listener;

/**
 * Hears the visibility (View.VISIBLE / View.GONE) that ForegroundAppMonitorV4Service's
 * ContentChangeDispatcher derives from accessibility pane events.
 */
public interface VisibilityListener {
    /**
     * Called with a View visibility constant for each derived change.
     */
    void onVisibilityChanged(int visibility);
}
