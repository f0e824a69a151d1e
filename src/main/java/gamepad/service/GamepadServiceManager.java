/*
 * Acts as a single shared client for a remote mapping service that is reached by binding to it.
 * connect resolves the first service that handles the mapping action and binds to it. When the
 * binding comes up, the binder is wrapped and any queued state is pushed through flushPending.
 * Config and enable flags set before then are stored, and only the latest value of each is kept.
 * Callbacks are held in a map. Profile loads and button mappings are posted to a background
 * thread, which retries every 500 ms until the service is connected. Query methods call the
 * service directly and return a fallback value if the call throws, including when the service is
 * still null.
 */
package gamepad.service;

import app.ipc.IServerApi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.InputDevice;

import app.callback.ServerCallback;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.sdk.config.EmptyGamepadConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamepadServiceManager extends IServerApi.NullServerApi {

    /**
     * Set by the constructor of the single instance. Its looper runs handleMessage and the posted
     * send tasks.
     */
    private static volatile Handler handler;

    private static final GamepadServiceManager instance = new GamepadServiceManager();

    /**
     * Stays null until onServiceConnected runs, and isConnected tests only this field.
     */
    private IServerApi service;
    private Application application;
    private GamepadConfig pendingApplyConfig;
    /**
     * Only the latest pending applyConfig and saveConfig survive; earlier calls are overwritten.
     */
    private GamepadConfig pendingSaveConfig;

    /**
     * A null value means no call is waiting. A non-null value is replayed by flushPending.
     */
    private Boolean pendingCaptureEnabled, pendingServiceEnabled;

    private OnConnectedListener connectedListener;

    /**
     * Holds callbacks registered before the connection, each with its locs. It is replayed and
     * then cleared in flushPending.
     */
    private final HashMap<ServerCallback, String[]> pendingCallbacks = new HashMap<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        private static void exitProcess() {
            System.exit(0);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            try {
                // If the service process dies, this process exits with status 0.
                serviceBinder.linkToDeath(() -> exitProcess(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            service = IServerApi.ServerApiStub.asInterface(serviceBinder);
            // Once service is set, each replayed call takes its connected branch instead of
            // queuing again.
            flushPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Starts a dedicated looper thread so that the delayed retries of profile loads and button
     * mappings run off the caller's thread.
     */
    private GamepadServiceManager() {
        HandlerThread handlerThread = new HandlerThread("BgHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this::handleMessage);
    }

    public static GamepadServiceManager getInstance() {
        return instance;
    }

    /**
     * Runs on the handler thread. When not connected, it drops any waiting what=1 message and
     * schedules a new one 500 ms later. handleMessage then calls loadProfile, which posts back
     * here, so only the newest profile keeps retrying until the service connects.
     */
    private void sendProfileToService(String profile) {
        if (!isConnected()) {
            handler.removeMessages(1);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = profile;
            handler.sendMessageDelayed(message, 500);
            return;
        }
        try {
            service.loadProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same retry loop as profiles, but with what=2 and {keyCode, axis} as the payload. Because of
     * removeMessages(2), a second mapping sent before connecting replaces the first one, even for
     * a different key.
     */
    private void sendButtonMappingToService(int keyCode, int axis) {
        if (!isConnected()) {
            handler.removeMessages(2);
            Message message = Message.obtain();
            message.what = 2;
            message.obj = new int[] {keyCode, axis};
            handler.sendMessageDelayed(message, 500);
            return;
        }
        try {
            service.setButtonMapping(keyCode, axis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replay order is apply config, save config, capture flag, service flag, then callbacks. The
     * connected listener runs only after everything has been sent.
     */
    private void flushPending() {
        if (pendingApplyConfig != null) {
            applyConfig(pendingApplyConfig);
            pendingApplyConfig = null;
        }
        if (pendingSaveConfig != null) {
            saveConfig(pendingSaveConfig);
            pendingSaveConfig = null;
        }
        if (pendingCaptureEnabled != null) {
            setCaptureEnabled(pendingCaptureEnabled);
        }
        if (pendingServiceEnabled != null) {
            setServiceEnabled(pendingServiceEnabled);
        }
        for (Map.Entry<ServerCallback, String[]> entry : pendingCallbacks.entrySet()) {
            registerCallback(entry.getKey(), entry.getValue());
        }
        if (connectedListener != null) {
            connectedListener.onConnected();
        }
        pendingCallbacks.clear();
    }

    /**
     * Both message kinds re-enter through the public methods, which post again and re-check the
     * connection. Any other what value returns false.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadProfile((String) msg.obj);
                return true;
            case 2:
                if (msg.obj instanceof int[]) {
                    int[] mapping = (int[]) msg.obj;
                    setButtonMapping(mapping[0], mapping[1]);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing when already connected, apart from storing the application. It returns silently
     * when no service matches, and throws if bindService refuses. The listener fires once the bind
     * request is accepted, before onServiceConnected; use setOnConnectedListener to learn when the
     * connection is actually up.
     */
    public void connect(Application application, OnDoneListener listener) {
        this.application = application;
        if (service == null) {
            Intent serviceIntent = new Intent("com.ro.mapping.action.MAPPING_SERVICE");
            PackageManager pm = application.getPackageManager();
            List<ResolveInfo> results = pm.queryIntentServices(serviceIntent, 0);
            if (results == null || results.isEmpty()) {
                return;
            }
            ServiceInfo serviceInfo = results.get(0).serviceInfo;
            serviceIntent.setComponent(ComponentName.createRelative(serviceInfo.packageName, serviceInfo.name));
            if (!application.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
                throw new IllegalStateException("RsMapping server doesn't exist.");
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void setOnConnectedListener(OnConnectedListener listener) {
        this.connectedListener = listener;
    }

    /**
     * Returns an empty list when the remote call throws.
     */
    @Override
    public List<InputDevice> getInputDevices() {
        try {
            return service.getInputDevices();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return service.getDeviceNames();
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    public void setServiceEnabled(boolean enabled) {
        if (!isConnected()) {
            pendingServiceEnabled = enabled;
            return;
        }
        try {
            service.setServiceEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveConfig(GamepadConfig newConfig) {
        if (!isConnected()) {
            this.pendingSaveConfig = newConfig;
            return;
        }
        try {
            service.saveConfig(newConfig);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyConfig(GamepadConfig newConfig) {
        if (!isConnected()) {
            pendingApplyConfig = newConfig;
            return;
        }
        try {
            service.applyConfig(newConfig);
            // The app's parts that follow the current config (takeover, overlay) hear it here.
            application.sendBroadcast(new Intent("com.retrostation.action.CURRENT_CONFIG_CHANGED").putExtra("config", newConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getAxisValue(int axis) {
        try {
            return service.getAxisValue(axis);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void registerCallback(ServerCallback callback, String[] locs) {
        if (!isConnected()) {
            pendingCallbacks.put(callback, locs);
            return;
        }
        try {
            service.registerCallback(callback, locs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean connectDevice(InputDevice device) {
        try {
            return service.connectDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setCaptureEnabled(boolean enabled) {
        if (!isConnected()) {
            this.pendingCaptureEnabled = enabled;
            return;
        }
        try {
            service.setCaptureEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs asynchronously on the handler thread, so the caller never waits for the binding.
     */
    @Override
    public void setButtonMapping(int key, int mapping) {
        handler.post(() -> sendButtonMappingToService(key, mapping));
    }

    @Override
    public boolean removeDevice(InputDevice device) {
        try {
            return service.removeDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setAxisSensitivity(int code, float sensitivity) {
        try {
            service.setAxisSensitivity(code, sensitivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before connecting, this only drops a pending registration.
     */
    @Override
    public void unregisterCallback(ServerCallback callback) {
        if (!isConnected()) {
            pendingCallbacks.remove(callback);
            return;
        }
        try {
            service.unregisterCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getServerVersion() {
        try {
            return service.getServerVersion();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null when not connected, and an EmptyGamepadConfig when the remote call fails, so
     * callers can tell the two cases apart.
     */
    @Override
    public GamepadConfig getConfig() {
        if (!isConnected()) {
            return null;
        }
        try {
            return service.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            return new EmptyGamepadConfig();
        }
    }

    @Override
    public void loadProfile(String profile) {
        handler.post(() -> sendProfileToService(profile));
    }

    /**
     * Fired at the end of flushPending, after all queued state has reached the service.
     */
    public interface OnConnectedListener {
        void onConnected();
    }

    /**
     * Fired from connect once bindService has accepted the request.
     */
    public interface OnDoneListener {
        void onComplete();
    }
}
