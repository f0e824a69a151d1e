/*
 * Collects the ApplicationInfo of the top activity's package for each root task on one display.
 * Packages are resolved for one user through the initial application's PackageManager.
 */
package task;

import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class TaskUtils {
    /**
     * The apps of the tasks on one display, for one user; a package that can't be found is left
     * out.
     */
    public static List<ApplicationInfo> getAppsOnDisplay(IActivityManager activityManager,
                                                         int displayId, int userId) {
        List<ApplicationInfo> apps = new ArrayList<>();
        try {
            PackageManager pm = AppGlobals.getInitialApplication().getPackageManager();
            // getAllRootTaskInfos is a binder call. A RemoteException from it is logged, skips the
            // loop and returns the empty list.
            for (ActivityTaskManager.RootTaskInfo task : activityManager.getAllRootTaskInfos()) {
                ComponentName top = task.topActivity;
                // Tasks on other displays and tasks without a top activity are skipped. Two tasks
                // of the same package add that package twice.
                if (task.displayId == displayId && top != null) {
                    try {
                        apps.add(pm.getApplicationInfoAsUser(top.getPackageName(), 0, userId));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return apps;
    }
}
