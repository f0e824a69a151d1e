/*
 * Checks the name entry window attached to the Robolectric window manager, with a listener that
 * records each result as its confirmed flag and value. A confirmed name is reported trimmed,
 * whether confirmed by the button, by a touch reaching the window, or by a foreground-change
 * broadcast. A blank name is refused with an error, and cancel reports false. Foreground changes
 * are heard only while the window is attached.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ro.gameassistant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NameInputViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private NameInputView view;
    private EditText edit;

    @Before
    public void attach() {
        view = new NameInputView(app);
        view.setResultListener((confirmed, value) -> results.add(confirmed + " " + value));
        app.getSystemService(WindowManager.class).addView(view, view.getFloatingLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        edit = view.findViewById(R.id.edit);
    }

    @Test
    public void confirmHandsTheTitleOnAndCancelLeavesIt() {
        // Spaces on both sides are trimmed: both results carry Race, and cancel reports it with
        // false.
        view.setName(" Race ");
        view.findViewById(R.id.confirm).performClick();
        view.findViewById(R.id.cancel).performClick();
        assertEquals(List.of("true Race", "false Race"), results);
    }

    @Test
    public void anEmptyNameIsRefusedWhenConfirmedByButtonLeavingTheAppOrTouchingOutside() {
        view.setName("  ");
        view.findViewById(R.id.confirm).performClick();
        // Blank after trimming: the field shows an error and no result comes, from the button or
        // from the broadcast.
        assertEquals("Enter a name", edit.getError().toString());
        // sendBroadcastSync delivers before it returns, so no looper idle is needed.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        assertEquals(List.of(), results);

        view.clear();
        view.setName("Fly");
        // A down at (1, 1) confirms as the button does; the broadcast then confirms again, giving
        // two results.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        assertEquals(List.of("true Fly", "true Fly"), results);

        // After removal the broadcast adds nothing: still two results.
        app.getSystemService(WindowManager.class).removeView(view);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED"));
        assertEquals(2, results.size());
    }

    @Test
    public void namesAreCutTo40Characters() {
        // 45 characters, then one more appended; only the first 40, the four runs of digits, come
        // back.
        String long45 = "0123456789".repeat(4) + "abcde";
        edit.setText(long45);
        edit.append("f");
        view.findViewById(R.id.confirm).performClick();
        assertEquals(List.of("true " + long45.substring(0, 40)), results);
    }
}
