/*
 * Checks the gamepad service manager singleton against the mapping server held by the test
 * application. A single ServerCallback records each input event it gets as the event id plus down
 * or up, and config() builds a one-key configuration. The first test uses the connection made when
 * the app started. The second clears the manager's service field so that it acts as unconnected,
 * and expects the calls made meanwhile to take effect once connect() runs.
 */
package gamepad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.callback.ServerCallback;

import com.ro.gameassistant.TestGameAssistantApp;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.type.KeyType;

import mappingserver.MappingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamepadServiceManagerTest {
    private final GamepadServiceManager manager = GamepadServiceManager.getInstance();
    /**
     * sendInput on this server returns true only while a callback takes the event, as the first
     * test checks after unregistering.
     */
    private final MappingServer server = ((TestGameAssistantApp) RuntimeEnvironment.getApplication()).server;
    private final List<String> received = new ArrayList<>();
    private final ServerCallback callback = new ServerCallback.Listener() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            received.add(event.id + (event.isPressing() ? " down" : " up"));
            return true;
        }
    };

    private static GamepadConfig config(String id) {
        GamepadConfig config = new GamepadConfig();
        config.id = id;
        config.packageName = "com.game";
        config.addTitleAndDescription("default", "Race", "Drive");
        KeyConfig key = new KeyConfig("A", KeyType.ST_TOUCHSCREEN_CLICK_STANDARD);
        // Touch centre given as short coordinates; the first test reads 2500 back as touchY.
        key.setTouchCenter((short) 5000, (short) 2500);
        config.keyConfigs.add(key);
        return config;
    }

    @Test
    public void appliesConfigAndDeliversInputFromTheBoundServer() throws Exception {
        assertTrue(manager.isConnected());
        assertEquals(MappingServer.VERSION, manager.getServerVersion());

        manager.applyConfig(config("7"));
        GamepadConfig applied = manager.getConfig();
        assertEquals("7", applied.id);
        assertEquals("Race", applied.title());
        assertEquals(2500, applied.keyConfigs.get(0).touchY);

        manager.registerCallback(callback, new String[]{"A"});
        // Value 1 arrives as A down and value 0 as A up.
        assertTrue(server.sendInput(new InputEvent("A", 1)));
        server.sendInput(new InputEvent("A", 0));
        manager.unregisterCallback(callback);
        // After unregistering, no callback takes the event, so false is returned and received
        // gains nothing.
        assertFalse(server.sendInput(new InputEvent("A", 1)));
        assertEquals(List.of("A down", "A up"), received);
    }

    @Test
    public void callsBeforeConnectingAreReplayedOnConnect() throws Exception {
        // Clearing the service field makes the manager act as not yet connected for the calls
        // below.
        ReflectionHelpers.setField(manager, "service", null);
        manager.applyConfig(config("1"));
        manager.applyConfig(config("2"));
        manager.registerCallback(callback, new String[]{"HOME"});
        // Nothing is applied while unconnected.
        assertNull(manager.getConfig());

        manager.connect(RuntimeEnvironment.getApplication(), null);
        // Only the later of the two queued configs is in effect after connecting, and the HOME
        // callback is registered too.
        assertEquals("2", manager.getConfig().id);
        assertTrue(server.sendInput(new InputEvent("HOME", 1)));
        assertEquals(List.of("HOME down"), received);
    }
}
