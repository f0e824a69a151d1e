/*
 * Kills running third-party app processes in the background and reports how many it acted on,
 * together with a formatted figure for available memory. doInBackground runs cleanProcesses, which
 * walks the running processes and skips this process, system or updated-system apps, the
 * foreground package and caller-given exclusions. For each remaining process it either force-stops
 * the package or kills only its background processes, as shouldForceStop decides. onPostExecute
 * then asks the shared MemoryInfoHelper for the available-memory text, which rereads /proc/meminfo
 * and scales the available value by the ratio of a rounded total to the real total, and passes
 * both to the optional listener.
 */
package taskmonitor;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;

import com.android.internal.util.MemInfoReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import inputmethod.InputMethodHelper;

public class CleanProcessTask extends AsyncTask<Void, Void, Integer> {
  private final Context context;
  private ResultListener resultListener;

  public CleanProcessTask(Context context) {
    this.context = context;
  }

  public CleanProcessTask(Context context, ResultListener resultListener) {
    this(context);
    this.resultListener = resultListener;
  }

  // true: the package gets force-stopped; false: only its background processes are killed
  private boolean shouldForceStop(String packageName) {
    if (packageName == null)
      return true;
    // The setting is split on commas with no trimming, so an entry matches only when it equals the
    // package name exactly; a whitelisted package, the live wallpaper's package or an enabled
    // input method's package only has its background processes killed.
    String[] whitelist = settings.AppSettingKeys.appWhiteList.getValue().split(",");
    for (String app : whitelist) {
      if (packageName.equals(app)) {
        return false;
      }
    }
    if (isWallpaper(packageName)) {
      return false;
    } else if (isInputMethod(packageName)) {
      return false;
    } else {
      return true;
    }
  }

  private boolean isInputMethod(String packageName) {
    InputMethodHelper inputMethodManager = InputMethodHelper
        .getInstance(AppGlobals.getInitialApplication());

    List<InputMethodInfo> inputMethodInfos = inputMethodManager.getInputMethodList();
    for (InputMethodInfo info : inputMethodInfos) {
      boolean enabled = inputMethodManager.isEnabled(info);
      // An input method counts only while enabled, so the package of an installed but disabled
      // keyboard is still force-stopped.
      if (info.getPackageName().equals(packageName) && enabled)
        return true;
    }
    return false;
  }

  private boolean isWallpaper(String packageName) {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(AppGlobals.getInitialApplication());
    WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
    return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(packageName);
  }

