/*
 * Full-screen landscape key-mapping editor overlay that receives every gamepad input id from
 * GamepadServiceManager while attached. A key or axis press is applied on the UI thread to the
 * selected key view: it creates a standard touchscreen-click config at the view's center if the
 * view has none, then names it after the key. On custom ROMs, pressing a second key while the
 * first is still recorded builds a combined "new+previous" name. HOME presses show a hint at most
 * once per 2000 ms. The editor saves through onSave when the foreground app changes and when
 * global gamepad-to-mouse mode is turned on.
 */
package app.overlay;

import app.observer.SettingObserver;
import app.system.ToastUtil;
import settings.AppSettingKeys;
import gamepad.service.GamepadServiceManager;

import app.callback.ServerCallback;
import app.floating.FloatingLayoutProvider;
import util.ScreenUtils;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ro.gameassistant.R;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.Coordinate;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.InputId;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.base.utils.Converter;
import com.ro.mapping.editor2.core.GamepadEditorView;
import com.ro.mapping.editor2.core.KeyConfigView;
import com.ro.mapping.editor2.subsettings.ClickModeSettings;

import java.util.ArrayList;
import java.util.List;

import util.RomChecker;

public class KeyMappingView extends GamepadEditorView implements FloatingLayoutProvider {

    /**
     * Uptime in ms of the last HOME press that showed the hint. It is used for the 2000 ms
     * debounce.
     */
    private long lastHomePressTime = 0;

    /**
     * Id most recently applied to a selection. An empty string means none. It is written in
     * onInputEvent and read in the posted applyKeyToSelection, hence volatile.
     */
    volatile String lastPressedId = "";
    /**
     * Ids currently held down. An id is added only if absent, so repeated press events for a held
     * key are applied once.
     */
    volatile List<String> pressedIds = new ArrayList<>();


