/*
 * Starts the app's foreground-app monitor service under Robolectric and checks which package it
 * reports as current. Before each test, setUp places a dynamic proxy in the ProcessStackMonitor
 * singleton as its activity manager. It also binds the SystemUI keyguard component to a local
 * binder, so the task stack listener and the keyguard callback the service registers are caught in
 * fields. Tests then change the shared rootTasks list, invoke the captured listener or callback,
 * and call idle() to run the follow-up work on the monitor's handler thread and the main thread.
 * Each test must call start() first, because tearDown destroys the controller that start()
 * creates.
 */
package com.ro.gameassistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.ITaskStackListener;
import android.app.UserSwitchObserver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.accessibility.AccessibilityEvent;

import com.android.internal.policy.IKeyguardService;
import com.android.internal.policy.IKeyguardStateCallback;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.userswitch.UserSwitchManager;
import taskmonitor.HandlerProvider;
import taskmonitor.ProcessStackMonitor;

/**
 * The foreground-app monitor as the app starts it. The test plays the system: it answers the
 * activity manager's task queries, keeps what the app registers with it and calls it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundAppMonitorTest {
    /**
     * Root tasks the proxy returns from getAllRootTaskInfos; the same list object is returned each
     * time, so tasks added later by top() are seen on the next query.
     */
    private final List<ActivityTaskManager.RootTaskInfo> rootTasks = new ArrayList<>();
    /**
     * Listener the monitor passed to registerTaskStackListener; it is set back to null when the
     * monitor unregisters, which the user-switch test checks.
     */
    private ITaskStackListener taskStackListener;
    /**
     * Callback the monitor handed to the keyguard service through addStateMonitorCallback; tests
     * call it to restrict and release input.
     */
    private IKeyguardStateCallback keyguardCallback;
    private IActivityManager activityManager;
    private ServiceController<ForegroundAppMonitorV4Service> controller;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Answers only the three calls below; every other IActivityManager method returns null,
        // and so do both register calls.
        activityManager = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "registerTaskStackListener": taskStackListener = (ITaskStackListener) args[0]; break;
                        case "unregisterTaskStackListener": taskStackListener = null; break;
                        case "getAllRootTaskInfos": return rootTasks;
                    }
                    return null;
                });
        // Replaces the singleton's activity manager by reflection, so task queries and listener
        // registration go through the proxy above.
        ReflectionHelpers.setField(ProcessStackMonitor.getInstance(), "activityManager", activityManager);
        Binder keyguard = new Binder();
        // attachInterface pairs the proxy with this binder under the keyguard descriptor, so a
        // local lookup of that descriptor returns the proxy itself.
        keyguard.attachInterface((IKeyguardService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IKeyguardService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addStateMonitorCallback")) keyguardCallback = (IKeyguardStateCallback) args[0];
                    // asBinder returns the same binder so interface and binder stay paired; every
                    // other keyguard call returns null.
                    return method.getName().equals("asBinder") ? keyguard : null;
                }), "com.android.internal.policy.IKeyguardService");
        ComponentName keyguardComponent = new ComponentName("com.android.systemui", "com.android.systemui.keyguard.KeyguardService");
        // Any bindService for an intent naming the SystemUI keyguard component now connects to the
        // local binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(keyguardComponent), keyguardComponent, keyguard);
    }

    @After
    public void tearDown() {
        // Drains both loopers first, so queued work runs while the service still exists.
        idle();
        controller.destroy();
    }

    private void start(String topPackage) {
        // Seeds the top task before the app's services start, so the monitor's first query already
        // finds a task.
        top(0, topPackage);
        Intent started = shadowOf(app).getNextStartedService();
        // The mapping server's binding is recorded first.
        while (!ForegroundAppMonitorV4Service.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Builds the service from the very intent the app started it with, so any extras it
        // carries reach the service.
        controller = Robolectric.buildService(ForegroundAppMonitorV4Service.class, started).create();
        // Lets the monitor finish its first query and registrations before the test inspects
        // anything.
        idle();
    }

    private void top(int displayId, String packageName) {
        ActivityTaskManager.RootTaskInfo task = new ActivityTaskManager.RootTaskInfo();
        task.displayId = displayId;
        task.visible = true;
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // Inserting at index 0 keeps the most recently added task at the head of the list, ahead
        // of the earlier ones.
        rootTasks.add(0, task);
    }

    private void idle() {
        // Runs the monitor's handler looper first and then the main looper, so results the handler
        // posts to the main thread arrive in the same call.
        shadowOf(HandlerProvider.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundPackageFollowsTopTaskAndKeyguard() throws Exception {
        int[] heard = {0};
        // Counts each current-app notice the receiver gets; heard is an array so the lambda can
        // increment it.
        new CurrentAppChangedReceiver(() -> heard[0]++).register(app);
        start("com.game.first");
        assertEquals("com.game.first", ForegroundAppMonitorV4Service.getCurrentPackage());

        top(0, "com.game.second");
        // Called the way the system would after the stack changes; after idle() the new top task's
        // package is current.
        taskStackListener.onTaskStackChanged();
        idle();
        assertEquals("com.game.second", ForegroundAppMonitorV4Service.getCurrentPackage());
        // Counting starts here, so only the keyguard steps below are measured.
        int before = heard[0];

        // While input is restricted, SystemUI is reported as current, whatever the top task is.
        keyguardCallback.onInputRestrictedStateChanged(true);
        idle();
        assertEquals("com.android.systemui", ForegroundAppMonitorV4Service.getCurrentPackage());
        top(0, "com.game.third");
        taskStackListener.onTaskStackChanged();
        idle();
        // A new top task under the lock changes nothing visible, so com.game.third is not
        // announced yet.
        assertEquals("com.android.systemui", ForegroundAppMonitorV4Service.getCurrentPackage());
        keyguardCallback.onInputRestrictedStateChanged(false);
        idle();
        assertEquals("com.game.third", ForegroundAppMonitorV4Service.getCurrentPackage());
        // Two notices: one for com.android.systemui on lock and one for com.game.third on release;
        // the task change under the lock adds none.
        assertEquals(before + 2, heard[0]);
    }

    @Test
    public void panesReachVisibilityListenersUntilTheLastOneCloses() {
        start("com.game.panes");
        List<Integer> heard = new ArrayList<>();
        // Collects every value the dispatcher sends; it is added after start(), so only the pane
        // events below are heard.
        ForegroundAppMonitorV4Service.ContentChangeDispatcher.getInstance().addListener(heard::add);
        ForegroundAppMonitorV4Service service = controller.get();
        int[] panes = {AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED,
                AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED,
                AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED,
                AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED};
        for (int type : panes) {
            // Each event is a window-state change from the monitored package that carries one pane
            // content-change type.
            AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName("com.game.panes");
            event.setContentChangeTypes(type);
            service.onAccessibilityEvent(event);
        }
        // Four events give three values: 8 for each of the two appearances, nothing for the first
        // disappearance that leaves a pane open, and 0 when the last pane closes.
        assertEquals(List.of(8, 8, 0), heard);
    }

    @Test
    public void userSwitchStopsAndResumesMonitoring() throws Exception {
        start("com.game.user");
        int[] heard = {0, 0};
        UserSwitchManager.getInstance().addListener(new UserSwitchManager.UserSwitchListener() {
            @Override public void onUserSwitching(int newUserId) { heard[0] = newUserId; }
            @Override public void onUserSwitchComplete(int newUserId) { heard[1] = newUserId; }
        });
        // The observer the manager registered with the system, taken by reflection so the test can
        // call it as the system would.
        UserSwitchObserver observer = ReflectionHelpers.getField(UserSwitchManager.getInstance(), "userSwitchObserver");
        observer.onUserSwitching(10, null);
        // Checked without idle(), so the listener is already unregistered by the time
        // onUserSwitching returns.
        assertNull(taskStackListener);
        observer.onUserSwitchComplete(11);
        idle();
        assertNotNull(taskStackListener);
        // The two phases use different user ids (10 and 11), which shows each listener method
        // receives its own call's id.
        assertEquals(10, heard[0]);
        assertEquals(11, heard[1]);
    }

    @Test
    public void appsOnSecondDisplayGoToAudioUids() throws Exception {
        // Adds a second display; its id becomes the displayId of the next top task.
        int display = ShadowDisplayManager.addDisplay("w100dp-h100dp");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game.second.screen";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The uid the audio property should carry; installing the package lets its uid be looked
        // up by package name.
        info.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(info);
        start("com.game.main.screen");
        // The service's volumeControl holds its own activity manager field; pointing it at the
        // same proxy lets it see the same rootTasks.
        ReflectionHelpers.setField(ReflectionHelpers.getField(controller.get(), "volumeControl"), "activityManager", activityManager);

        top(display, "com.game.second.screen");
        taskStackListener.onTaskStackChanged();
        idle();
        // The second display's app is reported by uid through this system property rather than as
        // the current package.
        assertEquals("10123", SystemProperties.get("sys.audio.uids"));
        // a top task of another display is not the foreground app
        assertEquals("com.game.main.screen", ForegroundAppMonitorV4Service.getCurrentPackage());
    }
}