  private static boolean isKillable(Context context, ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
    PackageManager pm = context.getPackageManager();
    boolean killable = false;
    try {
      // Only the first package of the process is checked; any failure, such as a package that
      // cannot be found, leaves the process unkillable.
      PackageInfo packageInfo = pm.getPackageInfo(runningAppProcessInfo.pkgList[0], 16);
      int flags = packageInfo.applicationInfo.flags;
      if ((flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM &&
          (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
        killable = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return killable;
  }

  public int cleanProcesses(Context context, boolean checkForegroundTasks, Set<String> whitelistApps) {
    int killedProcesses = 0;
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
      // If there is no running task, or any call in the loop throws, the catch below ends the pass
      // and the count reached so far is returned.
      String foregroundPkg = am.getRunningTasks(1).get(0).topActivity.getPackageName();
      int ownPid = android.os.Process.myPid();
      for (ActivityManager.RunningAppProcessInfo process : procList) {
        String pkg = process.pkgList[0];
        // checkForegroundTasks set to true lets the foreground package be cleaned too, while false
        // spares it. The count is per process, so a package with two qualifying processes adds 2
        // and is stopped twice.
        boolean applied = process.pid != ownPid &&
            isKillable(context, process) &&
            (!TextUtils.equals(foregroundPkg, pkg) || (checkForegroundTasks)) &&
            !whitelistApps.contains(pkg);
        if (applied) {
          killedProcesses++;
          if (shouldForceStop(pkg))
            am.forceStopPackage(pkg);
          else
            am.killBackgroundProcesses(pkg);
        }
        Log.i("CleanProcessTask", pkg + (applied ? " killed" : " skipped") + ".");
      }
      // The 600 ms pause comes only after a completed pass, so the memory reading in onPostExecute
      // happens at least that long after the last stop call.
      Thread.sleep(600);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return killedProcesses;
  }

  @Override
  protected Integer doInBackground(Void... voids) {
    // The automatic run spares the foreground package and adds no exclusions beyond the
    // own-process and isKillable checks.
    return cleanProcesses(context, false, Collections.emptySet());
  }

  @Override
  protected void onPostExecute(Integer integer) {
    super.onPostExecute(integer);
    if (resultListener != null)
      resultListener.onCleanResult(integer, MemoryInfoHelper.getInstance().getDisplayedAvailableText(context));
  }

  public interface ResultListener {
    void onCleanResult(int killedApps, String memoryAvailable);
  }

  /**
   * Lazily created shared instance whose debug flag is off and tag null unless code sets them;
   * totalMem and availMem hold -1 until first read.
   */
  public static class MemoryInfoHelper {
    public static MemoryInfoHelper instance;
    boolean debug;
    String tag;
    private long totalMem = -1L;
    private float memScale = 1.0f;
    private long availMem = -1L;
    private Map<String, String> memInfoMap;

    private long parseKb(String valueKb) {
      if (TextUtils.isEmpty(valueKb)) return -1L;
      // Drops the kB suffix and spaces and multiplies by 1000, so "3800000 kB" gives
      // 3,800,000,000; a missing entry gives -1, which callers treat as absent.
      return Long.valueOf(valueKb.replace("kB", "").replaceAll(" ", "")) * 1000L;
    }

    public static MemoryInfoHelper getInstance() {
      if (instance == null) instance = new MemoryInfoHelper();
      return instance;
    }

    /**
     * Return the amount of available memory
     */
    private long readAvailableMemory(Context context) {
      ActivityManager am = ((ActivityManager) context.getSystemService(
          Context.ACTIVITY_SERVICE));
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      if (am != null) {
        am.getMemoryInfo(mi);
      }
      return mi.availMem;
    }

    private long readTotalMemory(Context context) {
      MemInfoReader reader = new MemInfoReader();
      reader.readMemInfo();
      long totalSize = reader.getTotalSize();
      return toBytes(totalSize);
    }

    private void logMemEntry(String key, String value) {
      Log.d(tag, String.format("catProcMemInfo:  %s = %s ", key, value));
    }

    // cat /proc/meminfo
    private Map<String, String> readMemInfo() {
      Map<String, String> info = new HashMap<String, String>();
      try {
        String command = "cat /proc/meminfo";
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec(command);
        try (InputStreamReader is = new InputStreamReader(proc.getInputStream()); BufferedReader br = new BufferedReader(is)) {
          String line;
          // Reading stops at end of stream or at the first empty line. Each line is split at
          // colons, keeping the text before the first colon as the key and the trimmed text after
          // it as the value, so "MemTotal:  3800000 kB" maps MemTotal to "3800000 kB".
          while (!TextUtils.isEmpty(line = br.readLine())) {
            if (line.indexOf(":") != -1) {
              String[] items = line.split(":");
              info.put(items[0], items[1].trim());
            }
          }
          if (debug) info.forEach(this::logMemEntry);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      return info;
    }

    public long getDisplayedAvailable(Context context) {
      if (totalMem == -1L) totalMem = readTotalMemory(context);
      updateDisplayMemory(context);
      return availMem;
    }

    public String getDisplayedAvailableText(Context context) {
      if (totalMem == -1L) totalMem = readTotalMemory(context);
      updateDisplayMemory(context);
      return Formatter.formatShortFileSize(context, availMem);
    }

    public long getTotalMemory(Context context) {
      if (totalMem == -1L) totalMem = readTotalMemory(context);
      return totalMem;
    }

    public Long toBytes(double value) {
      // Rounds to one leading group of digits: while the value exceeds 900 it is divided by 1000
      // (at most four times) and the multiplier grows by 1000, then the rest is rounded to a whole
      // number. For 3,800,000,000 the steps give 3,800,000, then 3,800, then 3.8 with a multiplier
      // of 1,000,000,000, and 3.8 rounds to 4, giving 4,000,000,000; 850 comes back unchanged.
      long mul = 1L;
      float f = (long) value;
      if (f > 900.0f) {
        mul *= 1000L;
        f /= 1000.0f;
      }
      if (f > 900.0f) {
        mul *= 1000L;
        f /= 1000.0f;
      }
      if (f > 900.0f) {
        mul *= 1000L;
        f /= 1000.0f;
      }
      if (f > 900.0f) {
        mul *= 1000L;
        f /= 1000.0f;
      }
      return Long.parseLong(String.format("%.0f", f)) * mul;
    }

    void updateDisplayMemory(Context context) {
      memInfoMap = readMemInfo();
      long memTotal = parseKb(memInfoMap.get("MemTotal"));
      memTotal = memTotal == -1L ? readTotalMemory(context) : memTotal;
      // Needs totalMem set first, as the public getters ensure. memScale is the rounded total over
      // the real total, so with a rounded 4,000,000,000 and a real 3,800,000,000, an available
      // 1,900,000,000 becomes about 2,000,000,000.
      memScale = totalMem * 1.0f / memTotal;
      long memAvailable = parseKb(memInfoMap.get("MemAvailable"));
      memAvailable = memAvailable == -1L ? readAvailableMemory(context) : memAvailable;
      availMem = (long) (memAvailable * memScale);
      if (debug)
        Log.d(tag, "updateDisplayMemory: "
            + "mMemTotalScale = "
            + ",,mMemTotalScale = " + memScale
            + ",,realMemTotal = " + Formatter.formatShortFileSize(context, memTotal)
            + ",,realMemAvailable = " + Formatter.formatShortFileSize(context, memAvailable)
            + ",,mMemAvailable = " + Formatter.formatShortFileSize(context, availMem)
        );
    }

  }
}
