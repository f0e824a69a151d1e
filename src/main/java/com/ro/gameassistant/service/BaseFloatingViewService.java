/*
 * Hosts the assistant's floating overlays and switches which of them are shown. Each overlay is
 * built once in createViews and kept in views. attachViews adds the named classes to the window
 * manager, removes all others, and broadcasts the attached class names locally so config logic can
 * react. The service answers callbacks from the icon, drawer, picker, list, editor and name
 * dialog, moving between the home set and single editing views, and it hides every overlay while
 * the user is being switched. Opening the editor first takes a screenshot so the editor can show
 * the game behind its mappings.
 */
package com.ro.gameassistant.service;

import app.core.GamepadConfigManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.system.ToastUtil;

import app.overlay.ConfigListView;
import app.overlay.ConfigPickerView;
import app.overlay.FloatingIconView;
import app.overlay.FpsView;
import app.overlay.GamepadOverlayLayout;
import app.overlay.KeyMappingView;
import app.overlay.NameInputView;
import app.overlay.OverlayActionListener;

import gamepad.service.GamepadServiceManager;

import app.floating.FloatingLayoutProvider;

import util.AppNames;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowManager;

import com.ro.gameassistant.R;
import com.ro.gameassistant.activity.CaptureActivity;
import com.ro.gameassistant.activity.GamepadTestActivity;
import com.ro.gameassistant.activity.GuideActivity;
import com.ro.gameassistant.view.AppDrawerView;
import com.ro.gameassistant.view.AssistantBaseView;
import com.ro.gameassistant.view.BaseFloatingIconView;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.editor2.core.GamepadEditorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.userswitch.ApiLevels;

import util.DisplayCapture;

import app.record.VideoRecordPresenter;

import util.OverlayPermission;

import settings.AppSettingKeys;

import app.userswitch.UserSwitchManager;

