/*
 * Tracks which activity is on top of each display and tells registered listeners whenever the
 * system reports a task or process change. After register(), process-observer and task-stack
 * callbacks funnel into scheduleDispatch, which posts work to the shared handler. There,
 * dispatchEvent takes a fresh snapshot of top components keyed by display id and calls the
 * listeners stored under each id present. Listeners live in a concurrent map of copy-on-write
 * sets, so adding or removing them while a dispatch runs does not disturb the iteration. The
 * snapshot comes from a compat call on newer platforms and from reflective stack queries
 * otherwise.
 */
package taskmonitor;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.os.RemoteException;
import android.util.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import platform.PlatformVersion;

public class ProcessStackMonitor {
  private static final Singleton<ProcessStackMonitor> instance = new Singleton<ProcessStackMonitor>() {
    @Override
    protected ProcessStackMonitor create() {
      return new ProcessStackMonitor();
    }
  };
  /**
   * Display id 0 is the key used for global listeners.
   */
  private final Map<Integer, Set<StackListener>> listenersByDisplay = new ConcurrentHashMap<>();

  /**
   * Only foreground-activity changes and process deaths trigger a dispatch; the service and
   * process-start callbacks are ignored.
   */
  private final IProcessObserver.Stub processObserver = new IProcessObserver.Stub() {
    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
      scheduleDispatch("onForegroundActivitiesChanged");
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                                 String processName) {
    }

    @Override
    public void onProcessDied(int pid, int uid) {
      scheduleDispatch("onProcessDied");
    }
  };
  private IActivityManager activityManager;
  /**
   * Every override posts the same kind of dispatch, differing only in the event name passed to
   * onEvent; listeners receive the whole new snapshot, not the task details.
   */
  private final TaskStackListener taskStackListener = new TaskStackListener() {
    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) throws RemoteException {
      super.onTaskCreated(taskId, componentName);
      scheduleDispatch("onTaskCreated");
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) throws RemoteException {
      scheduleDispatch("onTaskDisplayChanged");
    }

    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) throws RemoteException {
      super.onTaskMovedToFront(taskInfo);
      scheduleDispatch("onTaskMovedToFront");
    }

    @Override
    public void onTaskRemoved(int taskId) throws RemoteException {
      super.onTaskRemoved(taskId);
      scheduleDispatch("onTaskRemoved");
    }

    @Override
    public void onTaskStackChanged() {
      scheduleDispatch("onTaskStackChanged");
    }
  };

  {
    // Runs as part of construction, so the singleton holds the activity manager service from its
    // first use.
    activityManager = ActivityManager.getService();
  }

  private ProcessStackMonitor() {
  }

  public static ProcessStackMonitor getInstance() {
    return instance.get();
  }

  private static Set<StackListener> createListenerSet(Integer k) {
    return new CopyOnWriteArraySet<>();
  }

  /**
   * Each listener gets the current top component for its display, and then the name of the event.
   */
  private static void notifyListener(Integer displayId, Map<Integer, ComponentName> topComponents,
                                     String event, StackListener listener) {
    listener.onTopActivityChanged(displayId, topComponents.get(displayId));
    listener.onEvent(event);
  }

  private void notifyListeners(Map<Integer, ComponentName> topComponents, String event, Integer displayId) {
    Set<StackListener> listeners = listenersByDisplay.get(displayId);
    if (listeners != null && !listeners.isEmpty()) {
      // The CopyOnWriteArraySet is iterated as a snapshot, so listeners added during the loop are
      // not called until the next event.
      listeners.stream().forEach(listener -> notifyListener(displayId, topComponents, event,
          listener));
    }
  }

  /**
   * Only displays present in the current snapshot are notified, so listeners on absent displays hear
   * nothing. A null snapshot, after a RemoteException, skips the whole dispatch.
   */
  private void dispatchEvent(String event) {
    Map<Integer, ComponentName> topComponents = getTopComponentsByDisplay();
    if (topComponents != null) {
      topComponents.keySet().stream().forEach(id -> notifyListeners(topComponents, event,
          id));
    }
  }

  private void scheduleDispatch(String event) {
    // Posting returns at once from the binder callback; the snapshot read and every listener call
    // happen later on the handler's thread, in posting order.
    HandlerProvider.getHandler().post(() -> dispatchEvent(event));
  }

  public ProcessStackMonitor addListener(int displayId, StackListener listener) {
    // The same listener added twice to one display is stored once, since the set rejects
    // duplicates, while one listener may sit under several displays.
    listenersByDisplay.computeIfAbsent(displayId, k -> createListenerSet(k)).add(listener);
    return this;
  }

  public ProcessStackMonitor addGlobalListener(StackListener listener) {
    // A global listener is just a display-0 listener: it hears only events whose snapshot contains
    // display 0, and it is given display 0's top component.
    addListener(0, listener);
    return this;
  }

  public ComponentName getTopComponent() {
    return getComponentForDisplay(0);
  }

  public ComponentName getComponentForDisplay(int displayId) {
    // Each call takes a new snapshot on the caller's thread and returns null when the snapshot
    // fails or has no entry for that display.
    Map<Integer, ComponentName> topComponents = getTopComponentsByDisplay();
    if (topComponents != null)
      return topComponents.get(displayId);
    return null;
  }

  public final Map<Integer, ComponentName> getTopComponentsByDisplay() {
    Map<Integer, ComponentName> componentsByDisplay;
    try {
      if (PlatformVersion.isNewTaskApi()) {
        return compat.ActivityManagerCompat.getTopActivities(activityManager);
      }

      // The legacy path also keys the map by display id. Hidden stacks are skipped, and a later
      // visible stack on the same display overwrites an earlier one.
      // ActivityManager.StackInfo and getAllStackInfos are gone from newer SDKs: read them
      // reflectively.
      List<?> stacks = (List<?>) IActivityManager.class.getMethod("getAllStackInfos").invoke(activityManager);
      componentsByDisplay = new HashMap<>(stacks.size());
      for (Object stack : stacks) {
        if (!stack.getClass().getField("visible").getBoolean(stack)) {
          continue;
        }
        componentsByDisplay.put(stack.getClass().getField("displayId").getInt(stack),
            (ComponentName) stack.getClass().getField("topActivity").get(stack));
      }

    } catch (RemoteException | ReflectiveOperationException e) {
      // Any remote or reflection failure yields null rather than a partly filled map, which
      // callers read as no snapshot.
      e.printStackTrace();
      componentsByDisplay = null;
    }

    return componentsByDisplay;
  }

  public ProcessStackMonitor removeListener(int displayId, StackListener listener) {
    // Removing from an unknown display id leaves an empty set registered for that id.
    listenersByDisplay.computeIfAbsent(displayId, k -> createListenerSet(k)).remove(listener);
    return this;
  }

  public ProcessStackMonitor removeGlobalListener(StackListener listener) {
    removeListener(0, listener);
    return this;
  }

  public void register() {
    try {
      activityManager.registerProcessObserver(processObserver);
      activityManager.registerTaskStackListener(taskStackListener);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    // The initial dispatch is posted even if registration failed, so listeners get the current top
    // components once right away.
    scheduleDispatch("register#TaskStackListener");
  }

  public void unregister() {
    // Dispatches already posted to the handler still run after unregistering.
    if (activityManager == null)
      return;
    try {
      activityManager.unregisterProcessObserver(processObserver);
      activityManager.unregisterTaskStackListener(taskStackListener);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public interface StackListener {
    void onTopActivityChanged(int displayId, ComponentName topActivity);

    default void onEvent(String event) {
    }
  }
}
