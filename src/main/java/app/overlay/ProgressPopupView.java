/*
 * Popup slider, inflated from a layout, whose seek bar starts at the saved floating-icon alpha.
 * This class only reads that setting. show adds the view to the WindowManager with params built by
 * getLayoutParams, and dismiss removes it. The back key and a touch release outside the popup both
 * dismiss it. Changes reach callers only through a ProgressListener.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.settings.AppSettings;
import com.ro.gameassistant.R;
import com.ro.gameassistant.view.HasTextSeekBar;

import util.ScreenUtils;

public class ProgressPopupView extends FrameLayout {

    /**
     * Turns the three SeekBar callbacks into one: implementers write only onProgressValueChanged,
     * and the start and stop tracking callbacks do nothing.
     */
    public interface ProgressListener extends SeekBar.OnSeekBarChangeListener {
        @Override
        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onProgressValueChanged(progress, fromUser);
        }

        @Override
        default void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        default void onStopTrackingTouch(SeekBar seekBar) {
        }

        void onProgressValueChanged(int progress, boolean fromUser);
    }

    private HasTextSeekBar seekBar;

    public ProgressPopupView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must run before syncProgress, which needs the seekBar found here.
        inflateViews(context);
        syncProgress();
    }

    private void syncProgress() {
        seekBar.setProgress(AppSettings.alphaFloatingIcon.getValue());
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_seekbar_popup, this);
        // The seek bar is looked up under the id title.
        seekBar = findViewById(R.id.title);
    }

    public void dismiss() {
        try {
            WindowManager windowManager = getContext().getSystemService(WindowManager.class);
            // The attached check makes repeated dismiss calls do nothing. Failures are printed,
            // not thrown.
            if (isAttachedToWindow()) {
                windowManager.removeView(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both the down and up events of the back key dismiss the popup. The second call does
        // nothing because of the attached check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only a release outside the popup's on-screen bounds dismisses. That event then reports
        // false instead of going to the children.
        if (action == MotionEvent.ACTION_UP) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            Rect rect = new Rect(loc[0], loc[1], loc[0] + getMeasuredWidth(), loc[1] + getMeasuredHeight());
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                dismiss();
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void show() {
        try {
            WindowManager windowManager = getContext().getSystemService(WindowManager.class);
            // Uses the overridden getLayoutParams below. Failures, such as adding an already added
            // view, are printed.
            windowManager.addView(this, getLayoutParams());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnSeekBarChangeListener(ProgressListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_MAGNIFICATION_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        Point size = ScreenUtils.getScreenSize();
        layoutParams.width = (int) (size.x * ((ScreenUtils.isTvDevice() || ScreenUtils.isTablet()) ? 0.65 : 0.5));
        layoutParams.height = (int) (size.y * 0.25);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }
}