public class BaseFloatingViewService extends Service implements
        BaseFloatingIconView.SwipeListener,
        OverlayActionListener,
        GamepadEditorView.EditorCallback,
        ConfigPickerView.Callback,
        ConfigListView.Callback,
        NameInputView.ResultListener,
        Handler.Callback {
    /**
     * Base delay in ms for overlay timing. The screenshot is taken after half of it and the editor
     * shown after all of it, and the same value sets the icon fade duration.
     */
    private final int delayMillis = 200;
    private final Handler handler = new Handler(this);
    /**
     * Forwards user-switch events to the handler as messages 310 and 314, so handleMessage reacts
     * on the handler's thread.
     */
    private final UserSwitchManager.UserSwitchListener userSwitchListener = new UserSwitchManager.UserSwitchListener() {
        @Override
        public void onUserSwitching(int userId) {
            handler.sendEmptyMessage(310);
        }

        @Override
        public void onUserSwitchComplete(int userId) {
            handler.sendEmptyMessage(314);
        }
    };
    /**
     * Every overlay the service owns, in creation order; createViews adds one instance per class,
     * which findViewByClass and attachViews rely on.
     */
    protected final List<FloatingLayoutProvider> views = new ArrayList<>();
    private WindowManager windowManager;

    private void showEditorWithBackground(GamepadConfig config, AtomicReference<Bitmap> bitmap) {
        attachViews(KeyMappingView.class);
        // The bitmap holds whatever captureScreenshotInto stored, including null when the capture
        // returned nothing.
        GamepadEditorView editor = (KeyMappingView) findViewByClass(KeyMappingView.class);
        editor.setGamepadConfig(config);
        editor.setStaticBackground(new BitmapDrawable(getResources(), bitmap.get()));
    }

    private void openEditorWithScreenshot(GamepadConfig config) {
        // Calling with no classes detaches every overlay, so the screenshot taken at 100 ms leaves
        // them out; the editor is attached at 200 ms with that image.
        attachViews();
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        handler.postDelayed(() -> captureScreenshotInto(bitmap), delayMillis / 2);
        handler.postDelayed(() -> showEditorWithBackground(config, bitmap), delayMillis);
    }

    private Bitmap takeScreenshot() {
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        int rotation = display.getRotation();
        Rect sourceCrop = new Rect(0, 0, realSize.x, realSize.y);
        // From Android 12 the capture goes through DisplayCapture. Older releases call
        // SurfaceControl.screenshot by reflection with the full real display size and the current
        // rotation, and get null if that method cannot be reached.
        if (ApiLevels.isAndroid12OrLater()) {
            return DisplayCapture.captureDisplay(display, sourceCrop);
        }
        try {
            return (Bitmap) SurfaceControl.class.getMethod("screenshot", Rect.class, int.class, int.class, int.class)
                    .invoke(null, sourceCrop, realSize.x, realSize.y, rotation);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void setViewAttached(FloatingLayoutProvider view, boolean attached) {
        if (view instanceof View) {
            View v = (View) view;
            // A view counts as attached when it has a parent, so a call that repeats the current
            // state neither adds nor removes it again.
            boolean alreadyAttached = v.getParent() != null;

            if (attached && !alreadyAttached) {
                windowManager.addView(v, view.getFloatingLayoutParams());
            } else if (!attached && alreadyAttached) {
                windowManager.removeView(v);
            }
        }
    }

    private GamepadConfig createDefaultConfig() {
        GamepadConfig config = new GamepadConfig();
        config.id = String.valueOf(System.currentTimeMillis());
        config.packageName = ForegroundAppMonitorV4Service.getCurrentPackage();
        String packageLabel = AppNames.getAppName(this, config.packageName);
        String title = getString(R.string.label_default_config_title, packageLabel);
        // The limit applies to the whole formatted title with the ellipsis counted. Because the
        // added ellipsis offsets the first cut, a label that yields a 60-character title is cut 21
        // times.
        while (title.length() > 40) {
            // Trim the app label from the right until the title fits
            packageLabel = packageLabel.substring(0, packageLabel.length() - 1);
            title = getString(R.string.label_default_config_title, packageLabel + "\u2026");
        }
        config.addTitleAndDescription("default", title, "");

        return config;
    }

    /**
     * Matches the exact class, not subclasses, returns the first hit cast to the caller's type,
     * and throws IllegalArgumentException when no overlay of that class exists.
     */
    private <T extends View & FloatingLayoutProvider> T findViewByClass(Class<?> cls) {
        for (FloatingLayoutProvider view : views) {
            if (view.getClass() == cls) {
                //noinspection unchecked
                return (T) view;
            }
        }
        throw new IllegalArgumentException("cls " + cls.getName() + " not found.");
    }

    private void captureScreenshotInto(AtomicReference<Bitmap> bitmap) {
        bitmap.set(takeScreenshot());
    }

    @Override
    public void onConfigPicked(GamepadConfig config) {
        KeyMappingView view = findViewByClass(KeyMappingView.class);
        // When the editor reports isGamepadForeground, a picked config gets a fresh time-based id,
        // so it no longer carries the id of the config it came from. A null pick just returns to
        // the editor.
        if (view.isGamepadForeground()) {
            if (config != null) {
                config.id = String.valueOf(System.currentTimeMillis());
                view.setGamepadConfig(config);
            }
            attachViews(KeyMappingView.class);
        } else {
            showHomeViews();
        }
    }

    @Override
    public void onCreateConfig() {
        // Load defaults
        GamepadConfig config = createDefaultConfig();
        openEditorWithScreenshot(config);
    }

    @Override
    public void onHome() {
        showHomeViews();
    }

    @Override
    public void openGamepadTest() {
        startActivity(new Intent(this, GamepadTestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onSaveConfig(GamepadConfig config) {
        config.lastModifiedTime = System.currentTimeMillis();

        // A config counts as new when loading its id finds nothing. A new config with no key or
        // joystick mappings is discarded, while an existing one is updated even when empty.
        boolean isNewConfig = GamepadConfigManager.getInstance().loadConfig(config.id) == null;
        boolean hasSomeMappings = config.joystickConfigs.size() + config.keyConfigs.size() > 0;
        boolean save = true;
        if (isNewConfig) {
            if (hasSomeMappings) {
                GamepadConfigManager.getInstance().saveConfig(config);
            } else {
                save = false;
            }
        } else {
            GamepadConfigManager.getInstance().updateConfig(config);
        }
        if (save) {
            // In global gamepad-to-mouse mode the config is still stored but not applied; the user
            // is told it is read-only and sent back home.
            if (AppSettingKeys.globalGamepadToMouseMode.getValue()) {
                ToastUtil.show(getString(R.string.in_config_readonly));
                showHomeViews();
                return;
            }
            // Switch to the saved config when it belongs to the foreground app
            if (AppSettingKeys.keyAdapterEnable.getValue() && ForegroundAppMonitorV4Service.getCurrentPackage().equals(config.packageName)) {
                GamepadServiceManager.getInstance().applyConfig(config);
            }
            // Called for every stored config, even when it was not made active above.
            GamepadConfigManager.getInstance().applyConfig(config.packageName, config);
        }
        showHomeViews();
    }

    @Override
    public void startAdapterScheme() {
        attachViews(ConfigPickerView.class);
        ConfigPickerView schemeView = findViewByClass(ConfigPickerView.class);
        schemeView.loadConfigsForPackage(ForegroundAppMonitorV4Service.getCurrentPackage());
    }

    @Override
    public void openEditor() {
        // With key adaptation off there is nothing to edit. A config with no package is replaced
        // by a new default for the foreground app rather than edited.
        if (AppSettingKeys.keyAdapterEnable.getValue()) {
            GamepadConfig config = GamepadServiceManager.getInstance().getConfig();
            if (config != null) {
                if (config.packageName == null) {
                    config = createDefaultConfig();
                }
                openEditorWithScreenshot(config);
            } else {
                showHomeViews();
            }
        } else {
            ToastUtil.showResource(R.string.no_active_config);
        }
    }

    @Override
    public void onConfigSelected(GamepadConfig config) {
        openEditorWithScreenshot(config);
    }

    @Override
    public void startVideoRecord() {
        if (VideoRecordPresenter.isRecording()) {
            ToastUtil.showLong(getResources().getString(R.string.recordIsBusy));
            return;
        }
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 310 (user switching) detaches every overlay; 314 (switch complete) restores the
        // home overlays only if overlay permission is still granted.
        switch (msg.what) {
            case 310:
                attachViews();
                return true;
            case 314:
                if (OverlayPermission.isGranted()) {
                    showHomeViews();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSwipeStart() {
        // Shows the drawer next to the icon and fades the icon out over 200 ms while the drawer
        // follows the finger.
        attachViews(FloatingIconView.class, AppDrawerView.class);
        FloatingIconView floatingIconView = findViewByClass(FloatingIconView.class);
        floatingIconView.fadeOutHidden(delayMillis);
    }

    @Override
    public void onSwipeMove(float dragOffset) {
        AssistantBaseView assistantBaseView = findViewByClass(AppDrawerView.class);
        // The translation shrinks as the drag grows, pulling the drawer in from its margin offset.
        assistantBaseView.getLlAppDrawer().setTranslationX(AssistantBaseView.marginOffset - dragOffset);
        assistantBaseView.getLlAppDrawer().setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleChanged(String title) {
        attachViews(NameInputView.class);
        NameInputView nameInputView = findViewByClass(NameInputView.class);
        nameInputView.clear();
        nameInputView.setName(title);
    }

    @Override
    public void onExitConfirmed() {
        attachViews(ConfigListView.class);
        ConfigListView configListView = findViewByClass(ConfigListView.class);
        configListView.loadPackage(ForegroundAppMonitorV4Service.getCurrentPackage());
    }

    @Override
    public void onResult(boolean confirmed, String title) {
        // A new title reaches the editor only when confirmed, but a cancelled dialog still returns
        // to the editor.
        KeyMappingView editorView = findViewByClass(KeyMappingView.class);
        if (editorView.isGamepadForeground()) {
            if (confirmed) {
                editorView.setCustomTitle(title);
            }
            attachViews(KeyMappingView.class);
        } else {
            showHomeViews();
        }
    }

    @Override
    public void openGuide() {
        startActivity(new Intent(this, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onSwipeEnd(float dragOffset, float swipeProgress, float velocity, boolean fastSwipe) {
        AssistantBaseView assistantBaseView = findViewByClass(AppDrawerView.class);
        // Under half the swipe and not flung, the drawer springs back. For example, progress 0.4
        // closes it when fastSwipe is false and opens it when fastSwipe is true.
        if (swipeProgress < 0.5 && !fastSwipe) {
            assistantBaseView.animateDrawerClosed(dragOffset);
        } else {
            assistantBaseView.animateDrawer(dragOffset,
                    fastSwipe,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The listener is removed first so this runs once; then only the
                            // drawer stays attached and the icon is detached.
                            animation.removeListener(this);
                            attachViews(AppDrawerView.class);
                            assistantBaseView.getLlAppDrawer().setVisibility(View.VISIBLE);
                            onSetupComplete();
                        }
                    });
        }
    }

    /**
     * Hook for subclasses, called after the drawer finishes opening; empty here.
     */
    public void onSetupComplete() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Views are created before the window manager is fetched, and showHomeViews needs both.
        createViews();
        this.windowManager = (WindowManager) Objects.requireNonNull(getApplicationContext().getSystemService(WINDOW_SERVICE));
        showHomeViews();

        UserSwitchManager.getInstance().addListener(userSwitchListener);
    }

    @Override
    public void onDestroy() {
        // Detaching every overlay before the service ends leaves no view added to the window
        // manager.
        attachViews();

        UserSwitchManager.getInstance().removeListener(userSwitchListener);

        super.onDestroy();
    }

    @Override
    public void onDrawerHidden() {
        showHomeViews();
        FloatingIconView floatingIconView = findViewByClass(FloatingIconView.class);
        floatingIconView.fadeInVisible(delayMillis);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void showHomeViews() {
        attachViews(FloatingIconView.class, GamepadOverlayLayout.class, FpsView.class);
    }

    /**
     * Each owned overlay ends up attached exactly when its class is in the argument list, so an
     * empty call hides them all. The broadcast names are the simple class names that
     * AppConfigService compares.
     */
    protected void attachViews(Class<?>... views) {
        ArrayList<String> attachedViewNames = new ArrayList<>();
        for (FloatingLayoutProvider view : this.views) {
            Class<?> cls = view.getClass();
            boolean contains = Arrays.asList(views).contains(cls);
            setViewAttached(view, contains);
            if (contains) {
                attachedViewNames.add(cls.getSimpleName());
            }
        }

        Intent intent = new Intent("com.retrostation.ACTION_ATTACHED_VIEWS_CHANGED");
        intent.putExtra("attached_views", attachedViewNames);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each overlay gets this service as its callback; the FPS view comes from a shared instance
     * instead of being constructed here.
     */
    protected void createViews() {
        BaseFloatingIconView baseFloatingIconView = new FloatingIconView(this);
        baseFloatingIconView.setOnSwipeToLeftListener(this);
        views.add(baseFloatingIconView);

        AppDrawerView appDrawerView = new AppDrawerView(this);
        appDrawerView.setActionListener(this);
        views.add(appDrawerView);

        KeyMappingView configEditorView = new KeyMappingView(this);
        configEditorView.setEditorCallback(this);
        views.add(configEditorView);

        ConfigListView configListView = new ConfigListView(this);
        configListView.setCallback(this);
        views.add(configListView);

        ConfigPickerView schemeView = new ConfigPickerView(this);
        schemeView.setCallback(this);
        views.add(schemeView);

        GamepadOverlayLayout statusView = new GamepadOverlayLayout(this);
        views.add(statusView);

        NameInputView nameInputView = new NameInputView(this);
        nameInputView.setResultListener(this);
        views.add(nameInputView);

        views.add(FpsView.getInstance(this));
    }
}
