/*
 * Shows a slide-in side panel with live CPU, memory, CPU-temperature and frame-rate readings, a
 * brightness slider and quick actions such as screenshot, recording, editor, gamepad test, clean
 * and several toggles. Four monitor tasks push readings into the listener setters, which write
 * them into progress bars and labels. Taps arrive in onClick, and actions that need the panel gone
 * first go through animateOutAndRun, which reverses the shared drawerAnimator and calls
 * dispatchAction when it ends. animateDrawerClosed replaces that animator for a while and restores
 * the slide-in one when it is done. Attaching schedules registration 400 ms later, and detaching
 * cancels it, stops the monitors, unregisters observers and receivers and reapplies the gamepad
 * mapping.
 */
package com.ro.gameassistant.view;

import app.core.GamepadConfigManager;

import monitor.CpuTask;
import monitor.MemoryTask;
import monitor.SurfaceFpsTask;
import monitor.ThermalTask;

import app.system.ToastUtil;
import app.system.DisplayUtils;

import gamepad.service.GamepadServiceManager;

import app.observer.SettingObserver;
import app.settings.AppSettings;
import app.settings.PrefKeys;

import app.record.VideoRecordPresenter;

import taskmonitor.CleanProcessTask;

import app.userswitch.ApiLevels;

import util.AppNames;

import util.RomChecker;

import settings.AppSettingKeys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.ro.gameassistant.R;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;
import com.ro.gameassistant.receiver.RecordReceiver;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.sdk.config.StandardGamepadConfig;
import com.skydoves.progressview.ProgressView;

