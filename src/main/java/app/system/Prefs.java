/*
 * Static facade over the app's default SharedPreferences. init must run before any other method,
 * because each one dereferences the static field and throws NullPointerException while it is
 * unset.
 */
package app.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    private static SharedPreferences preferences;

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Returns null until init has run.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void init(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean putBoolean(final String key, final boolean value) {
        // commit writes synchronously and returns whether the write succeeded. Each call opens its
        // own editor, so one call stores one value.
        return preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean putInt(final String key, final int value) {
        return preferences.edit().putInt(key, value).commit();
    }
}
