/*
 * Exercises the app's web client through GamepadApi against a local MockWebServer, whose URL is
 * written into the server base URL setting before each test. One ResultCallback logs each call as
 * a short string, and log() asserts that it arrived on the main thread. take() checks each
 * request, and await() polls until the expected number of callbacks has been logged. The tests
 * cover the request form, the session header, the API error listener, sign-in on 401, retries on
 * 500 and the argument checks.
 */
package netclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import api.GamepadApi;
import apierror.ApiErrorDispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import settings.AppSettingKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The web client from the app's start (GameAssistantApp runs NetClient.init) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private final ResultCallback<Void> callback = new ResultCallback<Void>() {
        @Override public void onResult(NetResult<Void> result) { log("result " + result.getCode()); }
        @Override public void onParseError(String message) { log("parse error"); }
        @Override public void onCancel() { log("cancel"); }
        @Override public void onFinish() { log("finish"); }
        @Override public void onError(String message) { log("error " + message); }
    };

    private void log(String event) {
        // Every callback must arrive on the main thread; a call on any other thread fails the
        // test.
        assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // Stored for the current user, so the client's requests go to the local server.
        Settings.System.putStringForUser(RuntimeEnvironment.getApplication().getContentResolver(),
                AppSettingKeys.serverBaseUrl.getKey(), server.url("/").toString(), UserHandle.USER_CURRENT);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest take() throws InterruptedException {
        // Waits up to 5 s for the next request; null means none came and fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about 5 s in all, running main-looper work
        // each round so callbacks posted from network threads get logged.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void patchGamepadSendsFormKeepsCookieAndReportsCode() throws Exception {
        List<Integer> apiErrors = new ArrayList<>();
        ApiErrorDispatcher.setListener(apiErrors::add);
        // First answer: HTTP 200 with code 403 in the JSON body and an Authorization header to
        // keep; the second answer has code 200.
        server.enqueue(new MockResponse().setHeader("Authorization", "session-1").setBody("{\"code\":403,\"message\":\"denied\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));

        GamepadApi.patchGamepad("42", callback);
        RecordedRequest first = take();
        assertEquals("PATCH", first.getMethod());
        assertEquals("/gpcs/app/gamepad/", first.getPath());
        assertEquals("42", first.getHeader("id"));
        String form = first.getBody().readUtf8();
        // The fields must come in this order, with auth as 64 lowercase hex characters and version
        // 3; passing form as the message shows the body on failure.
        assertTrue(form, form.matches("type=patch&language=\\w+&deviceId=[^&]*&auth=[0-9a-f]{64}&version=3"));
        await(() -> events.size() == 2);
        assertEquals(List.of("result 403", "finish"), events);
        // Code 403 from the body also reaches the API error listener.
        assertEquals(List.of(403), apiErrors);

        GamepadApi.patchGamepad("42", callback);
        // The second request carries the Authorization value from the first answer.
        assertEquals("session-1", take().getHeader("Authorization"));
        await(() -> events.size() == 4);
        // The code 200 answer adds no API error.
        assertEquals(List.of(403), apiErrors);
    }

    @Test
    public void unauthorizedAnswerStartsSignIn() throws Exception {
        Field status = AuthInitializer.class.getDeclaredField("authStatus");
        status.setAccessible(true);
        // Resets the static auth status to 0 by reflection before the 401 answers arrive.
        status.setInt(null, 0);
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setResponseCode(401));

        GamepadApi.patchGamepad("7", callback);
        await(() -> events.size() == 2);
        // A 401 ends the call with cancel rather than a result or an error.
        assertEquals(List.of("cancel", "finish"), events);
        // The status reaches 1 later than the callbacks, so it is awaited as well.
        await(() -> {
            try { return status.getInt(null) == 1; } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
    }

    @Test
    public void failingAnswerIsRetriedUpToTheCount() throws Exception {
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setResponseCode(500));

        GamepadApi.patchGamepad("7", callback);
        await(() -> events.size() == 2);
        // Five failing answers are queued but only four requests arrive, which shows the attempts
        // stop at that count.
        assertEquals(4, server.getRequestCount());
        // After the last failure the callback gets a parse error, not an error.
        assertEquals(List.of("parse error", "finish"), events);
    }

    @Test
    public void oddFormPairsAndInitOffTheMainThreadAreRefused() throws Exception {
        // An odd number of strings after the type leaves a key without a value, so the call is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> NetClient.buildFormBody("patch", "id"));
        assertNotEquals(null, NetClient.buildFormBody("patch", "id", "7"));

        // The throwable is kept in an array so the other thread can hand it back, and join() makes
        // it visible before the check.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                NetClient.init(RuntimeEnvironment.getApplication(), "device", "", "en", code -> { });
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        // String.valueOf puts whatever was thrown, or null, into the failure message.
        assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IllegalStateException);
    }
}
