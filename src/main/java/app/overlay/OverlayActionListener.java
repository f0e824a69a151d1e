/*
 * Callbacks a host implements for overlay actions, such as opening the editor.
 */
package app.overlay;

public interface OverlayActionListener {

    void onDrawerHidden();

    void openEditor();

    void openGamepadTest();

    void startVideoRecord();

    void startAdapterScheme();

    void openGuide();

}
