package app.overlay;

public interface OverlayActionListener {

    void onOverlayShown();

    void onOverlayHidden();

    void onEditStarted();

    void onEditFinished();

    void onSettingsRequested();

    void onExitRequested();

}
