/*
 * Hosts the gamepad mapping editor: it inflates a layout holding the editable button layout, a
 * toolbar and two settings panels, and acts as the callback for each of them. Toolbar and settings
 * actions become changes to the current GamepadConfig, such as alpha, title, toolbar position or
 * removed buttons, or are forwarded to an EditorCallback. Button drags reported by the layout
 * drive the toolbar's delete area. Positions are stored in config coordinates and converted to and
 * from screen points with Converter, using the layout's screen size.
 */
package com.ro.mapping.editor2.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.res.ResId;
import app.res.ResLayout;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.protocol.Coordinate;
import com.ro.mapping.base.utils.Converter;

public class GamepadEditorView extends FrameLayout implements EditorToolbar.EditorToolbarCallback,
        GamepadConfigLayout.GamepadConfigCallbacks,
        InputConfigSettingsView.SettingsListener,
        EditorSettingsView.EditorSettingsListener {
    private GamepadConfigLayout gamepadLayout;
    private EditorToolbar toolbar;
    private InputConfigSettingsView settingsView;
    private EditorSettingsView editorSettingsView;
    private EditorCallback editorCallback;
    private Drawable staticBackground;

    /**
     * Display labels keyed by Android key code for face, shoulder, d-pad, home, start and select
     * buttons.
     */
    private static final SparseArray<String> buttonLabels = new SparseArray<>();
    static {
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_X, "X");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_Y, "Y");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_Z, "Z");

        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_A, "A");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_B, "B");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_C, "C");

        buttonLabels.put(KeyEvent.KEYCODE_HOME, "HOME");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_L1, "L1");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_L2, "L2");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_R1, "R1");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_R2, "R2");

        buttonLabels.put(KeyEvent.KEYCODE_DPAD_UP, "UP");
        buttonLabels.put(KeyEvent.KEYCODE_DPAD_DOWN, "DOWN");
        buttonLabels.put(KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
        buttonLabels.put(KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");

        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_START, "START");
        buttonLabels.put(KeyEvent.KEYCODE_BUTTON_SELECT, "SELECT");
    }

    public GamepadEditorView(Context context) {
        super(context);
        initViews();
    }

    private void updateToolbarPosition() {
        GamepadConfig config = gamepadLayout.getConfig();
        toolbar.setConfigTitle(config.title());
        int x = config.toolbarLocationX();
        int y = config.toolbarLocationY();
        Point screenSize = gamepadLayout.getScreenSize();
        // A stored toolbar location of (0, 0) means none was saved, so the toolbar is centered at
        // the top with a top margin of one fifteenth of the screen height, for example 72 px on a
        // 1080 px tall screen.
        if (x == 0 && y == 0) {
            // Default: top, horizontally centered
            FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            toolbarParams.setMargins(0, screenSize.y / 15, 0, 0);
            toolbar.requestLayout();
        } else {
            // Otherwise the saved config coordinate is turned back into a screen point, which
            // reverses the conversion done in onSave.
            toolbar.setLocation(Converter.with(screenSize).screenPoint(x, y));
        }
    }

    @Override
    public void onTransparencyChanged(int percent) {
        // The slider percent 0..100 maps to alpha 0..1, for example 40 gives 0.4; setGamepadConfig
        // maps it back with (int) (alpha * 100).
        gamepadLayout.getConfig().alpha = percent / 100f;
    }

    @Override
    public void onSave() {
        // Leaves delete mode and closes the button settings panel before the config is captured.
        toolbar.setDeleteMode(false);
        settingsView.setVisibility(GONE);
        GamepadConfig config = gamepadLayout.getConfig();

        // Stores the toolbar title under the key "default" with no description.
        config.addTitleAndDescription("default", toolbar.getConfigTitle(), null);
        Point screenSize = gamepadLayout.getScreenSize();
        Point toolbarPoint = toolbar.getLocation();
        // Save toolbar screen offset for later use as coordinate
        Coordinate configCoordinate = Converter.with(screenSize).configPoint(toolbarPoint.x, toolbarPoint.y);
        config.setToolbarLocation(configCoordinate.x, configCoordinate.y);

        // Expects setEditorCallback to have been called first, because no null check is made here.
        editorCallback.onSaveConfig(config);
    }

    @Override
    public void onSave(InputConfig config) {

    }

    @Override
    public void onEdit() {
        if (editorCallback != null) {
            editorCallback.onTitleChanged(toolbar.getConfigTitle());
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfigClick(InputConfig config) {
        // A tapped button opens the settings panel for that button's config.
        settingsView.setVisibility(VISIBLE);
        settingsView.setConfig(config);
    }

    @Override
    public void onSettings() {
        editorSettingsView.setVisibility(VISIBLE);
    }

    public GamepadConfigLayout getGamepadLayout() {
        return gamepadLayout;
    }

    public GamepadConfig getGamepadConfig() {
        return gamepadLayout.getConfig();
    }

    public DraggableButtonView getSelection() {
        return gamepadLayout.getSelection();
    }

    @Override
    public void onFocusChanged(InputConfig config, boolean hasFocus) {
        // No action here
    }

    @Override
    public void onCloud() {
        // The cloud action is passed straight to the callback as a confirmed exit.
        editorCallback.onExitConfirmed();
    }

    @Override
    public void onStaticBackgroundChanged(boolean showBackground) {
        // Shows the drawable given to setStaticBackground, or clears the background.
        setBackground(showBackground ? staticBackground : null);
    }

    @Override
    public void onClean() {
        gamepadLayout.clearConfigs();
    }

    @Override
    public void onButtonDrag(DraggableButtonView buttonView, Point rawPosition, int gesture) {
        // While a button moves, the toolbar shows its delete area and highlights it when the raw
        // touch point is over it.
        if (gesture == MotionEvent.ACTION_MOVE) {
            toolbar.setDeleteMode(true);
            toolbar.setCanBeDeleteState(toolbar.isInDeleteArea(rawPosition));
        } else if (gesture == MotionEvent.ACTION_UP) {
            // Releasing over the delete area removes the button, and the delete state is reset
            // whatever the drop point.
            if (toolbar.isInDeleteArea(rawPosition)) {
                gamepadLayout.removeButton(buttonView);
            }
            toolbar.setCanBeDeleteState(false);
            toolbar.setDeleteMode(false);
        }
    }

    protected void initViews() {
        // The layout must be inflated into this view before the child lookups below can find
        // anything.
        LayoutInflater.from(getContext()).inflate(ResLayout.widget_gamepad_config_editor, this);
        gamepadLayout = findViewById(ResId.flConfigLayout);
        toolbar = findViewById(ResId.flToolbar);
        settingsView = findViewById(ResId.flSettings);
        editorSettingsView = findViewById(ResId.flEditorSettings);

        // The layout is made editable and all four children report back to this view.
        gamepadLayout.setEditable(true);
        gamepadLayout.setGamepadConfigLayoutCallbacks(this);
        toolbar.setEditorToolbarCallback(this);
        settingsView.setOnActionListener(this);
        editorSettingsView.setListener(this);
    }

    public void setCustomTitle(String title) {
        toolbar.setConfigTitle(title);
    }

    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setGamepadConfig(GamepadConfig config) {
        // The static background switch is reset to off for every new config, and the transparency
        // control is synced from the config's alpha before the toolbar is positioned.
        gamepadLayout.setConfig(config);
        editorSettingsView.setShowStaticBackground(false);
        editorSettingsView.setTransparency((int) (config.alpha * 100));
        updateToolbarPosition();
    }

    public void setStaticBackground(Drawable drawable) {
        staticBackground = drawable;
    }

    public interface EditorCallback {
        void onSaveConfig(GamepadConfig config);

        void onTitleChanged(String title);

        void onExitConfirmed();
    }
}