public class AppDrawerView extends AssistantBaseView
        implements CpuTask.CpuUsageListener,
        MemoryTask.MemoryListener,
        ThermalTask.TemperatureListener,
        SurfaceFpsTask.FpsListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Slides llAppDrawer on translationX, normally from marginOffset, with the panel pushed its
     * full width past the right edge, to 0, fully in place. It is swapped out only while
     * animateDrawerClosed runs.
     */
    private ObjectAnimator drawerAnimator;
    private LinearLayout llAppDrawer;
    private AppCompatSeekBar drawerSeekBar;
    private LinearLayout gamepadButton;
    private LinearLayout guideButton;
    private LinearLayout gamepadTestButton;
    private LinearLayout adapterSchemeButton;
    private ImageView keyAdapterToggle;
    private ImageView zenIcon;
    private TextView appNameText;
    private ImageView screenshotButton;
    private ImageView videoRecordButton;
    private ProgressView fpsProgress;
    private ProgressView cpuTempProgress;
    private TextView fpsLabel;
    private TextView cpuTempLabel;
    private TextView cpuPercentText;
    private TextView memoryPercentText;
    private ImageView cleanButton;
    private ImageView streamlabsButton;
    private ProgressView cpuBar;
    private ProgressView memoryBar;
    private View fpsToggleView;
    private CpuTask cpuTask;
    private MemoryTask memoryTask;
    private ThermalTask thermalTask;
    private SurfaceFpsTask fpsTask;
    /**
     * Stays null until the delayed registration has run.
     */
    private SettingObserver keyAdapterObserver = null;
    /**
     * Holds the delayed registration so that onDetachedFromWindow can cancel it with
     * removeCallbacks.
     */
    private Runnable registerTask;
    /**
     * Work that animateOutAndRun starts only after the slide-out has finished, so the panel is
     * already gone when it begins.
     */
    private enum Action {
        TAKE_SCREENSHOT, OPEN_EDITOR, GAMEPAD_TEST, START_VIDEO_RECORD, START_ADAPTER_SCHEME, GUIDE
    }
    /**
     * Copies recording on and off broadcasts onto the record button's selected state.
     */
    private final RecordReceiver recordReceiver = new RecordReceiver() {
        @Override
        public void onRecordOff() {
            videoRecordButton.setSelected(false);
        }

        @Override
        public void onRecordOn() {
            videoRecordButton.setSelected(true);
        }
    };

    /**
     * Built with no Handler, so onChange is not posted to the main thread. Any change re-syncs the
     * seek bar and zen icon.
     */
    private final ContentObserver zenModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            syncToggleStates();
        }
    };

    /**
     * Closes the drawer with the normal slide-out each time the receiver calls back.
     */
    private final CurrentAppChangedReceiver currentAppReceiver =
            new CurrentAppChangedReceiver(this::hide);



    public AppDrawerView(Context context) {
        super(context);
        // Views are inflated here, but nothing is started or registered until the delayed task
        // after attach.
        initViews();
    }

    /**
     * Skips the animation. It leaves the panel invisible and tells the listener, just as the end
     * of a slide-out does.
     */
    private void hideDrawerImmediately() {
        llAppDrawer.setVisibility(INVISIBLE);
        if (actionListener != null) actionListener.onDrawerHidden();
    }

    /**
     * Returns at once while any slide is running, so a tap during an animation is ignored and its
     * action is dropped. The listener removes itself on its first end, so a later reverse does not
     * run the action again.
     */
    private void animateOutAndRun(@Nullable Action action) {
        if (drawerAnimator.isRunning()) return;

        drawerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                llAppDrawer.setVisibility(INVISIBLE);
                if (actionListener != null) actionListener.onDrawerHidden();

                // Runs after onDrawerHidden, so the listener already sees the drawer as hidden
                // when the action starts.
                dispatchAction(action);
            }
        });
        // reverse() assumes drawerAnimator still runs marginOffset to 0, which animateDrawerClosed
        // restores when it ends.
        drawerAnimator.reverse();
    }

    /**
     * A null action, which comes from hide, only closes the drawer. The screenshot task is posted
     * to the handler rather than run inline. Every other action goes to actionListener and is
     * silently dropped when there is no listener.
     */
    private void dispatchAction(@Nullable Action action) {
        if (action == null) return;

        switch (action) {
            case TAKE_SCREENSHOT:
                handler.post(screenshotTask);
                break;

            case OPEN_EDITOR:
                if (actionListener != null) actionListener.openEditor();
                break;

            case GAMEPAD_TEST:
                if (actionListener != null) actionListener.openGamepadTest();
                break;

            case START_VIDEO_RECORD:
                if (actionListener != null) actionListener.startVideoRecord();
                break;

            case START_ADAPTER_SCHEME:
                if (actionListener != null) actionListener.startAdapterScheme();
                break;
            case GUIDE:
                if (actionListener != null) actionListener.openGuide();
                break;
        }
    }

    private ObjectAnimator createSlideAnimator(View target, long duration, float start, float end) {
        return ObjectAnimator.ofFloat(target, "translationX", start, end).setDuration(duration);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        Context context = getContext();

        // The four tasks are created here, started only in registerListeners and stopped in
        // onDetachedFromWindow. Each one reports back through this view's listener methods.
        cpuTask = new CpuTask(2000, this);
        memoryTask = new MemoryTask(context, 2000, this);
        thermalTask = new ThermalTask(2000, this);
        fpsTask = new SurfaceFpsTask(2000, this);

        // RomChecker.isCustomRom picks one of two layout resources. Both must contain every id
        // looked up below, because the findViewById results are used without null checks.
        if (RomChecker.isCustomRom()) {
            llAppDrawer = (LinearLayout) LayoutInflater.from(context)
                    .inflate(2131493013, this, false);
        } else {
            llAppDrawer = (LinearLayout) LayoutInflater.from(context)
                    .inflate(2131493012, this, false);
        }

        // The panel is marginOffset wide and pinned to the right edge. It stays INVISIBLE until a
        // slide shows it.
        addView(llAppDrawer, new FrameLayout.LayoutParams(marginOffset, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        llAppDrawer.setVisibility(INVISIBLE);

        drawerSeekBar = findViewById(R.id.seekBarBrightness);
        cpuBar = findViewById(R.id.cppb);
        memoryBar = findViewById(R.id.cppb2);
        fpsProgress = findViewById(R.id.progressViewBrightness);
        fpsLabel = findViewById(R.id.tvBrightness);
        fpsToggleView = findViewById(R.id.vZenModeToggle);
        cpuTempProgress = findViewById(R.id.progressViewVolume);
        cpuTempLabel = findViewById(R.id.tvVolume);

        appNameText = findViewById(R.id.tvAppName);
        gamepadButton = findViewById(R.id.llGamepad);
        guideButton = findViewById(R.id.llGuide);
        gamepadTestButton = findViewById(R.id.llGamepadTest);
        adapterSchemeButton = findViewById(R.id.llAdapterScheme);

        cpuPercentText = findViewById(R.id.tvBrightnessPercent);
        memoryPercentText = findViewById(R.id.tvVolumePercent);

        keyAdapterToggle = findViewById(R.id.imgSettingToggle);
        zenIcon = findViewById(R.id.imgZenMode);
        cleanButton = findViewById(R.id.imgSpeedTest);
        streamlabsButton = findViewById(R.id.imgStreamlabs);
        screenshotButton = findViewById(R.id.imgScreenshot);
        videoRecordButton = findViewById(R.id.imgVideoRecord);

        drawerSeekBar.setOnSeekBarChangeListener(this);

        fpsToggleView.setOnClickListener(this);
        gamepadButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        gamepadTestButton.setOnClickListener(this);
        adapterSchemeButton.setOnClickListener(this);
        keyAdapterToggle.setOnClickListener(this);
        zenIcon.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        streamlabsButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        videoRecordButton.setOnClickListener(this);

        // In the custom-ROM case, the guide and adapter-scheme entries are hidden with INVISIBLE,
        // so they still take up their space in the layout.
        if (RomChecker.isCustomRom()) {
            guideButton.setVisibility(INVISIBLE);
            adapterSchemeButton.setVisibility(INVISIBLE);
        }

        // With a marginOffset of 300, for example, the panel moves 300 px, from off-screen to in
        // place, over 300 ms.
        drawerAnimator = createSlideAnimator(llAppDrawer, 300, marginOffset, 0f);
    }

    /**
     * Starts the monitors, then reads the current zen, recording, foreground app and key-adapter
     * states once before registering the observers that keep them up to date.
     */
    private void registerListeners(Context context, ContentResolver resolver) {
        cpuTask.start();
        memoryTask.start();
        thermalTask.start();
        fpsTask.start();

        syncToggleStates();
        videoRecordButton.setSelected(VideoRecordPresenter.isRecording());
        // The app name is set only here, from the monitor service's current package. An app change
        // later hides the drawer through currentAppReceiver.
        appNameText.setText(AppNames.getAppName(context, ForegroundAppMonitorV4Service.getCurrentPackage()));
        keyAdapterToggle.setSelected(AppSettingKeys.keyAdapterEnable.getValue());
        // Watches for all users; notifyForDescendants is true, so changes under the zen_mode key
        // also trigger syncToggleStates.
        resolver.registerContentObserver(Settings.Global.getUriFor("zen_mode"),
                true, zenModeObserver, UserHandle.USER_ALL);
        // From Android 13 on, the flag states whether broadcasts from other apps may reach the
        // receiver. Older versions get 0.
        context.registerReceiver(recordReceiver, new IntentFilter("com.retrostation.gameassistant.RECORD_STATUS"),
                ApiLevels.isAndroid13OrLater() ? Context.RECEIVER_EXPORTED : 0);
        currentAppReceiver.register(context);

        // Keeps the toggle icon in step when the key-adapter setting changes anywhere else.
        keyAdapterObserver = new SettingObserver(resolver, AppSettingKeys.keyAdapterEnable.getKey()) {
            @Override
            public void onSettingChanged() {
                keyAdapterToggle.setSelected(AppSettingKeys.keyAdapterEnable.getValue());
            }
        };

        keyAdapterObserver.register();
    }

    /**
     * Formats a string resource with the number of killed apps and the available-memory text.
     */
    private static void showCleanResultToast(Context ctx, int killedApps, String memoryAvailable) {
        ToastUtil.show(ctx.getString(2131689834, killedApps, memoryAvailable));
    }

    /**
     * When the fixed package has no launch intent, opens its app-store details page instead, and
     * shows a resource toast if no activity can handle that URI. NEW_TASK is needed because the
     * view's context may not be an Activity. Any exception from the direct launch shows a fixed
     * text toast.
     */
    private void launchStreamlabs() {
        Context context = getContext();
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage("com.streamlabs");
        if (launch == null) {
            try {
                Uri uri = Uri.parse("market://details?id=com.streamlabs");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                ToastUtil.showResource(2131689838);
            }
        } else {
            try {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                ToastUtil.show("Failed to launch com.streamlabs");
            }
        }
    }

    /**
     * Passes the zen observer, seek bar and zen icon to the base class. It runs at registration
     * and on every zen_mode change.
     */
    private void syncToggleStates() {
        syncBrightnessBar(zenModeObserver, drawerSeekBar, zenIcon);
    }
    /**
     * The new state is the inverse of the icon's selected flag, so the icon must match the
     * setting, which keyAdapterObserver maintains. Enabling is refused with a toast while
     * globalGamepadToMouseMode is on, but turning it off always goes through.
     */
    private void toggleKeyAdapter() {
        Context context = getContext();
        boolean newState = !keyAdapterToggle.isSelected();

        if (newState && AppSettingKeys.globalGamepadToMouseMode.getValue()) {
            ToastUtil.show(context.getString(2131689839));
            return;
        }

        AppSettingKeys.keyAdapterEnable.setValue(newState);
        keyAdapterToggle.setSelected(newState);

        // The toast joins a label with one of two state strings, chosen by newState.
        ToastUtil.show(context.getString(2131689818) + " " +
                context.getString(newState ? 2131689728 : 2131689716));
    }

    /**
     * Uses the same slide-out as the action buttons, but with no follow-up action.
     */
    public void hide() {
        animateOutAndRun(null);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void setMemory(long available, long total) {
        // total is the denominator, so a total of 0 throws ArithmeticException. Example: available
        // 30, total 120 gives (120-30)*100/120 = 75.
        int progress = (int) ((total - available) * 100L / total);
        memoryBar.setProgress(progress);
        memoryPercentText.setText(progress + "%");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setPercent(int percent) {
        // The percent is shown exactly as given; nothing is clamped here.
        cpuPercentText.setText(percent + "%");
        cpuBar.setProgress(percent);
    }

    @Override
    public void setFps(float fps) {
        // The raw fps value drives the progress bar directly, and the label formats it into a
        // string resource.
        fpsProgress.setProgress(fps);
        fpsLabel.setText(getContext().getString(2131689575, fps));
    }

    /**
     * Returns the inflated panel, which is the view every slide animator moves.
     */
    @Override
    public View getLlAppDrawer() {
        return llAppDrawer;
    }


    @Override
    public void setCpuTemp(float temp) {
        cpuTempProgress.setProgress(temp);
        cpuTempLabel.setText(getContext().getString(2131689691, temp));
    }

    @Override
    public void animateDrawerClosed(float dragOffset) {
        // Starts from the position the drag left, marginOffset - dragOffset, and slides back out
        // to marginOffset.
        drawerAnimator = createSlideAnimator(llAppDrawer, 300, marginOffset - dragOffset, marginOffset);
        drawerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animation.removeListener(this);

                // Replaced before hideDrawerImmediately fires onDrawerHidden, so anything that
                // callback triggers already finds the slide-in animator in place.
                drawerAnimator = createSlideAnimator(llAppDrawer, 300, marginOffset, 0f);
                hideDrawerImmediately();
            }
        });
        drawerAnimator.start();
    }

    @Override
    public void animateDrawer(float dragOffset, boolean fastSwipe, AnimatorListenerAdapter finishListener) {
        // A fast swipe finishes in 200 ms; otherwise it uses 300 ms.
        long duration = fastSwipe ? 200 : 300;
        // Builds a new animator instead of using drawerAnimator, so the isRunning check in
        // animateOutAndRun does not see it. With a marginOffset of 400 and a dragOffset of 150, it
        // starts at 250 and slides to 0. finishListener is added and never removed here.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                llAppDrawer, "translationX", marginOffset - dragOffset, 0f
        ).setDuration(duration);

        animator.addListener(finishListener);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("AppDrawerView", "onAttachedToWindow: start" + System.currentTimeMillis());
        super.onAttachedToWindow();

        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        // Registration is deferred 400 ms. A detach inside that window cancels it and runs the
        // unregister calls on nothing registered, and keyAdapterObserver may still be null then.
        registerTask = () -> registerListeners(context, resolver);
        postDelayed(registerTask, 400);
        Log.d("AppDrawerView", "onAttachedToWindow: end" + System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();

        // Buttons that must wait for the panel to leave go through animateOutAndRun. The clean and
        // external-launch buttons act at once and then call hide().
        if (v == screenshotButton) {
            animateOutAndRun(Action.TAKE_SCREENSHOT);

        } else if (v == gamepadButton) {
            // The editor opens only while the key adapter is on. Otherwise a toast is shown and
            // the drawer stays open.
            if (AppSettingKeys.keyAdapterEnable.getValue()) {
                animateOutAndRun(Action.OPEN_EDITOR);
            } else {
                ToastUtil.showResource(2131689840);
            }

        } else if (v == cleanButton) {
            // The clean task runs on its own, its callback toasts the result through the captured
            // context, and the drawer closes without waiting for it.
            new CleanProcessTask(getContext(),
                    (killedApps, memoryAvailable) -> showCleanResultToast(context, killedApps, memoryAvailable))
                    .execute();

            hide();
        } else if (v == gamepadTestButton) {
            animateOutAndRun(Action.GAMEPAD_TEST);

        } else if (v == videoRecordButton) {
            animateOutAndRun(Action.START_VIDEO_RECORD);

        } else if (v == adapterSchemeButton) {
            animateOutAndRun(Action.START_ADAPTER_SCHEME);

        } else if (v ==keyAdapterToggle) {
            toggleKeyAdapter();

        } else if (v == zenIcon) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The mode to set comes from the icon: when it is not selected,
            // ZEN_MODE_IMPORTANT_INTERRUPTIONS is turned on, and when it is selected, zen is
            // turned off.
            boolean enable = !zenIcon.isSelected();

            nm.setZenMode(enable ? Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS : Settings.Global.ZEN_MODE_OFF, null,
                    "AppDrawerView");
            // The icon always flips, but the toast reports the mode read back from
            // NotificationManager.
            zenIcon.setSelected(!zenIcon.isSelected());
            ToastUtil.show(context.getString(2131689811) + " " +
                    (nm.getZenMode() != Settings.Global.ZEN_MODE_OFF
                            ? context.getString(2131689728)
                            : context.getString(2131689716)));

        } else if ( v == guideButton) {
            animateOutAndRun(Action.GUIDE);

        } else if (v == streamlabsButton) {
            launchStreamlabs();
            hide();

        } else if (v == fpsToggleView) {
            // Flips the floating-fps setting and reports the value read back after the write. The
            // drawer stays open.
            PrefKeys.BoolPref showFps = AppSettings.showFloatingFps;
            showFps.setValue(!showFps.getValue());
            ToastUtil.show(context.getString(2131689733) + " " +
                    (showFps.getValue()
                            ? context.getString(2131689728)
                            : context.getString(2131689716)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending registration when the detach comes within 400 ms of the attach.
        removeCallbacks(registerTask);

        try {
            // While the key adapter is on, the mapping for the current foreground package is
            // applied again, or a new StandardGamepadConfig when the manager has none.
            if (AppSettingKeys.keyAdapterEnable.getValue()) {
                String packageName = ForegroundAppMonitorV4Service.getCurrentPackage();
                GamepadConfig config = GamepadConfigManager.getInstance().getConfigForPackage(packageName);
                if (config == null) {
                    GamepadServiceManager.getInstance().applyConfig(new StandardGamepadConfig());
                } else {
                    GamepadServiceManager.getInstance().applyConfig(config);
                }
            }

            Context context = getContext();
            ContentResolver cr = context.getContentResolver();

            cpuTask.stop();
            memoryTask.stop();
            thermalTask.stop();
            fpsTask.stop();

            // The zen observer is unregistered whether or not there is a brightnessController.
            if (brightnessController != null) {
                brightnessController.release();
                // Cleared so that a later attach starts without the released controller.
                brightnessController = null;
            }
            cr.unregisterContentObserver(zenModeObserver);

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch below prints it, and the calls after the throwing one are
            // skipped.
            context.unregisterReceiver(recordReceiver);
            currentAppReceiver.unregister(context);
            keyAdapterObserver.unregister();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw pass as well as every measure pass.
        DisplayUtils.excludeFromGestures(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayUtils.excludeFromGestures(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags apply brightness, passing true while dragging. Progress set from code is
        // ignored.
        if (fromUser) {
            setBrightness(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the final value once more, with false, when the finger lifts.
        setBrightness(seekBar.getProgress(), false);
    }

    // A touch outside the drawer closes it
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int[] pos = new int[2];
        llAppDrawer.getLocationOnScreen(pos);
        // The rectangle starts at the panel's screen position but takes its width and height from
        // this whole view. With the panel at x 1000 and a view 1400 wide, x runs from 1000 to
        // 2400.
        Rect drawerRect = new Rect(pos[0], pos[1], pos[0] + this.getMeasuredWidth(), pos[1] + this.getMeasuredHeight());
        if (drawerRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            return super.onTouchEvent(event);
        } else {
            // Returns false after hiding, so the outside touch is not consumed here.
            hide();
            return false;
        }
    }

    /**
     * The extra thermal readings are ignored; only the CPU temperature is displayed.
     */
    @Override
    public void setGpuTemp(float value) {
    }

    @Override
    public void setBatteryTemp(float value) {
    }

    @Override
    public void setSkinTemp(float value) {
    }

    @Override
    public void setBoardTemp(float value) {
    }
}
