package compat;

import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityManagerCompat {
    /**
     * The top activity of each display's visible root tasks, keyed by display id; the list comes
     * front first, so the front task of each display is kept.
     */
    public static Map<Integer, ComponentName> getTopActivities(IActivityManager activityManager)
            throws RemoteException {
        List<ActivityTaskManager.RootTaskInfo> tasks = activityManager.getAllRootTaskInfos();
        Map<Integer, ComponentName> topActivities = new HashMap<>();
        for (ActivityTaskManager.RootTaskInfo task : tasks) {
            if (task.visible) {
                // Hidden tasks are skipped. putIfAbsent keeps the first visible task seen per
                // display, so a task listed behind it never replaces the front one.
                topActivities.putIfAbsent(task.displayId, task.topActivity);
            }
        }
        return topActivities;
    }
}
