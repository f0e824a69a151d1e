/*
 * Shows ConfigPickerView as a floating window and loads a package's preset schemes into its
 * ListView. A pick goes to the callback and is reported as a PATCH to a MockWebServer, which the
 * serverBaseUrl setting points at. Closing the picker, or a touch, hands the callback null.
 * Background tasks run inline.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ro.gameassistant.R;
import com.ro.mapping.base.config.GamepadConfig;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import settings.AppSettingKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The scheme picker as the floating service shows it, reporting picks to a local web server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigPickerViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final List<GamepadConfig> picked = new ArrayList<>();
    private ConfigPickerView view;
    private ListView list;

    @Before
    public void attach() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks run at once
        server.start();
        // Stored for USER_CURRENT, the user the app reads its settings for, so requests reach the
        // mock server.
        Settings.System.putStringForUser(app.getContentResolver(), AppSettingKeys.serverBaseUrl.getKey(),
                server.url("/").toString(), UserHandle.USER_CURRENT);
        view = new ConfigPickerView(app);
        // Collects every value the picker hands back, nulls included.
        view.setCallback(picked::add);
        app.getSystemService(WindowManager.class).addView(view, view.getFloatingLayoutParams());
        // Runs the view's posted start-up work before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = view.findViewById(R.id.list_configs);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void load(String packageName) {
        view.loadConfigsForPackage(packageName);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getAdapter());
        // A ListView creates child views only after a layout, so measure and layout at 600x600 let
        // getChildAt return rows.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
    }

    private String text(int position, int id) {
        // getChildAt indexes the visible children, which match positions here because the list
        // starts at its top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePresetsOfAPackageAndReportsThePickedOne() throws Exception {
        // The only enqueued response answers the pick report.
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        // The presets are listed without a request to this server; the first request it records is
        // the PATCH.
        load("com.imangi.templerun2");
        assertEquals(2, list.getCount());
        assertEquals("Arrow buttons", text(0, R.id.text_title));
        assertEquals("A scheme for com.imangi.templerun2", text(0, R.id.text_description));
        // The date line ends with the download count after a middle dot.
        assertTrue(text(0, R.id.text_date).endsWith(" · 45 downloads"));
        assertEquals("The left stick swipes; A jumps, B slides.", text(1, R.id.text_description));

        // Clicking position 1 hands its preset to the callback and sends the report.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("preset-templerun2-swipe", picked.get(0).id);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PATCH", request.getMethod());
        // The report names the preset in the id header.
        assertEquals("preset-templerun2-swipe", request.getHeader("id"));
    }

    @Test
    public void closeAndATouchOutsideHandNullAndAnotherPackageHasNoPresets() throws Exception {
        load("com.other.game");
        // A package without presets gives an empty list and shows the empty text instead.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.text_empty).getVisibility());

        view.findViewById(R.id.button_close).performClick();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Close and the ACTION_DOWN at (1, 1) each hand the callback null. Arrays.asList is used
        // because List.of rejects nulls.
        assertEquals(Arrays.asList(null, null), picked);
    }
}
