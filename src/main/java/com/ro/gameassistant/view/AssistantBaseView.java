/*
 * Base for full-screen overlay panels: it supplies floating-window layout parameters, takes a
 * screenshot by a route chosen from the Android release and ROM checks, and keeps a brightness
 * seek bar and a do-not-disturb icon in step with system settings. On Android 13 and later
 * syncBrightnessBar must run before setBrightness, since only it creates the BrightnessController
 * that setBrightness uses. On older releases both methods work on the screen_brightness setting
 * directly.
 */
package com.ro.gameassistant.view;

import app.overlay.OverlayActionListener;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.system.LegacyScreenshotHelper;

import app.userswitch.ApiLevels;

import com.android.internal.util.ScreenshotHelper;
import com.ro.gameassistant.R;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import util.RomChecker;

import brightness.BrightnessController;

import app.floating.FloatingLayoutProvider;

import util.ScreenUtils;

public abstract class AssistantBaseView extends FrameLayout implements FloatingLayoutProvider {
    /**
     * The no-argument constructor runs during field initialization, so this Handler is bound to
     * the Looper of the thread that constructs the view.
     */
    protected final Handler handler = new Handler();
    /**
     * Keeping one instance lets the same task be scheduled and later cancelled on a Handler.
     */
    protected final Runnable screenshotTask = () -> takeScreenshot();
    /**
     * Static, so each construction overwrites it for all instances.
     */
    public static int marginOffset = 0;
    protected BrightnessController brightnessController;
    protected OverlayActionListener actionListener;

    public AssistantBaseView(Context context) {
        super(context);
        marginOffset = context.getResources().getDimensionPixelOffset(R.dimen.ga_window_margin);
    }

    public abstract void animateDrawer(float dragOffset, boolean fastSwipe, AnimatorListenerAdapter onAnimationEnd);

    public abstract View getLlAppDrawer();

    public abstract void animateDrawerClosed(float dragOffset);

    private static void logScreenshotUri(Object uri) {
        Log.d("takeScreenshotAction", "GameAssistant takeScreenshot image -> uri = " + uri);
    }

    /**
     * Picks one route. On Android 13 and later it uses the public call when either RomChecker
     * check passes, else the four-argument overload by reflection when ScreenUtils allows, else
     * the three-argument one by reflection. On earlier releases it uses the public call or
     * LegacyScreenshotHelper. Reflection errors are printed and swallowed, so in that case no
     * screenshot is taken.
     */
    private void takeScreenshot() {
        // The LegacyScreenshotHelper route takes no consumer, so it logs no URI.
        final Consumer onSaved = uri -> logScreenshotUri(uri);

        try {
            final var screenshotHelper = new ScreenshotHelper(getContext());

            if (ApiLevels.isAndroid13OrLater()) {
                if (RomChecker.supportsDirectScreenshot() || RomChecker.supportsDirectScreenshotOnVariant()) {
                    screenshotHelper.takeScreenshot(4, handler, onSaved);
                } else if (ScreenUtils.hasScreenshotWithSource()) {
                    // getDeclaredMethod searches only the runtime class, not its superclasses.
                    final var method = screenshotHelper.getClass()
                            .getDeclaredMethod("takeScreenshot",
                                    int.class, int.class,
                                    Handler.class, Consumer.class);

                    method.invoke(screenshotHelper, 1, 0,
                            handler, onSaved);
                } else {
                    invokeTakeScreenshot(screenshotHelper, 0, handler, onSaved);
                }
            } else {
                if (RomChecker.supportsSourceScreenshot()) {
                    screenshotHelper.takeScreenshot(5, handler, onSaved);
                } else {
                    final var legacyHelper = new LegacyScreenshotHelper(getContext());
                    legacyHelper.takeScreenshot(
                            1,
                            true,
                            true,
                            handler);
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unboxing makes a null Integer throw NullPointerException.
     */
    private static void setAtomicValue(AtomicInteger value, Integer integer) {
        value.set(integer);
    }

    private void invokeTakeScreenshot(ScreenshotHelper screenshotHelper, int screenshotType, Handler handler, Consumer onSaved) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final var method = screenshotHelper.getClass()
                .getDeclaredMethod("takeScreenshot",
                        int.class,
                        Handler.class, Consumer.class);
        // Lets invoke reach a non-public overload; without it invoke would throw
        // IllegalAccessException.
        method.setAccessible(true);
        method.invoke(screenshotHelper, screenshotType, handler, onSaved);
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        final var params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Not focusable, so key and input-method focus stay with the window beneath; no layout
        // limits lets the window extend past the screen bounds.
        params.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * On Android 13 and later the arguments go to the controller in swapped order; on earlier
     * releases relative is ignored and progress is written as the raw setting value for the
     * current user.
     */
    protected void setBrightness(int progress, boolean relative) {
        if (ApiLevels.isAndroid13OrLater()) {
            brightnessController.setBrightness(relative, progress);
        } else {
            final var contentResolver = getContext().getContentResolver();
            try {
                final var brightness = Settings.System.getIntForUser(contentResolver, "screen_brightness", UserHandle.USER_CURRENT);
                // An equal value is not rewritten, which spares observers of the setting a change
                // notification.
                if (progress != brightness) {
                    Settings.System.putIntForUser(contentResolver, "screen_brightness", progress, UserHandle.USER_CURRENT);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void syncBrightnessBar(ContentObserver brightnessObserver, AppCompatSeekBar brightnessSeekBar, ImageView zenIcon) {
        // A holder the controller lambda can write into, which a local int could not be.
        final var brightness = new AtomicInteger();
        final var contentResolver = getContext().getContentResolver();

        if (ApiLevels.isAndroid13OrLater()) {
            // Runs once, so the callback keeps writing into the first call's holder, and later
            // calls read getBrightness instead.
            if (brightnessController == null) {
                brightnessController = new BrightnessController(
                        getContext(), v -> setAtomicValue(brightness, v));

                brightnessSeekBar.setMax(65535);
                brightnessSeekBar.setMin(0);
            }

            brightness.set(brightnessController.getBrightness());
        } else {
            // Unregistering first keeps repeated syncs from stacking the same observer; the
            // observer watches all users, while the read below is for the current user.
            contentResolver.unregisterContentObserver(brightnessObserver);
            try {
                contentResolver.registerContentObserver(
                        Settings.System.getUriFor("screen_brightness"),
                        true, brightnessObserver, UserHandle.USER_ALL);
                brightness.set(Settings.System.getIntForUser(contentResolver, "screen_brightness", UserHandle.USER_CURRENT));

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A missing setting leaves the holder at 0, so the bar moves to 0.
        brightnessSeekBar.setProgress(brightness.get());

        // zen_mode
        try {
            // Only priority-only zen mode marks the zen icon as selected; other non-zero modes
            // leave it unselected.
            final var isNotDisturbOn = Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS == Settings.Global.getInt(contentResolver, "zen_mode");
            zenIcon.setSelected(isNotDisturbOn);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setActionListener(OverlayActionListener overlayActionListener) {
        actionListener = overlayActionListener;
    }
}
