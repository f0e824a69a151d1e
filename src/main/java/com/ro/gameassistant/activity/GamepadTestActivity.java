/*
 * Shows live feedback from a gamepad: each mapped key, d-pad direction, stick axis and trigger
 * lights the matching view or updates a readout, along with the id and name of the device that
 * sent it. Key events go from onKeyDown and onKeyUp into handleKeyEvent, and motion events go to
 * onGenericMotionEvent. HOME, M1 and M2 presses arrive through a ServerCallback listener that is
 * registered only while the screen is resumed. RomChecker decides in onCreate which extra buttons
 * appear, and single-stick devices get deferred handling of short Back taps and a hidden right
 * stick. The static seenDescriptors set links the key and motion paths for L2 and R2.
 */
package com.ro.gameassistant.activity;

import gamepad.service.GamepadServiceManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;
import com.ro.gameassistant.view.JoystickButton;
import com.ro.mapping.base.protocol.InputEvent;

import dialog.MappingDialog;

import app.callback.ServerCallback;

import util.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

import util.RomChecker;

/**
 * 输入测试界面。可测试手柄等输入设备的按键，摇杆。
 */
public class GamepadTestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView m1Button;
    private TextView m2Button;
    private ImageView backButton;

    private TextView leftStickXText;
    private TextView leftStickYText;
    private TextView rightStickXText;
    private TextView rightStickYText;
    private TextView gasBrakeText;
    private TextView lastKeyText;
    private TextView hatText;
    private TextView deviceIdText;
    private TextView deviceNameText;

    private JoystickButton leftStick;
    private JoystickButton rightStick;

    // 已通过按键上报 L2/R2 的设备，不再用轴值模拟扳机按下
    private static Set<String> seenDescriptors;

    /**
     * Maps key codes to the views that light up for them. SparseIntArray.get returns 0 for codes
     * not listed, and the rest of the class treats 0 as unmapped.
     */
    private static final SparseIntArray keyCodeToViewId = new SparseIntArray();

    /**
     * Deferred replay of a short Back tap on single-stick devices. It is posted on key down with
     * no event. If the release comes quickly, handleBackKey stores the key-up here and run replays
     * it; otherwise the post is removed, or run finds nothing to do.
     */
    private class DelayedKeyEvent implements Runnable {

        private KeyEvent pendingEvent;

        @Override
        public void run() {
            var evt = pendingEvent;
            if (evt != null)
                handleKeyEvent(evt);
        }
    }

    /**
     * Wall-clock time of the last Back key down, used together with delayedKeyEvent by
     * handleBackKey; both are set only on single-stick devices.
     */
    private long keyDownTime;
    private DelayedKeyEvent delayedKeyEvent;

    static {
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_X, R.id.button_x);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_Y, R.id.button_y);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_Z, R.id.button_z);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_A, R.id.button_a);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_B, R.id.button_b);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_C, R.id.button_c);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_L1, R.id.button_l1);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_L2, R.id.button_l2);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_R1, R.id.button_r1);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_R2, R.id.button_r2);
        keyCodeToViewId.put(KeyEvent.KEYCODE_HOME, R.id.button_home);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BACK, R.id.button_back);
        keyCodeToViewId.put(KeyEvent.KEYCODE_SOFT_LEFT, R.id.gamepad_m1);
        keyCodeToViewId.put(KeyEvent.KEYCODE_SOFT_RIGHT, R.id.gamepad_m2);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_START, R.id.button_start);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_SELECT, R.id.button_select);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_THUMBL, R.id.button_thumb_l);
        keyCodeToViewId.put(KeyEvent.KEYCODE_BUTTON_THUMBR, R.id.button_thumb_r);

        keyCodeToViewId.put(KeyEvent.KEYCODE_DPAD_UP, R.id.dpad_up);
        keyCodeToViewId.put(KeyEvent.KEYCODE_DPAD_DOWN, R.id.dpad_down);
        keyCodeToViewId.put(KeyEvent.KEYCODE_DPAD_LEFT, R.id.dpad_left);
        keyCodeToViewId.put(KeyEvent.KEYCODE_DPAD_RIGHT, R.id.dpad_right);
    }

    /**
     * On single-stick devices the stick views get no click listener, so the mapping dialog cannot
     * be opened from them.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(this);
        if (!RomChecker.isSingleStickGamepad()) {
            leftStick.setOnClickListener(this);
            rightStick.setOnClickListener(this);
        }
    }

    private void bindViews() {
        m1Button = findViewById(R.id.gamepad_m1);
        m2Button = findViewById(R.id.gamepad_m2);
        leftStickXText = findViewById(R.id.left_stick_x);
        leftStickYText = findViewById(R.id.left_stick_y);
        rightStickXText = findViewById(R.id.right_stick_x);
        rightStickYText = findViewById(R.id.right_stick_y);
        hatText = findViewById(R.id.text_hat);
        gasBrakeText = findViewById(R.id.text_gas_brake);
        lastKeyText = findViewById(R.id.text_last_key);
        deviceIdText = findViewById(R.id.text_device_id);
        deviceNameText = findViewById(R.id.text_device_name);
        backButton = findViewById(R.id.back);
        leftStick = findViewById(R.id.stick_left);
        rightStick = findViewById(R.id.stick_right);

        // Seeds every readout with zero values so the screen shows a complete layout before the
        // first input; updateDeviceInfo(null) shows id 0 and an empty name.
        leftStickXText.setText(getString(R.string.left_stick_x, (float) 0));
        leftStickYText.setText(getString(R.string.left_stick_y, (float) 0));
        rightStickXText.setText(getString(R.string.right_stick_x, (float) 0));
        rightStickYText.setText(getString(R.string.right_stick_y, (float) 0));
        gasBrakeText.setText(getString(R.string.gas_brake, (float) 0, (float) 0));
        hatText.setText(getString(R.string.hat, (float) 0, (float) 0));
        lastKeyText.setText(getString(R.string.last_key, "down", 0));
        updateDeviceInfo(null);
    }

    /**
     * Returns true only when a key-up must be held back. Example on a single-stick device: a down
     * at 0 ms posts delayedKeyEvent for 150 ms. An up at 60 ms is under 100 ms, so it is stored
     * and consumed. At 150 ms, run replays it through handleKeyEvent, where this method now sees
     * more than 100 ms and returns false, so the Back view is released then. An up at 300 ms
     * instead removes the post and is handled at once. Key downs always return false and are shown
     * immediately.
     */
    private boolean handleBackKey(KeyEvent keyEvent, boolean isKeyDown) {
        if (RomChecker.isSingleStickGamepad() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Borrows the handler of an on-screen view so the replay runs on the UI thread.
            Handler handler = lastKeyText.getHandler();
            if (isKeyDown) {
                keyDownTime = System.currentTimeMillis();
                delayedKeyEvent = new DelayedKeyEvent();
                handler.postDelayed(delayedKeyEvent, 150);
            } else if (System.currentTimeMillis() - keyDownTime < 100) {
                delayedKeyEvent.pendingEvent = keyEvent;
                return true;
            } else {
                // keyDown 与 keyUp 时间相隔过长，说明是长按返回键，不应该延迟
                handler.removeCallbacks(delayedKeyEvent);
            }
        }
        return false;
    }

    public void hideBottomUIMenu(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only the first entry of R.array.mapping_options opens a MappingDialog for the chosen stick;
     * the other entries only close the list.
     */
    private void onMappingOptionSelected(int stickType, DialogInterface dialog, int which) {
        if (which == 0) {
            new MappingDialog(this, stickType).show();
        }
    }

    private void updateDeviceInfo(InputDevice device) {
        deviceIdText.setText(getString(R.string.device_id, device == null ? 0 : device.getId()));
        deviceNameText.setText(getString(R.string.device_name, device == null ? "" : device.getName()));
    }

    /**
     * Used for both key down and key up. Returns true only for key codes in keyCodeToViewId.
     * Mapped keys, Back included, therefore stop here and never reach the default activity
     * handling, while other keys fall through to super.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        var code = event.getKeyCode();
        var pressed = event.getAction() == KeyEvent.ACTION_DOWN;
        if (handleBackKey(event, pressed)) return true;
        int resourceId = keyCodeToViewId.get(code);
        if (resourceId != 0) {
            findViewById(resourceId).setPressed(pressed);
            lastKeyText.setText(getString(R.string.last_key, pressed ? "down" : "up", code));
        }

        // A device that sends L2 or R2 as keys is remembered by its descriptor. After that,
        // onGenericMotionEvent stops pressing those views from the brake and gas axes, so the two
        // sources do not fight over the same view.
        if (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_R2)
            seenDescriptors.add(event.getDevice().getDescriptor());
        updateDeviceInfo(event.getDevice());
        return resourceId != 0;
    }

    /**
     * Called only with L2 and R2, which are both in keyCodeToViewId, so the lookup never yields 0.
     */
    private void setButtonPressed(boolean pressed, int keyCode) {
        findViewById(keyCodeToViewId.get(keyCode)).setPressed(pressed);
    }

    private void showMappingDialog(int mappingType) {
        new AlertDialog.Builder(this)
                .setItems(R.array.mapping_options,
                        (dialog, which) -> onMappingOptionSelected(mappingType, dialog, which))
                .show();
    }

    /**
     * Views are bound and wired first because the branches below use m1Button and m2Button. The
     * branches are tested in order and only one runs, so a device matching several RomChecker
     * checks gets the first matching layout; a device matching none keeps the layout defaults.
     */
    private void configureLayout() {
        bindViews();
        setupClickListeners();
        if (RomChecker.isHomelessMacroGamepad()) {
            m1Button.setVisibility(View.VISIBLE);
            m2Button.setVisibility(View.VISIBLE);
            findViewById(R.id.button_home).setVisibility(View.GONE);
        } else if (RomChecker.isSingleMacroGamepad()) {
            findViewById(R.id.button_back).setVisibility(View.VISIBLE);
            m1Button.setVisibility(View.VISIBLE);
        } else if (RomChecker.isDualMacroGamepad() || RomChecker.isDualMacroController()) {
            findViewById(R.id.button_back).setVisibility(View.VISIBLE);
            if (!RomChecker.isMacrolessRevision()) {
                m1Button.setVisibility(View.VISIBLE);
                m2Button.setVisibility(View.VISIBLE);
            }
        } else if (RomChecker.isBackKeyGamepad() || RomChecker.isBackKeyController() || RomChecker.isSingleStickGamepad()
                || RomChecker.isBackKeyHandheld() || RomChecker.isBackKeyConsole()) {
            findViewById(R.id.button_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives HOME, M1 and M2 from GamepadServiceManager. It returns false only for HOME on a
     * compact screen, and true for everything else, including ids it does not handle.
     */
    private final ServerCallback inputListener = new ServerCallback.Listener() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            switch (event.id) {
                case "HOME" -> {
                    findViewById(R.id.button_home).setPressed(event.isPressing());
                    if (ScreenUtils.isCompactScreen()) return false;
                }
                case "M1" -> m1Button.setPressed(event.isPressing());
                case "M2" -> m2Button.setPressed(event.isPressing());
                default -> {
                }
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        // Stick index 0 means left and 1 means right; showMappingDialog passes it on to
        // MappingDialog.
        if (v == backButton)
            finish();
        else if (v == leftStick || v == rightStick)
            showMappingDialog(v == leftStick ? 0 : 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad_test);
        configureLayout();
        // Created after the views are configured and cleared again in each onResume, so L2/R2 key
        // detection starts fresh whenever the screen comes back.
        seenDescriptors = new HashSet<>();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A hat value at or beyond half travel counts as pressed. For example, HAT_Y of -1 presses
        // up and releases down, and 0 releases both.
        findViewById(R.id.dpad_up).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_Y) <= -0.5);
        findViewById(R.id.dpad_down).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_Y) >= 0.5);
        findViewById(R.id.dpad_left).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_X) <= -0.5);
        findViewById(R.id.dpad_right).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_X) >= 0.5);

        leftStickXText.setText(getString(R.string.left_stick_x, event.getAxisValue(MotionEvent.AXIS_X)));
        leftStickYText.setText(getString(R.string.left_stick_y, event.getAxisValue(MotionEvent.AXIS_Y)));
        // Z and RZ are read as the right stick's X and Y, matching the moveLabel call below.
        rightStickXText.setText(getString(R.string.right_stick_x, event.getAxisValue(MotionEvent.AXIS_Z)));
        rightStickYText.setText(getString(R.string.right_stick_y, event.getAxisValue(MotionEvent.AXIS_RZ)));
        gasBrakeText.setText(getString(R.string.gas_brake,
                event.getAxisValue(MotionEvent.AXIS_BRAKE), event.getAxisValue(MotionEvent.AXIS_GAS)));
        hatText.setText(getString(R.string.hat,
                event.getAxisValue(MotionEvent.AXIS_HAT_X), event.getAxisValue(MotionEvent.AXIS_HAT_Y)));

        // For devices that have not yet reported L2/R2 as keys, the trigger views follow the axes:
        // any brake value above 0 presses L2, and any gas value above 0 presses R2.
        if (!seenDescriptors.contains(event.getDevice().getDescriptor())) {
            setButtonPressed(event.getAxisValue(MotionEvent.AXIS_BRAKE) > 0, KeyEvent.KEYCODE_BUTTON_L2);
            setButtonPressed(event.getAxisValue(MotionEvent.AXIS_GAS) > 0, KeyEvent.KEYCODE_BUTTON_R2);
        }

        leftStick.moveLabel(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        rightStick.moveLabel(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
        updateDeviceInfo(event.getDevice());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return handleKeyEvent(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here and registered in onResume, so server events reach the screen only
        // while it is in the foreground.
        GamepadServiceManager.getInstance().unregisterCallback(inputListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        seenDescriptors.clear();
        GamepadServiceManager.getInstance().registerCallback(inputListener, new String[]{"HOME", "M1", "M2"});
        if (RomChecker.isSingleStickGamepad()) {
            // The parent container is made INVISIBLE rather than GONE, so it keeps its space and
            // the left stick does not shift.
            var rightStickContainer = (ViewGroup) rightStick.getParent();
            rightStickContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the hidden navigation bar each time the window regains focus, for example
        // after a dialog closes.
        if (hasFocus)
            hideBottomUIMenu(getWindow().getDecorView());
    }
}
