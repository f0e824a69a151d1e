/*
 * Keeps three ordered lists of activities (created, started and resumed) by registering itself
 * with the Application for lifecycle callbacks. Each callback adds the activity to one list or
 * removes it, then hands that same list to every registered listener. So resume and pause both
 * trigger onActivitiesResumed, start and stop both trigger onActivitiesStarted, and create and
 * destroy both trigger onActivitiesCreated. init must run before getInstance is useful; until then
 * getInstance returns null.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 活动追踪者
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Listeners and the getters receive these list objects themselves, not copies, so a caller
     * that edits one changes the tracker's state.
     */
    private final LinkedList<Activity> createdActivities = new LinkedList<>();
    private final LinkedList<Activity> startedActivities = new LinkedList<>();
    private final LinkedList<Activity> resumedActivities = new LinkedList<>();
    /**
     * The dispatch methods iterate this list directly, so listeners must not be added or removed
     * from inside a callback.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private static ActivityTracker instance;

    /**
     * 单例，初始化在application中
     */
    private ActivityTracker(Application application) {
        // 一个application配置一次
        application.registerActivityLifecycleCallbacks(this);
    }

    private void dispatchCreated() {
        for (Listener listener : listeners) {
            listener.onActivitiesCreated(getCreatedActivities());
        }
    }

    private void dispatchResumed() {
        for (Listener listener : listeners) {
            listener.onActivitiesResumed(getResumedActivities());
        }
    }

    private void dispatchStarted() {
        for (Listener listener : listeners) {
            listener.onActivitiesStarted(getStartedActivities());
        }
    }

    /**
     * 初始化单例，且Application的生命周期和app一致
     */
    public static void init(Application application) {
        // Double-checked locking: the outer check skips the lock once the tracker exists. The
        // inner check, under the lock, stops two racing callers from registering two trackers with
        // the Application.
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker(application);
                }
            }
        }
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public List<Activity> getCreatedActivities() {
        return createdActivities;
    }

    public List<Activity> getResumedActivities() {
        return resumedActivities;
    }

    public List<Activity> getStartedActivities() {
        return startedActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities.add(activity);
        dispatchCreated();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        dispatchStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities.add(activity);
        dispatchResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // LinkedList.remove(Object) drops only the first matching entry and does nothing when the
        // activity is absent; listeners are notified either way.
        resumedActivities.remove(activity);
        dispatchResumed();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        dispatchStarted();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity);
        dispatchCreated();
    }

    /**
     * 监听
     */
    public interface Listener {
        /**
         * 启动的变更
         */
        void onActivitiesStarted(List<Activity> activities);

        /**
         * 恢复的变更
         */
        void onActivitiesResumed(List<Activity> activities);

        /**
         * 创建的变更
         */
        void onActivitiesCreated(List<Activity> activities);
    }
}
