package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * App labels by package name, and the kinds of app the overlays keep away from.
 */
public final class AppNames {

    /** The app's label, or the package name when no such app is installed. */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // String.valueOf turns a null package name into the text "null".
            return String.valueOf(packageName);
        }
    }

    /** True when the package answers the HOME intent. */
    public static boolean isLauncherApp(Context context, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            // Compared from the resolved side, so a null packageName never matches and gives
            // false.
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** True when the package provides an enabled input method. */
    public static boolean isInputMethodApp(Context context, String packageName) {
        for (InputMethodInfo info : context.getSystemService(InputMethodManager.class).getEnabledInputMethodList()) {
            if (info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Launchers and input methods, which are never games. */
    public static boolean isExcludedApp(Context context, String packageName) {
        // The launcher check runs first; the input-method query runs only when it fails.
        return isLauncherApp(context, packageName) || isInputMethodApp(context, packageName);
    }

    /** The system UI, whose panels cover the screen but are not apps. */
    public static boolean isBlockedApp(Context context, String packageName) {
        // An exact match on one package name; null gives false.
        return "com.android.systemui".equals(packageName);
    }
}
