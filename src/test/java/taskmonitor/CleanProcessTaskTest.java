/*
 * Checks the process cleaner against a Robolectric activity manager that holds six running
 * processes: this app, a system app, an updated system app, the top task's game, a plain
 * background app and one app named in the white-list setting. process() installs each package with
 * its flags so that the cleaner can look it up. stopped() asks the shadow whether a package was
 * force-stopped. One test runs the task asynchronously and reads its callback; the other calls
 * cleanProcesses directly with its own white-list and the foreground option.
 */
package taskmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.format.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import settings.AppSettingKeys;

@RunWith(RobolectricTestRunner.class)
public class CleanProcessTaskTest {
    private Application app;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activityManager = shadowOf(app.getSystemService(ActivityManager.class));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // This app's own process, under its real pid.
        processes.add(process(Process.myPid(), app.getPackageName(), 0));
        processes.add(process(101, "com.system.app", ApplicationInfo.FLAG_SYSTEM));
        processes.add(process(102, "com.updated.system.app", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
        processes.add(process(103, "com.user.game", 0));
        processes.add(process(104, "com.user.background", 0));
        processes.add(process(105, "com.user.kept", 0));
        activityManager.setProcesses(processes);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.user.game", "com.user.game.Main");
        // The single running task makes com.user.game the foreground app.
        activityManager.setTasks(List.of(task));
        // White-list setting as a comma-separated list; com.other has no running process.
        Settings.System.putStringForUser(app.getContentResolver(), AppSettingKeys.appWhiteList.getKey(), "com.other,com.user.kept", UserHandle.USER_CURRENT);
    }

    private ActivityManager.RunningAppProcessInfo process(int pid, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each process runs only its own package and is named after it.
        return new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
    }

    private boolean stopped(String packageName) {
        return activityManager.isPackageForceStopped(packageName);
    }

    @Test
    public void cleanKillsBackgroundUserAppsAndReportsCountAndMemory() throws Exception {
        // Fixes the helper singleton's total memory before the task reads it.
        ReflectionHelpers.setField(CleanProcessTask.MemoryInfoHelper.getInstance(), "totalMem", 8_000_000_000L);
        Object[] result = new Object[2];
        CleanProcessTask task = new CleanProcessTask(app, (killed, memory) -> {
            result[0] = killed;
            result[1] = memory;
        });
        task.execute();
        // get() waits for the background work, and idle() then runs the result callback that the
        // task delivers on the main thread.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The two are com.user.background, which is force-stopped, and the white-listed
        // com.user.kept, whose background processes are killed without a force stop.
        assertEquals(2, result[0]);
        assertNotEquals(Formatter.formatShortFileSize(app, 0), result[1]); // read from /proc/meminfo
        assertTrue(stopped("com.user.background"));
        // whitelisted: only its background processes are killed
        assertFalse(stopped("com.user.kept"));
        // The foreground game, both kinds of system app and this app itself are not stopped.
        assertFalse(stopped("com.user.game") || stopped("com.system.app")
                || stopped("com.updated.system.app") || stopped(app.getPackageName()));
    }

    @Test
    public void foregroundIsCleanedOnlyWhenAskedAndWhitelistArgumentIsSpared() {
        // true includes the foreground app, and the package in the given set is spared.
        int killed = new CleanProcessTask(app).cleanProcesses(app, true, Set.of("com.user.background"));
        // Two kills, and com.user.game is now one of them while com.user.background is spared.
        assertEquals(2, killed);
        assertTrue(stopped("com.user.game"));
        assertFalse(stopped("com.user.background"));
    }
}
