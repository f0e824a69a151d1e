/*
 * An accessibility service that tracks which package is in the foreground on the default display
 * and reacts when it changes. Startup, ProcessStackMonitor top-activity callbacks, keyguard
 * callbacks and a widget broadcast all lead to refreshCurrentPackage. While the screen is locked,
 * refreshCurrentPackage reports the keyguard's package instead of the real one and passes the
 * result to updateForegroundPackage. That method stores the package in the static currentPackage,
 * clears the per-package pane stacks, sends a local broadcast and sets device properties according
 * to ROM support checks. Window-state accessibility events are matched against pane rules and
 * forwarded to ContentChangeDispatcher listeners, and stack events are relayed to
 * MultiDisplayVolumeControl when it exists. Monitoring stops during a user switch and resumes only
 * for the system user.
 */
package com.ro.gameassistant.service;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Singleton;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.policy.IKeyguardService;
import com.android.internal.policy.IKeyguardStateCallback;
import com.android.internal.util.BitUtils;

import app.userswitch.ApiLevels;

import app.system.DisplayUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.VisibilityListener;

import taskmonitor.ProcessStackMonitor;

import app.userswitch.UserSwitchManager;

import util.ForegroundUtils;
import util.RomChecker;
import util.ShellUtils;

public class ForegroundAppMonitorV4Service extends AccessibilityService
        implements ProcessStackMonitor.StackListener {
    /**
     * Bound in onCreate to receive keyguard state callbacks; its package is also what
     * refreshCurrentPackage reports as foreground while keyguardLocked is true.
     */
    private static final ComponentName keyguardComponent =
            ComponentName.createRelative("com.android.systemui", ".keyguard.KeyguardService");
    private static IBinder surfaceFlingerBinder;
    /**
     * Static, so every caller of getCurrentPackage sees the last value written by
     * updateForegroundPackage; it holds this app's own package until the first change.
     */
    private static String currentPackage = "com.ro.gameassistant";
    /**
     * Packages that setSensorTypeProp maps to sensor type 1.
     */
    private static final List<String> gamePackages =
            Arrays.asList("com.aligames.kuang.kybc",
                    "com.retroarch.aarch64", "com.retroarch.ra32",
                    "com.fastemulator.gbc",
                    "com.explusalpha.GbaEmu",
                    "com.imangi.templerun2", "com.baskosergey.basketroll",
                    "it.dbtecno.pizzaboygbapro"
            );
    /**
     * Packages mapped to sensor type 2, but only when they did not already match the type 1 test.
     */
    private static final List<String> cloudGamePackages =
            Arrays.asList("com.miHoYo.cloudgames.ys");
    /**
     * Records whether this service is registered with ProcessStackMonitor, so setMonitoringEnabled
     * never registers or unregisters twice.
     */
    private volatile boolean listening;
    private MultiDisplayVolumeControl volumeControl;
    /**
     * first is the display id handed to volume control; second decides in onCreate whether volume
     * control is created at all.
     */
    private Pair<Integer, Boolean> displayInfo;
    private IKeyguardService keyguardService;
    private volatile boolean dpConnected = false;
    private volatile boolean stateFlag = false;
    /**
     * Monitoring stops as soon as a switch begins and restarts after it completes only if the
     * current user is the system user, so other users never drive foreground updates.
     */
    private final UserSwitchManager.UserSwitchListener stateListener = new UserSwitchManager.UserSwitchListener() {

        @Override
        public void onUserSwitching(int userId) {
            setMonitoringEnabled(false);
        }

        @Override
        public void onUserSwitchComplete(int userId) {
            if (ForegroundUtils.isSystemUser()) {
                setMonitoringEnabled(true);
            }
        }
    };
    /**
     * Only input-restricted changes are acted on; every other callback is left empty.
     */
    private final IKeyguardStateCallback keyguardStateCallback = new IKeyguardStateCallback.Stub() {

        public void onShowingStateChanged(boolean showing) {

        }

        @Override
        public void onSimSecureStateChanged(boolean simSecure) {

        }

        @Override
        public void onInputRestrictedStateChanged(boolean inputRestricted) {
            // The input-restricted flag serves as the lock state, and re-querying makes the
            // reported package switch between the keyguard package and the real foreground app.
            keyguardLocked = inputRestricted;
            queryCurrentPackage();
        }

        @Override
        public void onTrustedChanged(boolean trusted) {

        }

        public void onHasLockscreenWallpaperChanged(boolean hasLockscreenWallpaper) {

        }

        @Override
        public void onShowingStateChanged(boolean showing, int userId) {

        }

        public void onSubsidySecureStateChanged(boolean subsidySecure) throws RemoteException {

        }
    };
    /**
     * keyguardLocked is seeded from KeyguardManager before the callback is registered, so the
     * query at the end reflects the real lock state even if no callback ever arrives.
     */
    private final ServiceConnection keyguardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KeyguardManager keyguardManager =
                    (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLocked = keyguardManager.isKeyguardLocked();
            keyguardService = IKeyguardService.Stub.asInterface(service);
            try {
                keyguardService.addStateMonitorCallback(keyguardStateCallback);
            } catch (RemoteException e) {
                // On failure the service keeps the lock state read from KeyguardManager and gets
                // no further lock updates.
                e.printStackTrace();
            }
            queryCurrentPackage();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onDestroy skip unbinding.
            keyguardService = null;
        }
    };
    /**
     * Re-queries the foreground package only while the system property flag is true, then resets
     * the flag, so each time the flag is set triggers one query.
     */
    private BroadcastReceiver widgetClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("currentPkg");
            if (SystemProperties.getBoolean("sys.curr.pkg.error.onTaskStackChanged", false)) {
                queryCurrentPackage();
                SystemProperties.set("sys.curr.pkg.error.onTaskStackChanged", String.valueOf(false));
            }
        }
    };
    private BroadcastReceiver hdmiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra("is_connected", false);
            boolean isDp = intent.getBooleanExtra("is_dp", false);
            // Missing extras default to false, so dpConnected is true only when both extras say
            // true.
            dpConnected = isConnected && isDp;
        }
    };
    /**
     * Starts true, so until the keyguard connection reports otherwise, each query reports the
     * keyguard package.
     */
    private boolean keyguardLocked = true;
    // Content change type paired with the value dispatched for it
    private List<Pair<Integer, Integer>> contentChangeRules = Arrays.asList(
            Pair.create(AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED, 8),
            Pair.create(AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED, 0)
    );
    /**
     * Per-package stack of pane-appeared events, used to count the panes still open; cleared
     * whenever the foreground package changes.
     */
    private Map<CharSequence, Stack<AccessibilityEvent>> eventStacks = new HashMap<>();

    /**
     * Sets the persistent flag to 1 for one specific package and to 0 for any other, so the flag
     * follows the foreground app.
     */
    private static void setVolumeSkipProp(String packageName) {
        if (packageName.equals("com.tencent.letsgo")) {
            ShellUtils.exec("setprop persist.sys.volume.skip 1");
        } else {
            ShellUtils.exec("setprop persist.sys.volume.skip 0");
        }
    }

    /**
     * Checks run in order: the game list and the two substrings win over the cloud list, and
     * anything unmatched gets 0.
     */
    private static void setSensorTypeProp(String packageName) {
        if (gamePackages.contains(packageName) || packageName.contains("tencent")
                || packageName.contains("ppsspp")) {
            ShellUtils.exec("setprop persist.sys.sensor.type 1");
        } else if (cloudGamePackages.contains(packageName)) {
            ShellUtils.exec("setprop persist.sys.sensor.type 2");
        } else {
            ShellUtils.exec("setprop persist.sys.sensor.type 0");
        }
    }

    private static String describeContentChangeTypes(int contentChangeTypes) {
        // Expands each set bit through contentChangeTypeName; used only for debug logging.
        return BitUtils.flagsToString(contentChangeTypes, ForegroundAppMonitorV4Service::contentChangeTypeName);
    }

    /**
     * Adds this service to the current user's enabled accessibility services: an empty setting
     * becomes just this component, and otherwise it is appended with a ':' separator. If the class
     * name already appears, newValue stays null and nothing is written.
     */
    private void enableAccessibilityService() {
        ContentResolver cr = getContentResolver();
        String enabledServices = Settings.Secure.getStringForUser(cr, Settings.Secure
                .ENABLED_ACCESSIBILITY_SERVICES, UserHandle.USER_CURRENT);
        String newValue = null;
        String selfComponent = ComponentName.createRelative(getPackageName(), getClass().getName()).flattenToString();
        if (TextUtils.isEmpty(enabledServices)) {
            newValue = selfComponent;
        } else if (!enabledServices.contains(getClass().getName())) {
            newValue = enabledServices + ":" + selfComponent;
        }
        if (!TextUtils.isEmpty(newValue)) {
            Settings.Secure.putStringForUser(cr, Settings.Secure
                    .ENABLED_ACCESSIBILITY_SERVICES, newValue, UserHandle.USER_CURRENT);
        }
    }

    public static String getCurrentPackage() {
        return currentPackage;
    }

    /**
     * Only the default display counts; null components and other displays are ignored apart from
     * debug logging.
     */
    @Override
    public void onTopActivityChanged(int displayId, ComponentName topActivityCn) {
        if (SystemProperties.getBoolean("sys.foreground.monitor.debug", false)) {
            Log.i("ForegroundAppMonitor", "onTopActivityChanged: displayId = " + displayId
                    + ",,topActivityCn = " + topActivityCn);
        }
        if (topActivityCn != null && displayId == Display.DEFAULT_DISPLAY) {
            refreshCurrentPackage(topActivityCn.getPackageName());
        }
    }

    @Override
    public void onEvent(String reason) {
        // volumeControl exists only when displayInfo.second was true in onCreate.
        if (volumeControl != null) {
            volumeControl.handleFocusRequest(reason);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (SystemProperties.getBoolean("sys.foreground.monitor.debug", false)) {
            Log.d("ForegroundAppMonitor", "onAccessibilityEvent: event pkg = " + event.getPackageName() +
                    ",,contentType = " + describeContentChangeTypes(event.getContentChangeTypes()));
        }
        // Only window-state events are checked. Each rule matches only on exact equality of the
        // content change types, so at most one rule fires per event.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            contentChangeRules.stream().forEach(rule -> handleContentChange(event, rule));
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: monitoring starts before the keyguard bind and the first query, and the
        // receivers and user-switch listener follow.
        enableAccessibilityService();
        setMonitoringEnabled(true);
        bindService(new Intent().setComponent(keyguardComponent), keyguardConnection,
                Context.BIND_AUTO_CREATE);
        // The bind above completes later, so keyguardLocked is still true here and this first
        // query reports the keyguard package; onServiceConnected queries again.
        queryCurrentPackage();
        reserved();
        registerReceiver(widgetClickReceiver, new IntentFilter("widget.provider.onclick.to.gameassistant"),
                ApiLevels.isAndroid13OrLater() ? Context.RECEIVER_EXPORTED : 0);
        // Registered under the same ROM checks that onDestroy uses to unregister; the two
        // conditions must stay identical.
        if (RomChecker.supportsDpOutput() || RomChecker.supportsVideoOutput()) {
            registerReceiver(hdmiReceiver, new IntentFilter("com.ro.action.HDMI_OR_DP_STATUS_CHANGED"),
                    ApiLevels.isAndroid13OrLater() ? Context.RECEIVER_EXPORTED : 0);
        }
        UserSwitchManager.getInstance().addListener(stateListener);
        surfaceFlingerBinder = ServiceManager.getService("SurfaceFlinger");
        displayInfo = DisplayUtils.getDisplayInfo(this);
        if (displayInfo.second) {
            volumeControl = new MultiDisplayVolumeControl(this, displayInfo);
        }
    }

    @Override
    public void onDestroy() {
        setMonitoringEnabled(false);
        UserSwitchManager.getInstance().removeListener(stateListener);
        // Unbinds only while the keyguard service is connected and its binder is alive.
        if (keyguardService != null && keyguardService.asBinder().isBinderAlive()) {
            unbindService(keyguardConnection);
        }
        unregisterReceiver(widgetClickReceiver);
        if (RomChecker.supportsDpOutput() || RomChecker.supportsVideoOutput()) {
            unregisterReceiver(hdmiReceiver);
        }
        super.onDestroy();
    }

    /**
     * For a matching event, looks up or creates the package's stack. Appeared always pushes and
     * dispatches rule.second. Disappeared pops if it can and dispatches only when no panes remain.
     * Example: two appears and then one disappear leave size 1, so nothing is dispatched; the
     * second disappear leaves size 0 and dispatches. A disappear on an empty stack also
     * dispatches.
     */
    private void handleContentChange(AccessibilityEvent event, Pair<Integer, Integer> rule) {
        if (event.getContentChangeTypes() == rule.first) {
            boolean notified = false;
            Stack<AccessibilityEvent> stack = eventStacks.get(event.getPackageName());
            if (stack == null) {
                stack = new Stack<>();
                eventStacks.put(event.getPackageName(), stack);
            }
            switch (event.getContentChangeTypes()) {
                case AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED:
                    stack.push(event);
                    break;
                case AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED:
                    if (!stack.isEmpty()) stack.pop();
                    notified = !stack.isEmpty();
                    break;
            }
            if (!notified) {
                ContentChangeDispatcher.getInstance().dispatchContentChange(rule.second);
            }
        }
    }

    private void updateForegroundPackage(String packageName) {
        // Ignores non-system users, empty names and a package equal to the current one, so the
        // broadcast and property writes happen only on a real change.
        if (ForegroundUtils.isSystemUser()) {
            if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(currentPackage, packageName)) {
                reserved();
                // Stored before the broadcast goes out, so listeners calling getCurrentPackage
                // already see the new value.
                currentPackage = packageName;
                // Drops pane counts from the previous app so its open panes cannot suppress
                // dispatches for the new one.
                eventStacks.clear();
                Intent intent = new Intent("com.retrostation.action.FOREGROUND_PACKAGE_CHANGED")
                        .putExtra("current_package", packageName);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                if (RomChecker.supportsSensorType()) {
                    setSensorTypeProp(currentPackage);
                }
                if (RomChecker.supportsVideoOutput() || RomChecker.supportsVolumeSkip()) {
                    setVolumeSkipProp(currentPackage);
                }
                if (RomChecker.supportsSensorVersion()) {
                    // sys.sensor.ver is 1 only while this one package is in the foreground.
                    if(packageName.equals("com.blogspot.novalabsandroid.gyroscopetest")) {
                        ShellUtils.exec("setprop sys.sensor.ver 1");
                    } else {
                        ShellUtils.exec("setprop sys.sensor.ver 0");
                    }
                }
            }
        }
    }

    private static void reserved() {
    }

    private void refreshCurrentPackage(String packageName) {
        if (SystemProperties.getBoolean("sys.foreground.monitor.debug", false)) {
            Log.i("ForegroundAppMonitor", "refreshCurrentPackage: Current package: " +
                    packageName);
        }
        try {
            // Any exception from the update is logged and swallowed, so callback paths keep
            // running.
            updateForegroundPackage(keyguardLocked ? keyguardComponent.getPackageName() :
                    packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The optional first argument is passed to ForegroundUtils as its flag; with no argument, as
     * in every call here, false is passed.
     */
    private void queryCurrentPackage(boolean... checkTop) {
        final String packageName = ForegroundUtils
                .getForegroundPackage(this, checkTop.length > 0 ? checkTop[0] : false);
        refreshCurrentPackage(packageName);
    }

    /**
     * Idempotent in both directions: listening guards each change, and the listener is added
     * before register and removed before unregister.
     */
    private void setMonitoringEnabled(boolean enabled) {
        if (enabled) {
            if (!listening) {
                ProcessStackMonitor.getInstance().addGlobalListener(this).register();
                listening = true;
            }
        } else {
            if (listening) {
                ProcessStackMonitor.getInstance().removeGlobalListener(this).unregister();
                listening = false;
            }
        }
    }

    private static String contentChangeTypeName(int type) {
        switch (type) {
            case AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED:
                return "CONTENT_CHANGE_TYPE_PANE_APPEARED";
            case AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED:
                return "CONTENT_CHANGE_TYPE_PANE_DISAPPEARED";
            default:
                // Unknown types are shown as hex followed by decimal; for example, 255 gives "ff:
                // type = 255".
                return Integer.toHexString(type) + String.format(": type = %d", type);
        }
    }

    /**
     * A lazily created process-wide singleton that fans the dispatched values out to registered
     * VisibilityListeners.
     */
    public static class ContentChangeDispatcher {

        private static final Singleton<ContentChangeDispatcher> instanceHolder =
                new Singleton<ContentChangeDispatcher>() {
                    @Override
                    protected ContentChangeDispatcher create() {
                        return new ContentChangeDispatcher();
                    }
                };
        /**
         * Copy-on-write lets dispatch iterate over a snapshot while listeners are added or
         * removed.
         */
        private CopyOnWriteArrayList<VisibilityListener> listeners = new CopyOnWriteArrayList<>();

        private ContentChangeDispatcher() {
        }

        public static ContentChangeDispatcher getInstance() {
            return instanceHolder.get();
        }

        public void dispatchContentChange(int changeType) {
            for (VisibilityListener listener : listeners) {
                listener.onVisibilityChanged(changeType);
            }
        }

        public void addListener(VisibilityListener listener) {
            // Duplicates are ignored, so each listener is called once per dispatch.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(VisibilityListener listener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
