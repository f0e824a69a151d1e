/*
 * Drives the key-mapping editor attached to the Robolectric window manager on an 800 by 400 dp
 * screen. The instance initializer runs for each test: it records the editor callbacks, attaches
 * the editor, and loads a config titled Race with one key in the middle and one joystick. Tests
 * act as a user would, with toolbar drops onto the config layout, presses through the test app's
 * mapping server, clicks, and raw touches. Positions are stored in ten-thousandths of the layout's
 * width and height. A drop at (200, 100) becomes 2500, 2500, since 200 / 800 and 100 / 400 are
 * both 0.25.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WindowConfiguration;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.ResId;

import com.ro.gameassistant.TestGameAssistantApp;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.editor2.core.DraggableButtonView;
import com.ro.mapping.editor2.core.GamepadConfigLayout;
import com.ro.mapping.editor2.core.GamepadEditorView;
import com.ro.mapping.editor2.core.KeyConfigView;
import com.ro.mapping.editor2.widget.AdvancedSeekBar;

import mappingserver.MappingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp")
public class KeyMappingViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The mapping server the test application builds; presses go through it as they would from a
     * gamepad.
     */
    private final MappingServer server = ((TestGameAssistantApp) context).server;
    private final List<String> calls = new ArrayList<>();
    private final KeyMappingView editor = new KeyMappingView(context);
    private final GamepadConfigLayout layout = editor.getGamepadLayout();
    /**
     * The settings pane, shown while one config's settings are open.
     */
    private final View settings = editor.findViewById(ResId.flSettings);

    {
        // Each callback is recorded as a string, so the order of title, save and exit is compared
        // in one assertion.
        editor.setEditorCallback(new GamepadEditorView.EditorCallback() {
            public void onSaveConfig(GamepadConfig config) { calls.add("save " + config.title()); }
            public void onTitleChanged(String title) { calls.add("title " + title); }
            public void onExitConfirmed() { calls.add("exit"); }
        });
        // Presses are taken only while the editor is attached, as the end of the second test
        // shows.
        context.getSystemService(WindowManager.class).addView(editor, editor.getFloatingLayoutParams());
        GamepadConfig config = new GamepadConfig();
        config.addTitleAndDescription("default", "Race", null);
        config.keyConfigs.add(key("A", KeyType.ST_TOUCHSCREEN_CLICK_STANDARD));
        config.joystickConfigs.add(joystick(JoystickType.ST_TOUCHSCREEN_JOYSTICK));
        editor.setGamepadConfig(config);
        idle();
    }

    private static KeyConfig key(String name, int type) {
        KeyConfig key = new KeyConfig(name, type);
        // 5000, 5000 puts the key at the layout's centre, (400, 200) in pixels.
        key.setTouchCenter((short) 5000, (short) 5000);
        return key;
    }

    private static JoystickConfig joystick(int type) {
        JoystickConfig joystick = new JoystickConfig();
        joystick.name = "LEFT_JOYSTICK";
        joystick.type = type;
        joystick.touchRadius = 1500;
        joystick.setTouchCenter((short) 2000, (short) 6000);
        return joystick;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private boolean press(String id) throws Exception {
        // Only the down's result is returned; the up always follows so no key is left held.
        boolean consumed = server.sendInput(new InputEvent(id, 1));
        server.sendInput(new InputEvent(id, 0));
        idle();
        return consumed;
    }

    private void drop(String tag, int x, int y) {
        // Label and text are both the tag, toolbarKey or toolbarLeftJoystick, which picks what the
        // drop adds.
        ClipData data = new ClipData(tag, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(tag));
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            // A drag start, then a drop at the same point, with no local state, so only the clip
            // says what was dragged.
            layout.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, data.getDescription(), data, null, null, false));
        }
        idle();
    }

    private void touch(int action, long time, float x, float y) {
        // Down time 0 and the event time as given, so each move carries its own time.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        idle();
    }

    /** Opens a config's settings as a click does; answers the page shown. */
    private int open(InputConfig config) {
        editor.onConfigClick(config);
        idle();
        // Page index: 0 for a gamepad button, 1 for a swipe key, 2 for a map-view key, 3 for a
        // fixed joystick, as the last test checks.
        return ((ViewPager) editor.findViewById(ResId.vpSettings)).getCurrentItem();
    }

    @Test
    public void editsTheConfigAndHandsItOnWhenSaved() throws Exception {
        // The key A and the joystick.
        assertEquals(2, layout.getChildCount());
        assertEquals("A", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("Race", ((TextView) editor.findViewById(ResId.tvTitle)).getText().toString());

        // The dropped key has no binding yet and becomes the selection; pressing B binds it and
        // puts its config in the list at index 1.
        drop("toolbarKey", 300, 200);
        KeyConfigView added = (KeyConfigView) editor.getSelection();
        assertTrue(press("B"));
        assertEquals("B", added.getText().toString());
        // The same object, not a copy, so edits through the view reach the saved config.
        assertSame(added.getInputConfig(), layout.getConfig().keyConfigs.get(1));

        added.performClick();
        idle();
        assertEquals(View.VISIBLE, settings.getVisibility());
        ((RadioGroup) editor.findViewById(ResId.rgClickMethod)).check(ResId.rbAutofire);
        // Autofire in the click-method group, once saved, turns the type into the turbo click.
        click(ResId.btnSave);
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(KeyType.ST_TOUCHSCREEN_CLICK_TURBO, added.getInputConfig().type);

        ColorDrawable background = new ColorDrawable();
        // Held by the editor until the switch below makes it the editor's background.
        editor.setStaticBackground(background);
        click(ResId.ivSettings);
        assertEquals(View.VISIBLE, editor.findViewById(ResId.flEditorSettings).getVisibility());
        ((AdvancedSeekBar) editor.findViewById(ResId.sbTransparency)).getSeekBar().setProgress(40);
        // Progress 40 gives alpha 0.4, the progress read as a percentage.
        assertEquals(0.4f, layout.getConfig().alpha, 0.001f);
        ((CompoundButton) editor.findViewById(ResId.swStaticBackground)).setChecked(true);
        assertSame(background, editor.getBackground());
        click(ResId.btnDismiss);

        // The three toolbar clicks produce, in order, a title callback, a save and an exit, each
        // with the title Race.
        click(ResId.ivEdit);
        click(ResId.ivSave);
        click(ResId.ivCloud);
        assertEquals(List.of("title Race", "save Race", "exit"), calls);
        // Clearing removes every child and empties both config lists.
        click(ResId.toolbar_clean);
        assertEquals(0, layout.getChildCount());
        assertTrue(layout.getConfig().keyConfigs.isEmpty() && layout.getConfig().joystickConfigs.isEmpty());
    }

    @Test
    public void dropsAddKeysAndJoysticksAndAPressBindsOnlyTheSelectedKeyWhileAttached() throws Exception {
        // A joystick drop adds a joystick and selects nothing, so the X press below is taken but
        // binds no key.
        drop("toolbarLeftJoystick", 200, 100);
        JoystickConfig joystick = layout.getConfig().joystickConfigs.get(1);
        assertEquals("LEFT_JOYSTICK", joystick.name);
        assertEquals(JoystickType.ST_TOUCHSCREEN_JOYSTICK, joystick.type);
        assertEquals(2500, joystick.touchX);
        assertEquals(2500, joystick.touchY);
        assertNull(editor.getSelection());
        assertTrue(press("X"));
        assertEquals(1, layout.getConfig().keyConfigs.size());

        drop("toolbarKey", 300, 200);
        KeyConfigView added = (KeyConfigView) editor.getSelection();
        // A dropped key has no config until a press binds it.
        assertNull(added.getInputConfig());
        press("X");
        // A second press rebinds the same key: the name becomes Y and the list stays at two keys.
        press("Y");
        assertEquals("Y", added.getInputConfig().name);
        assertEquals(2, layout.getConfig().keyConfigs.size());
        assertEquals(3750, added.getInputConfig().touchX);
        // HOME is not consumed.
        assertFalse(press("HOME"));

        // Clicking another child moves the selection off the new key, so Z leaves it as Y.
        layout.getChildAt(1).performClick();
        press("Z");
        assertEquals("Y", added.getInputConfig().name);

        // Once detached, presses are no longer consumed.
        context.getSystemService(WindowManager.class).removeView(editor);
        idle();
        assertFalse(press("A"));
    }

    @Test
    public void aButtonDraggedOntoTheDeleteAreaIsRemovedAndElsewhereMoves() {
        DraggableButtonView button = (DraggableButtonView) layout.getChildAt(0);
        View tools = editor.findViewById(ResId.llTools);
        View delete = editor.findViewById(ResId.llDelete);
        // Down on the key's centre, (400, 200). The move at 200 ms takes it to (600, 300), which
        // is stored as 7500, 7500, from 600 / 800 and 300 / 400.
        touch(MotionEvent.ACTION_DOWN, 0, 400, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 600, 300);
        // While a button is dragged, the delete area replaces the tools.
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        touch(MotionEvent.ACTION_UP, 300, 600, 300);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(7500, button.getInputConfig().touchX);
        assertEquals(7500, button.getInputConfig().touchY);

        touch(MotionEvent.ACTION_DOWN, 0, 600, 300);
        // A first move starts the drag, so the delete area is shown and has a position to aim at.
        touch(MotionEvent.ACTION_MOVE, 200, 500, 300);
        int[] at = new int[2];
        delete.getLocationOnScreen(at);
        int x = at[0] + delete.getWidth() / 2, y = at[1] + delete.getHeight() / 2;
        touch(MotionEvent.ACTION_MOVE, 250, x, y);
        // Hovering over the delete area selects it; letting go there removes the key, leaving only
        // the joystick.
        assertTrue(delete.isSelected());
        touch(MotionEvent.ACTION_UP, 300, x, y);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getConfig().keyConfigs.isEmpty());
    }

    @Test
    public void theToolbarsHandleFollowsTheFingerOnARotatedScreen() {
        // The rotation lives in the system resources' configuration, which other tests share, so
        // it is saved here and put back in finally.
        WindowConfiguration display = Resources.getSystem().getConfiguration().windowConfiguration;
        int rotation = display.getDisplayRotation();
        try {
            View handle = editor.findViewById(ResId.ivDrag);
            int[] at = new int[2];
            for (int x : new int[] {520, 500}) { // unrotated, then a phone held in landscape
                display.setDisplayRotation(x == 520 ? Surface.ROTATION_0 : Surface.ROTATION_90);
                // Down at x 600, then a move to x, both at y 50. The handle's centre must land at
                // 520 with no rotation, and at 500 when the screen is turned a quarter.
                handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 50, 0));
                handle.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, 50, 0));
                idle();
                handle.getLocationOnScreen(at);
                assertEquals(x, at[0] + handle.getWidth() / 2); // under the finger, the toolbar to its left
            }
        } finally {
            display.setDisplayRotation(rotation);
        }
    }

    @Test
    public void settingsOpenOnThePageThatAcceptsTheConfigAndSaveThatPage() {
        // A swipe-left key opens page 1 with Left checked; Down and a width of 150, once saved,
        // change its type and width in place.
        KeyConfig swipe = key("A", KeyType.ST_TOUCHSCREEN_SWIPE_LEFT);
        swipe.width = 120;
        assertEquals(1, open(swipe));
        assertEquals(ResId.rbLeft, ((RadioGroup) settings.findViewById(ResId.rbLeft).getParent()).getCheckedRadioButtonId());
        ((RadioGroup) settings.findViewById(ResId.rbLeft).getParent()).check(ResId.rbDown);
        ((AdvancedSeekBar) settings.findViewById(ResId.sbWidth)).getSeekBar().setProgress(150);
        click(ResId.btnSave);
        assertEquals(KeyType.ST_TOUCHSCREEN_SWIPE_DOWN, swipe.type);
        assertEquals(150, swipe.width);

        // Slider and speed are a factor of 40 apart: 120 shows as 3, and 7 saves as 7 × 40 = 280.
        KeyConfig map = key("A", KeyType.ST_MOBA_VIEW_MAP);
        map.speed = 120;
        assertEquals(2, open(map));
        SeekBar speed = ((AdvancedSeekBar) settings.findViewById(ResId.sbSpeed)).getSeekBar();
        assertEquals(3, speed.getProgress());
        speed.setProgress(7);
        click(ResId.btnSave);
        assertEquals(280, map.speed);

        JoystickConfig fixed = joystick(JoystickType.ST_TOUCHSCREEN_FIXED_JOYSTICK);
        // With sensitivity 0.5 and 0.25 and swipe-up-out on, page 3 shows the switch on. The X
        // slider at 80 saves 0.8, while Y stays 0.25 and the type is kept.
        fixed.setSensitivity(0.5f, 0.25f);
        fixed.swipeUpOut = 1;
        assertEquals(3, open(fixed));
        assertTrue(((CompoundButton) settings.findViewById(ResId.swEnableSwipeUpOut)).isChecked());
        ((AdvancedSeekBar) settings.findViewById(ResId.sbSensitivityX)).getSeekBar().setProgress(80);
        click(ResId.btnSave);
        assertEquals(JoystickType.ST_TOUCHSCREEN_FIXED_JOYSTICK, fixed.type);
        assertEquals(0.8f, fixed.sensitivityX(), 0.001f);
        assertEquals(0.25f, fixed.sensitivityY(), 0.001f);

        KeyConfig gamepad = key("A", KeyType.ST_GAMEPAD_BUTTON_STANDARD);
        assertEquals(0, open(gamepad));
        ((RadioGroup) editor.findViewById(ResId.rgClickMethod)).check(ResId.rbAutofire);
        // Cancel closes the pane and drops the autofire choice, so the type is unchanged.
        click(ResId.btnCancel);
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(KeyType.ST_GAMEPAD_BUTTON_STANDARD, gamepad.type);

        gamepad.combType = 1; // a combination key, then one that is not
        open(gamepad);
        click(ResId.btnCancel);
        // A key without a combination must show the switch off, not the state left by the previous
        // config.
        open(key("Y", KeyType.ST_GAMEPAD_BUTTON_STANDARD));
        assertFalse(((CompoundButton) settings.findViewById(ResId.swEnableComb)).isChecked());
    }
}