    /**
     * Returning false lets an event pass, as the mouse-button comment says. Returning true marks
     * it as handled here.
     */
    private final ServerCallback inputListener = new ServerCallback.Listener() {
        @Override
        public boolean onInputEvent(final InputEvent event) {
            // On TV devices, mouse buttons are let through before any other check, including HOME.
            if (ScreenUtils.isTvDevice()) {
                // 放行鼠标按键
                switch (event.id) {
                    case "MOUSE_LEFT",
                            "MOUSE_BACK",
                            "MOUSE_FORWARD",
                            "MOUSE_RIGHT",
                            "MOUSE_MIDDLE" -> {
                        return false;
                    }
                }
            }
            if (TextUtils.equals(event.id, "HOME")) {
                // With the accidental-HOME protection setting on, HOME is always let through
                // without a hint.
                if (AppSettingKeys.preventPressHomeAccidentally.getValue()) {
                    return false;
                }
                final long time = SystemClock.uptimeMillis();
                // Debounce button press
                // 防抖 - 2000ms
                if (event.isPressing() && time - lastHomePressTime > 2000) {
                    lastHomePressTime = time;
                    post(() -> showResourceToast());
                    return true;
                }
                return false;
            }
            // 在这里面 检测一次 下面的二次触发
            if (InputId.isKeyId(event.id) || InputId.isAxisId(event.id)) {
                if (event.isPressing()) {
                    if (!pressedIds.contains(event.id)) {
                        pressedIds.add(event.id);
                        // Posted because applyKeyToSelection reads and changes views, which must
                        // happen on the UI thread.
                        post(() -> applyKeyToSelection(event));
                    }
                } else {
                    if (pressedIds.contains(event.id)) {
                        pressedIds.remove(event.id);
                        // Releasing the key that was last applied clears it, so a later press is
                        // named alone rather than as a combination.
                        if (event.id.equals(lastPressedId)) {
                            lastPressedId = "";
                        }
                    }
                }
            }
            return true;
        }

        private static void showResourceToast() {
            ToastUtil.showResource(R.string.hint_release_home);
        }

        private void applyKeyToSelection(InputEvent event) {
            var selection = getSelection();
            // Presses while no KeyConfigView is selected change nothing here, though they are
            // still tracked in pressedIds.
            if (selection instanceof KeyConfigView keyConfigView) {
                var keyConfig = keyConfigView.getInputConfig();
                if (keyConfig == null) {
                    keyConfig = new KeyConfig(event.id, KeyType.ST_TOUCHSCREEN_CLICK_STANDARD);
                    // Center of the key view in this view's coordinates, e.g. x 100 and width 80
                    // give 140. Converter maps it through the screen size into config coordinates
                    // before it is stored.
                    final var point = new Point((int) keyConfigView.getX() + keyConfigView.getWidth() / 2,
                            (int) keyConfigView.getY() + keyConfigView.getHeight() / 2);
                    final Coordinate realPoint = Converter.with(ScreenUtils.getScreenSize())
                            .configPoint(point.x, point.y);
                    keyConfig.setTouchCenter(realPoint.x, realPoint.y);
                    // A new config is added to the gamepad config and the layout is refreshed, so
                    // it exists before it is renamed below.
                    getGamepadConfig().keyConfigs.add(keyConfig);
                    getGamepadLayout().refresh();
                }

                // Combination branch: hold A (lastPressedId "A"), then press B, and the name
                // becomes "B+A" on custom ROMs.
                if (lastPressedId != "" && !event.id.equals(lastPressedId) && RomChecker.isCustomRom()) {
                    if (!keyConfig.name.contains("+")) {
                        // For a config not yet named as a combination, a type with no entry in
                        // clickMethods (looked up with -1 as the default) is reset to the standard
                        // click.
                        var defType = ClickModeSettings.clickMethods.get(keyConfig.type, -1);
                        if (defType == -1) {
                            keyConfig.type = KeyType.ST_TOUCHSCREEN_CLICK_STANDARD;
                        }
                    }

                    keyConfig.name = event.id + "+" + lastPressedId;
                } else {
                    keyConfig.name = event.id;
                }

                keyConfigView.setKeyConfig(keyConfig);
                // After a combination the last id becomes the newer key, so "B+A" leaves
                // lastPressedId as "B".
                if (!event.id.equals(lastPressedId)) {
                    lastPressedId = event.id;
                }
            }
        }
    };
    /**
     * Saves the edited mapping whenever the current app changes. It is registered only while
     * attached.
     */
    private final CurrentAppChangedReceiver appChangedReceiver = new CurrentAppChangedReceiver(this::onSave);
    private SettingObserver settingsObserver = null;

    public KeyMappingView(Context context) {
        super(context);
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        WindowManager windowManager = getContext().getSystemService(WindowManager.class);
        Point realSize = new Point();
        // getRealSize includes the system bar areas, so the window covers the whole physical
        // display.
        windowManager.getDefaultDisplay().getRealSize(realSize);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = realSize.x;
        params.height = realSize.y;
        params.gravity = Gravity.START | Gravity.TOP;

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Called here for its effect on this view each time the params are built: it hides the
        // status and navigation bars in immersive sticky mode.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return params;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens to every known input id, so the filtering above decides what is handled.
        final String[] allIds = InputId.allIds.toArray(new String[0]);
        GamepadServiceManager.getInstance().registerCallback(inputListener, allIds);
        appChangedReceiver.register(getContext());
        // A new observer is made on each attach. It saves only when the setting reads true after
        // the change.
        settingsObserver = new SettingObserver(getContext().getContentResolver(), AppSettingKeys.globalGamepadToMouseMode.getKey()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (AppSettingKeys.globalGamepadToMouseMode.getValue()) {
                    KeyMappingView.this.onSave();
                }
            }
        };
        settingsObserver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GamepadServiceManager.getInstance().unregisterCallback(inputListener);
        appChangedReceiver.unregister(getContext());
        // Relies on onAttachedToWindow having set the observer first.
        settingsObserver.unregister();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isGamepadForeground() {
        var packageName = getGamepadConfig().packageName;
        // TextUtils.equals treats two nulls as equal, so a null config package matches a null
        // foreground package.
        return TextUtils.equals(packageName, ForegroundAppMonitorV4Service.getCurrentPackage());
    }
}
