/*
 * Each test registers input device 8 as a gamepad, builds the activity, then feeds it key and
 * motion events stamped with that device and checks pressed states, labels and visibility. The
 * mapping server's inputs go through the MappingServer that TestGameAssistantApp handed to
 * bindService. Each nested @Implements class answers true for chosen RomChecker methods only in
 * tests that list it in @Config, where instrumentedPackages makes the util package shadowable.
 */
package com.ro.gameassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ro.gameassistant.R;
import com.ro.gameassistant.TestGameAssistantApp;
import com.ro.mapping.base.protocol.InputEvent;

import dialog.MappingDialog;
import mappingserver.MappingServer;
import settings.AppSettingKeys;
import util.RomChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The gamepad test screen. The test plays the system (an input device, its key and motion events)
 * and the mapping server (its HOME/M1/M2 inputs); device variants are RomChecker answering as one.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadTestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance the application bound in its onCreate, so inputs sent here reach the
     * activity through the real binding.
     */
    private final MappingServer server = ((TestGameAssistantApp) app).server;
    private ActivityController<GamepadTestActivity> controller;
    private GamepadTestActivity activity;

    @Before
    public void setUp() {
        // Registered before the activity is built, so device 8 already exists when the activity
        // starts.
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                .setId(8).setName("Pad").setDescriptor("pad-8").setSources(InputDevice.SOURCE_GAMEPAD).build());
        controller = Robolectric.buildActivity(GamepadTestActivity.class).setup();
        activity = controller.get();
    }

    private boolean key(int action, int code) {
        // Arguments are down time, event time, action, key code, repeat, meta state, device id 8
        // and scan code.
        KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, 8, 0);
        // Attaches the registered device, so InputDevice lookups on the event resolve to the "Pad"
        // device.
        shadowOf(event).setDevice(InputDevice.getDevice(8));
        return activity.dispatchKeyEvent(event);
    }

    private void move(float x, float hatX, float brake) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_BRAKE, brake);
        // One pointer with no meta or button state, precision 1, device 8, no edge flags, a
        // joystick source and no flags.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties,
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 8, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(InputDevice.getDevice(8));
        activity.dispatchGenericMotionEvent(event);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean pressed(int id) {
        return activity.findViewById(id).isPressed();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheDevicesKeysAxesAndServerKeys() throws Exception {
        // With no RomChecker shadow, the default pad shows HOME and hides M1 and back.
        assertEquals(View.VISIBLE, visibility(R.id.button_home));
        assertEquals(View.GONE, visibility(R.id.gamepad_m1));
        assertEquals(View.GONE, visibility(R.id.button_back));

        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(pressed(R.id.button_a));
        // 96 is the value of KEYCODE_BUTTON_A.
        assertEquals("Last key: down 96", text(R.id.text_last_key));
        assertEquals("Device id: 8", text(R.id.text_device_id));
        assertEquals("Device: Pad", text(R.id.text_device_name));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        assertFalse(pressed(R.id.button_a));
        // A volume key is not consumed, so the system still handles it.
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        // Hat X of 1 lights d-pad right only.
        move(0.5f, 1, 0);
        assertEquals("Left stick X: 0.50", text(R.id.left_stick_x));
        assertEquals("Hat X: 1.00, Hat Y: 0.00", text(R.id.text_hat));
        assertTrue(pressed(R.id.dpad_right));
        assertFalse(pressed(R.id.dpad_left));
        ViewGroup leftStick = activity.findViewById(R.id.stick_left);
        View thumb = leftStick.getChildAt(0);
        // X of 0.5 on the -1 to 1 axis maps to (0.5 + 1) / 2 = 0.75 of the thumb's travel across
        // the stick, within half a pixel.
        assertEquals((leftStick.getWidth() - thumb.getWidth()) * 0.75f, thumb.getX(), 0.5f);

        // The server's HOME is not consumed on this compact screen; M1 is.
        assertFalse(server.sendInput(new InputEvent("HOME", 1)));
        assertTrue(pressed(R.id.button_home));
        assertTrue(server.sendInput(new InputEvent("M1", 1)));
        assertTrue(pressed(R.id.gamepad_m1));
        // After pause the screen no longer consumes the server's inputs, so M1's release returns
        // false.
        controller.pause();
        assertFalse(server.sendInput(new InputEvent("M1", 0)));
    }

    @Test
    public void triggersFollowTheAxesUntilTheDeviceSendsTriggerKeys() {
        // A brake axis of 0.5 presses L2 and shows in the brake label.
        move(0, 0, 0.5f);
        assertTrue(pressed(R.id.button_l2));
        assertEquals("Brake: 0.50, Gas: 0.00", text(R.id.text_gas_brake));
        // Once an L2 key event arrives, the brake axis no longer drives L2, so the same 0.5 leaves
        // it unpressed.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2);
        move(0, 0, 0.5f);
        assertFalse(pressed(R.id.button_l2));
    }

    @Test
    public void aStickClickOpensItsDeadZoneAndBackCloses() {
        activity.findViewById(R.id.stick_right).performClick();
        // Clicking the stick opens a list; item 0 opens the dead zone dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        MappingDialog dialog = (MappingDialog) ShadowDialog.getLatestDialog();
        assertEquals("Right stick dead zone", shadowOf(dialog).getTitle().toString());
        SeekBar seekBar = dialog.findViewById(R.id.title);
        // The slider shows the radius times 100: 15 for 0.15, and 40 saves 0.4.
        assertEquals(15, seekBar.getProgress());
        seekBar.setProgress(40);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, AppSettingKeys.rightJoystickDeadZoneRadius.getValue(), 0.001f);
        // Only the clicked stick's setting changes; the left radius stays 0.15.
        assertEquals(0.15f, AppSettingKeys.leftJoystickDeadZoneRadius.getValue(), 0.001f);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theFaceButtonsFitALandscapePhone() {
        View rightMost = activity.findViewById(R.id.button_z);
        int[] at = new int[2];
        rightMost.getLocationInWindow(at);
        // On a 640dp landscape screen the rightmost face button must end within the window's
        // width.
        assertTrue(at[0] + rightMost.getWidth() <= activity.getWindow().getDecorView().getWidth());
    }

    @Implements(RomChecker.class)
    public static class HomelessMacroPad {
        @Implementation
        protected static boolean isHomelessMacroGamepad() {
            return true;
        }
    }

    @Implements(RomChecker.class)
    public static class MacrolessDualMacroPad {
        @Implementation
        protected static boolean isDualMacroGamepad() {
            return true;
        }

        @Implementation
        protected static boolean isMacrolessRevision() {
            return true;
        }
    }

    @Implements(RomChecker.class)
    public static class SingleStickPad {
        @Implementation
        protected static boolean isSingleStickGamepad() {
            return true;
        }
    }

    @Test
    @Config(shadows = HomelessMacroPad.class, instrumentedPackages = "util")
    public void aHomelessMacroPadShowsM1AndM2ForHome() {
        assertEquals(View.VISIBLE, visibility(R.id.gamepad_m1));
        assertEquals(View.VISIBLE, visibility(R.id.gamepad_m2));
        assertEquals(View.GONE, visibility(R.id.button_home));
        assertEquals(View.GONE, visibility(R.id.button_back));
    }

    @Test
    @Config(shadows = MacrolessDualMacroPad.class, instrumentedPackages = "util")
    public void aMacrolessRevisionShowsBackWithoutMacros() {
        assertEquals(View.VISIBLE, visibility(R.id.button_back));
        assertEquals(View.GONE, visibility(R.id.gamepad_m1));
        assertEquals(View.GONE, visibility(R.id.gamepad_m2));
    }

    @Test
    @Config(shadows = SingleStickPad.class, instrumentedPackages = {"util", "com.ro.gameassistant.activity"})
    public void aSingleStickPadHidesTheRightStickAndHoldsAShortBackPress() {
        assertEquals(View.VISIBLE, visibility(R.id.button_back));
        // The right stick's parent is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((View) activity.findViewById(R.id.stick_right).getParent()).getVisibility());
        activity.findViewById(R.id.stick_left).performClick();
        // Clicking the remaining stick opens no dialog on this pad.
        assertNull(ShadowDialog.getLatestDialog());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back release is consumed, and the on-screen back button stays pressed until 150 ms
        // of looper time have passed.
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pressed(R.id.button_back));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(pressed(R.id.button_back));
    }
}
