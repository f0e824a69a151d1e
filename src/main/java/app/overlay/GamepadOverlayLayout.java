/*
 * Full-screen overlay that draws the active gamepad config's on-screen controls over other apps
 * without taking touches or focus. On attach, it shows the config the gamepad service holds,
 * listens for current-config broadcasts and screen-state broadcasts, and subscribes to the
 * foreground monitor's visibility changes. It hides itself when every joystick and key in the
 * config is marked hidden or the display is not in landscape rotation. That check is re-run on
 * each config change and each configuration change.
 */
package app.overlay;

import app.floating.FloatingLayoutProvider;

import listener.VisibilityListener;

import app.system.DisplayUtils;

import util.ScreenUtils;

import app.userswitch.ApiLevels;

import util.RomChecker;

import gamepad.service.GamepadServiceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.editor2.core.DraggableButtonView;
import com.ro.mapping.editor2.core.GamepadConfigLayout;

public class GamepadOverlayLayout extends GamepadConfigLayout
        implements FloatingLayoutProvider, GamepadConfigLayout.GamepadConfigCallbacks, VisibilityListener {
    /**
     * Handles the current-config broadcast, which carries the new config as the "config"
     * parcelable extra, along with screen on, screen off and user-present events.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.retrostation.action.CURRENT_CONFIG_CHANGED":
                    final GamepadConfig config = intent.getParcelableExtra("config");
                    // A broadcast without a config is ignored, and the config already shown stays.
                    if (config != null) {
                        setConfig(config);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_SCREEN_OFF:
                case Intent.ACTION_USER_PRESENT:
                    onScreenStateChanged();
                    break;
            }
        }
    };

    public GamepadOverlayLayout(@NonNull final Context context) {
        super(context);
        init();
    }

    private void updateVisibility() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Visible only when at least one control is not hidden and the display is in landscape
        // rotation. The result is applied through post, after the current call returns.
        final boolean visible = !isAllHidden() && DisplayUtils.isLandscapeRotation(wm);
        post(() -> applyVisibility(visible));

    }

    private void init() {
        setEditable(false);
        setGamepadConfigLayoutCallbacks(this);
    }

    private boolean isAllHidden() {
        final GamepadConfig config = getConfig();
        // Returns true when the config has no controls at all, since both loops then find nothing
        // to reject.
        for (JoystickConfig joystickConfig : config.joystickConfigs) {
            if (!joystickConfig.hideFromUi) {
                return false;
            }
        }
        for (KeyConfig keyConfig : config.keyConfigs) {
            if (!keyConfig.hideFromUi) {
                return false;
            }
        }
        return true;
    }

    private void applyVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVisibilityChanged(int visible) {
        // The value is a View visibility constant passed straight to setVisibility, posted to the
        // view's queue. It can override the landscape and hidden rule until updateVisibility runs
        // again.
        post(() -> setVisibilityDelayed(visible));
    }

    private void setVisibilityDelayed(int visible) {
        setVisibility(visible);
    }

    @Override
    public void onConfigClick(InputConfig config) {

    }

    @Override
    public void onFocusChanged(InputConfig config, boolean has) {

    }

    @Override
    public void onButtonDrag(DraggableButtonView view, Point position, int dragRange) {

    }

    private void onScreenStateChanged() {
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        final Point screenSize = ScreenUtils.getScreenSize();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                screenSize.x,
                screenSize.y);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // With NOT_TOUCHABLE and NOT_FOCUSABLE, touches and keys go to the windows beneath. The
        // layout flags let the window cover the whole screen, including overscan areas.
        layoutParams.type = WindowManager.LayoutParams.TYPE_MAGNIFICATION_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The constructor already sized the window to the screen, and these ROM or device checks
        // set the same values again.
        if (RomChecker.isFixedSizeRom() || RomChecker.isFixedSizeDevice()) {
            layoutParams.width = screenSize.x;
            layoutParams.height = screenSize.y;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Context ctx = getContext();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.retrostation.action.CURRENT_CONFIG_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // On Android 13 and later, the receiver is registered as not exported, so other apps
        // cannot deliver the config broadcast to it. System screen broadcasts still arrive.
        ctx.registerReceiver(screenReceiver, filter, ApiLevels.isAndroid13OrLater() ? Context.RECEIVER_NOT_EXPORTED : 0);

        // Shows the service's current config at once instead of waiting for the next broadcast. A
        // null config leaves the view as it is.
        final GamepadConfig config = GamepadServiceManager.getInstance().getConfig();
        if (config != null) {
            setConfig(config);
        }
        ForegroundAppMonitorV4Service.ContentChangeDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes arrive here and re-run the landscape check.
        updateVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the receiver and listener registrations made in onAttachedToWindow.
        getContext().unregisterReceiver(screenReceiver);
        ForegroundAppMonitorV4Service.ContentChangeDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void setConfig(GamepadConfig config) {
        // Every config change, whether from the service, a broadcast or a caller, re-evaluates
        // visibility after the base class takes the new config.
        super.setConfig(config);
        updateVisibility();
    }
}
