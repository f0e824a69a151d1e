/*
 * Shows a thin, translucent edge handle in an overlay window and turns horizontal drags on it into
 * swipe callbacks. updateVisibility combines the icon setting, landscape rotation and package
 * eligibility, then fades to the configured alpha unless forceHidden is set, and writes the result
 * back to a setting. It runs on attach, on configuration change, on foreground-app change and when
 * either of two preference keys changes. onTouchEvent moves IconSwipeState from NONE through
 * LEFT_START and LEFT_MOVE to LEFT_END and reports the start, clamped offsets and, on release,
 * offset, ratio, speed and a fast flag to the SwipeListener.
 */
package com.ro.gameassistant.view;

import app.system.Prefs;
import app.system.DisplayUtils;

import app.settings.AppSettings;

import settings.AppSettingKeys;

import app.floating.FloatingLayoutProvider;

import util.AppNames;
import util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;

public class BaseFloatingIconView extends AppCompatImageView
        implements FloatingLayoutProvider,
        SharedPreferences.OnSharedPreferenceChangeListener,
        CurrentAppChangedReceiver.ForegroundAppListener {

    /**
     * The position of the last ACTION_DOWN in view-local pixels. Only its x is used to measure
     * offsets.
     */
    private final Point touchDownPoint = new Point();
    private final CurrentAppChangedReceiver currentAppReceiver =
            new CurrentAppChangedReceiver(this);
    protected IconSwipeState swipeState = IconSwipeState.NONE;
    private SwipeListener swipeListener;
    /**
     * The time of ACTION_DOWN, used to compute the swipe speed on release.
     */
    private long lastTouchTime;
    /**
     * While true, updateVisibility keeps alpha at 0 instead of fading in, but it still computes
     * visibility.
     */
    private boolean forceHidden;

    public BaseFloatingIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAppearance();
    }

    /**
     * The fraction of marginOffset covered, capped at 1. With a marginOffset of 400, 100 px gives
     * 0.25 and 600 px gives 1.
     */
    private float computeSwipeRatio(float swipeOffset) {
        float ratio = Math.abs(swipeOffset) / AssistantBaseView.marginOffset;
        return (ratio < 1f) ? ratio : 1f;
    }

    /**
     * Caps the offset at marginOffset, so 600 with a marginOffset of 400 becomes 400. Offsets are
     * already absolute, so there is no lower bound.
     */
    private float clampToMaxOffset(float swipeOffset) {
        return (swipeOffset <= AssistantBaseView.marginOffset)
                ? swipeOffset
                : (float) AssistantBaseView.marginOffset;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupAppearance() {
        setImageDrawable(new ColorDrawable(Color.parseColor("#88FFFFFF")));
        setPadding(ScreenUtils.dpToPx(6f), 0,
                ScreenUtils.dpToPx(6f), 0);
    }

    private void updateVisibility() {
        String currentPackage = ForegroundAppMonitorV4Service.getCurrentPackage();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // All three conditions must hold.
        boolean shouldBeVisible =
                AppSettings.showFloatingIcon.getValue() &&
                        DisplayUtils.isLandscapeRotation(wm) &&
                        isEligibleForCurrentApp(currentPackage);

        setVisibility(shouldBeVisible ? VISIBLE : GONE);

        // Visibility is set first; forceHidden affects only alpha. The alpha setting is a percent,
        // so 60 fades to 0.6 after 80 ms, over 300 ms.
        if (forceHidden) {
            setAlpha(0f);
        } else {
            float targetAlpha = AppSettings.alphaFloatingIcon.getValue() / 100f;
            animate()
                    .alpha(targetAlpha)
                    .setStartDelay(80)
                    .setDuration(300)
                    .start();
        }

        // Each recomputation also stores the resulting visibility in a separate setting.
        AppSettingKeys.isShowFloatingIcon.setValue(getVisibility() == VISIBLE);
    }

    /**
     * Rejects this app itself and any excluded or blocked package. A null package passes the first
     * check, because TextUtils.equals treats null as unequal to a non-null name.
     */
    private boolean isEligibleForCurrentApp(String packageName) {
        Context ctx = getContext();
        return !TextUtils.equals(packageName, ctx.getPackageName())
                && !AppNames.isExcludedApp(ctx, packageName)
                && !AppNames.isBlockedApp(ctx, packageName);
    }

    @Override
    public void onForegroundAppChanged() {
        updateVisibility();
    }

    /**
     * Sets forceHidden first so that a later updateVisibility does not fade the icon back in.
     */
    public void fadeOutHidden(long durationMillis) {
        setForceHiddenForDrawer(true);
        animate().cancel();
        animate().alpha(0f).setDuration(durationMillis).start();
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Sits at the right edge, centered vertically and sized by onMeasure. Because it is not
        // focusable and not touch-modal, key input and touches outside it go to the windows below.
        params.type = WindowManager.LayoutParams.TYPE_MAGNIFICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return params;
    }

    public void fadeInVisible(long durationMillis) {
        // Clears forceHidden without calling updateVisibility, so visibility stays as last
        // computed and only alpha fades back.
        forceHidden = false;
        animate().cancel();

        float targetAlpha = AppSettings.alphaFloatingIcon.getValue() / 100f;
        animate()
                .alpha(targetAlpha)
                .setStartDelay(80)
                .setDuration(durationMillis)
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister calls in onDetachedFromWindow.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
        currentAppReceiver.register(getContext());
        updateVisibility();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        currentAppReceiver.unregister(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 13 dp by 120 dp, whatever the parent allows.
        setMeasuredDimension(ScreenUtils.dpToPx(13f), ScreenUtils.dpToPx(120f));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two keys that feed updateVisibility trigger a recompute.
        if (TextUtils.equals(key, AppSettings.showFloatingIcon.getKey()) ||
                TextUtils.equals(key, AppSettings.alphaFloatingIcon.getKey())) {
            updateVisibility();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DisplayUtils.excludeFromGestures(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, touches are not consumed.
        if (swipeListener == null) return false;

        // The horizontal distance from the down point, with direction ignored. On ACTION_DOWN it
        // is measured against the previous gesture's point and goes unused.
        float swipeOffset = Math.abs(event.getX() - touchDownPoint.x);
        float swipeRatio = computeSwipeRatio(swipeOffset);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeState = IconSwipeState.NONE;
                touchDownPoint.set((int) event.getX(), (int) event.getY());
                lastTouchTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move only announces the start; offsets are reported from the second
                // move on.
                if (swipeState == IconSwipeState.NONE || swipeState == IconSwipeState.LEFT_END) {
                    swipeListener.onSwipeStart();
                    swipeState = IconSwipeState.LEFT_START;
                } else if (swipeState == IconSwipeState.LEFT_START || swipeState == IconSwipeState.LEFT_MOVE) {
                    swipeListener.onSwipeMove(clampToMaxOffset(swipeOffset));
                    swipeState = IconSwipeState.LEFT_MOVE;
                }
                break;

            case MotionEvent.ACTION_UP:
                long timeDiff = System.currentTimeMillis() - lastTouchTime;
                float speed = computeSwipeSpeed(swipeOffset, timeDiff);
                boolean isFast = isFastSwipe(speed);

                // A tap with no move leaves the state at NONE and reports nothing.
                if (swipeState == IconSwipeState.LEFT_MOVE || swipeState == IconSwipeState.LEFT_START) {
                    swipeListener.onSwipeEnd(clampToMaxOffset(swipeOffset), swipeRatio, speed, isFast);
                    swipeState = IconSwipeState.LEFT_END;
                }
                break;
        }

        return true;
    }

    public void setForceHiddenForDrawer(boolean forceHide) {
        // Does nothing when the value is unchanged, so repeated calls do not cancel running fades.
        if (forceHidden == forceHide) return;
        forceHidden = forceHide;
        animate().cancel();

        if (forceHidden) {
            setAlpha(0f);
        } else {
            updateVisibility();
        }
    }

    public void setOnSwipeToLeftListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private float computeSwipeSpeed(float swipeOffset, long timeDiff) {
        // Pixels per millisecond. A time of 0 gives Infinity, or NaN when the offset is also 0.
        return swipeOffset / timeDiff;
    }

    private boolean isFastSwipe(float speed) {
        // Above 2 px/ms counts as fast: 300 px in 100 ms gives 3. NaN never counts as fast.
        return speed > 2f;
    }

    public interface SwipeListener {
        void onSwipeStart();

        void onSwipeMove(float offset);

        void onSwipeEnd(float offset, float ratio, float speed, boolean fastSwipe);
    }

    /**
     * A LEFT_END state lets a later move start a new swipe without a new ACTION_DOWN.
     */
    protected enum IconSwipeState {
        NONE, LEFT_START, LEFT_MOVE, LEFT_END
    }
}
