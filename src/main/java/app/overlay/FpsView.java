/*
 * Singleton text overlay that shows the frame rate reported by a SurfaceFpsTask, with this view as
 * its listener. It is visible only when the floating FPS setting is on, the display is in
 * landscape, and the foreground package is not this app, a launcher or an input method. Visibility
 * is recomputed on attach, on configuration change, on a change to that one preference, and on a
 * local foreground-package broadcast. Visibility changes start and stop the counter. Dragging
 * moves the window and saves the position, which getFloatingLayoutParams reads back when the
 * window is next laid out.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.AppSettings;
import app.system.DisplayUtils;
import app.system.Prefs;
import com.ro.gameassistant.R;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

import monitor.SurfaceFpsTask;
import app.floating.FloatingLayoutProvider;
import util.AppNames;

import java.util.Locale;

import util.RomChecker;

public class FpsView extends AppCompatTextView implements FloatingLayoutProvider, SurfaceFpsTask.FpsListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read once when the class loads. It switches the text to a bare number, adds an icon and
     * drops the extra 20 px of width from onMeasure.
     */
    private final static boolean debugMode = RomChecker.isCustomRom();

    private static FpsView instance;

    /**
     * Created lazily from the first caller's context. Later calls return the same view and ignore
     * their context argument.
     */
    public static FpsView getInstance(Context context) {
        if (instance == null) {
            instance = new FpsView(context);
        }
        return instance;
    }

    private int textWidth = 0;
    private final int paddingPx = 10;
    private final WindowManager windowManager;
    private final int[] screenLocation = new int[2];
    private final PointF touchOffset = new PointF();
    private final SurfaceFpsTask fpsCounter = new SurfaceFpsTask(1000, this);
    // 广播接收器
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVisibility();
        }
    };

    private FpsView(Context context) {
        super(context);
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // 设置TextView属性
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Measured after setTextSize, because measureText uses the paint's current size. A fixed
        // width taken from a wide sample string keeps the window from resizing as the digits
        // change.
        textWidth = (int) getPaint().measureText("FPS:99.9") + paddingPx;
        setTextColor(Color.parseColor("#FFFFFF"));
        setPadding(paddingPx, 6, paddingPx, 6);
        setBackgroundColor(Color.parseColor("#88000000"));
        setGravity(Gravity.CENTER);
        // Starts hidden; refreshVisibility decides the visibility on attach.
        setVisibility(View.GONE);
    }

    // 统一更新方法
    private void refreshVisibility() {
        String packageName = ForegroundAppMonitorV4Service.getCurrentPackage();
        boolean isFloatingEnabled = AppSettings.showFloatingFps.getValue();
        // Short-circuit order means the package checks run only when the setting is on and the
        // rotation is landscape.
        boolean shouldShow = isFloatingEnabled && DisplayUtils.isLandscapeRotation(windowManager) && shouldShow(packageName);
        Log.d(getClass().getSimpleName(), "refreshVisibility() -> isVisible = " + shouldShow);
        setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    // 判断是否应该显示fps
    private boolean shouldShow(String packageName) {
        Context context = getContext();
        // TextUtils.equals is null-safe, so a null current package simply fails to match this
        // app's package.
        return !TextUtils.equals(packageName, context.getPackageName()) &&
                !AppNames.isLauncherApp(context, packageName) &&
                !AppNames.isInputMethodApp(context, packageName);
    }

    @Override
    public void setFps(float fps) {
        // Values of 100 or more drop the decimals, e.g. 120.4 becomes "120" and 59.94 becomes
        // "59.9". The default locale may use a comma as the decimal separator.
        if (debugMode) {
            if (fps >= 100) {
                setText(String.format(Locale.getDefault(), "%1$.0f", fps));
            } else {
                setText(String.format(Locale.getDefault(), "%1$.1f", fps));
            }
        } else {
            if (fps >= 100) {
                // In the non-debug branch the two string resources take fps as their format
                // argument, with the same 100 threshold choosing between them.
                setText(getContext().getString(R.string.floating_fps3, fps));
            } else {
                setText(getContext().getString(R.string.floating_fps2, fps));
            }
        }
    }

    // 更新布局参数
    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_MAGNIFICATION_OVERLAY;
        // FLAG_NOT_FOCUSABLE leaves key input with the app behind the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.TOP;
        // With START|TOP gravity, x and y are offsets from the top-left corner. They are the
        // values last saved by onTouchEvent.
        params.x = AppSettings.fpsPositionX.getValue();
        params.y = AppSettings.fpsPositionY.getValue();
        return params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both registrations are undone in onDetachedFromWindow, so each attach must be paired
        // with a detach.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
        IntentFilter filter = new IntentFilter("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
        // 初始状态设置
        refreshVisibility();
        // Shows a zero reading until the counter delivers its first value.
        setFps(0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 监听旋转变化
        refreshVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        // Returning to GONE matches the constructor's state, so the next attach again starts
        // hidden until refreshVisibility decides.
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (debugMode) {
            // Only the width is overridden and the measured height is kept. The non-debug text
            // gets 20 px more width than the debug text.
            setMeasuredDimension(textWidth, getMeasuredHeight());
        } else {
            setMeasuredDimension(textWidth + 20, getMeasuredHeight());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other preference key, including a null key, are ignored.
        if (TextUtils.equals(key, AppSettings.showFloatingFps.getKey())) {
            refreshVisibility();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers where inside the view the finger landed, so the view does not jump
                // under the finger while dragging.
                touchOffset.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                getLocationOnScreen(this.screenLocation);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                // This is the gap between the view's real screen top and its layout y. For
                // example, screen top 60 and params.y 0 give 60. A finger at rawY 300 with offset
                // 10 then gives y = 300 - 10 - 60 = 230, which puts the view's top at 290 on
                // screen.
                int statusHeight = screenLocation[1] - params.y;
                params.x = (int) (event.getRawX() - touchOffset.x);
                params.y = (int) (event.getRawY() - touchOffset.y - statusHeight);
                windowManager.updateViewLayout(this, params);

                // 保存新位置
                AppSettings.fpsPositionX.setValue(params.x);
                AppSettings.fpsPositionY.setValue(params.y);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks ancestors. The isRunning checks keep repeated visibility callbacks
        // from starting or stopping the counter twice.
        if (isShown() && !fpsCounter.isRunning()) {
            fpsCounter.start();
            if (debugMode) {
                Drawable horizontal = getResources().getDrawable(R.drawable.ic_fps_enabled);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set first,
                // here to 50x50 px.
                horizontal.setBounds(0, 0, 50, 50);
                setCompoundDrawables(horizontal, null, null, null);
                setCompoundDrawablePadding(paddingPx);
            }
        } else if (!isShown() && fpsCounter.isRunning()) {
            fpsCounter.stop();
        }
    }
}
