/*
 * Full-screen, dimmed, landscape overlay with a centered form for entering a name, reporting
 * confirm or cancel through ResultListener. Confirm with blank trimmed text shows an error and
 * keeps the form open. A touch outside the form and a change of foreground app both act as a
 * confirm click. On attach the field takes focus and the soft keyboard is requested. Once
 * registerLayoutListener is called, each layout pass moves the form nearer the center when the
 * view is short.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ro.gameassistant.R;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;

import app.floating.FloatingLayoutProvider;
import util.ScreenUtils;

public class NameInputView extends FrameLayout implements
        FloatingLayoutProvider, View.OnClickListener,
        CurrentAppChangedReceiver.ForegroundAppListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Passes this view as its listener, so app changes arrive in onForegroundAppChanged.
     */
    private final CurrentAppChangedReceiver appChangedReceiver = new CurrentAppChangedReceiver(this);

    private LinearLayout container;
    private EditText inputField;
    private Button confirmButton;
    private Button cancelButton;
    private InputMethodManager inputMethodManager;

    public interface ResultListener {
        void onResult(boolean confirmed, String value);
    }

    private ResultListener resultListener;

    public NameInputView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setBackgroundColor(Color.parseColor("#AA000000"));

        Context context = getContext();
        Point size = ScreenUtils.getScreenSize();
        // Inflated against this view only for layout params, then added with its own params. Width
        // is 70% of screen width. The bottom margin (20% of height) lifts the centered form. A
        // 1920x1080 screen gives width 1344 and margin 216.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_input_name, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (size.x * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.bottomMargin = (int) (size.y * 0.2);
        addView(container, layoutParams);

        // These lookups go through this view, and they find the ids only because the container was
        // added just above.
        inputField = findViewById(R.id.edit);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);

        // Caps the name at 40 characters.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(inputField, 0);
    }

    @Override
    public void onForegroundAppChanged() {
        // Goes through the confirm path, so blank text leaves the view open with an error.
        confirmButton.performClick();
    }

    public void registerLayoutListener() {
        // Removing first keeps repeated calls from registering the listener twice.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE is absent, so the window can take focus and the keyboard can type
        // into the field.
        params.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.START | Gravity.TOP;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inputField.requestFocusFromTouch();
        appChangedReceiver.register(getContext());
        // Posted so the keyboard request runs after the attach pass, once the field has taken
        // focus.
        post(this::showKeyboard);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both buttons hide the keyboard before the result is handled.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

        // The text is trimmed. The cancel branch passes even empty text, while the confirm branch
        // rejects empty text with an error and stays open. A listener must be set before any
        // click.
        String data = inputField.getText().toString().trim();
        if (view == cancelButton) {
            resultListener.onResult(false, data);
        } else if (view == confirmButton) {
            if (data.isEmpty()) {
                inputField.setError(getContext().getString(R.string.profile_name_error));
                return;
            }
            resultListener.onResult(true, data);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        appChangedReceiver.unregister(getContext());
    }

    @Override
    public void onGlobalLayout() {
        Point size = ScreenUtils.getScreenSize();

        // When the view's bottom edge is under 320 px, the margin drops to 1% of screen height. A
        // 1080 px screen gives 10 instead of 216, so the form sits almost centered in the small
        // space.
        if (getBottom() < 320) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) (size.x * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            layoutParams.bottomMargin = (int) (size.y * 0.01);
            container.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) (size.x * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            layoutParams.bottomMargin = (int) (size.y * 0.2);
            container.setLayoutParams(layoutParams);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] loc = new int[2];
        container.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + container.getMeasuredWidth(), loc[1] + container.getMeasuredHeight());
        // Uses raw screen coordinates against the container's on-screen rectangle, so only touches
        // outside the form confirm. Those touches are consumed.
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            confirmButton.performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setName(String name) {
        inputField.setText(name);
        // Places the cursor after the inserted text.
        inputField.setSelection(name.length());
    }

    public void clear() {
        inputField.setText("");
        // Also clears any error left from an earlier empty confirm, so a reused view starts clean.
        inputField.setError(null);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }
}
