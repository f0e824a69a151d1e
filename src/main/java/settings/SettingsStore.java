/*
 * Wraps Settings.System so that each setting is a typed object holding a key and a default,
 * reading and writing the current user's values through one shared ContentResolver. The resolver
 * is fetched from the initial application when this class is initialized, which happens before any
 * subclass such as AppSettingKeys is used. Booleans are stored as the integers 1 and 0.
 */
package settings;

import android.annotation.NonNull;
import android.app.AppGlobals;
import android.content.ContentResolver;
import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;

import java.util.Set;

public class SettingsStore {
    /**
     * Shared by every setting instance; every read and write uses whichever resolver is held here.
     */
    private static ContentResolver resolver;

    static {
        // Runs once at class initialization, so the initial application must already exist by
        // then.
        resolver = AppGlobals.getInitialApplication().getContentResolver();
    }

    /**
     * Changes nothing once the resolver is set; it only assigns the application context's resolver
     * while the field is null.
     */
    @Deprecated
    public static void initResolver(Context context) {
        if (resolver == null) {
            resolver = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * The key is fixed at construction, and each subclass adds its own typed default.
     */
    private static abstract class SettingBase {
        protected final String key;

        public SettingBase(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public static class IntSetting extends SettingBase {
        /**
         * The default value of Setting [key]
         */
        private final int defaultValue;


        public IntSetting(String userKey, int defaultValue) {
            super(userKey);
            this.defaultValue = defaultValue;
        }

        public int getValue() {
            // Settings.System returns the default when the key is missing or its text is not an
            // int.
            return Settings.System.getIntForUser(resolver, this.key, this.defaultValue, UserHandle.USER_CURRENT);
        }

    }

    public static class FloatSetting extends SettingBase {
        /**
         * The default value of Setting [key]
         */
        private final float defaultValue;

        public FloatSetting(String userKey, float defaultValue) {
            super(userKey);
            this.defaultValue = defaultValue;
        }

        public void setValue(float newValue) {
            Settings.System.putFloatForUser(resolver, this.key, newValue, UserHandle.USER_CURRENT);
        }

        public float getValue() {
            return Settings.System.getFloatForUser(resolver, this.key, this.defaultValue, UserHandle.USER_CURRENT);
        }
    }

    public static class BooleanSetting extends SettingBase {
        /**
         * The default value of Setting [key]
         */
        private final boolean defaultValue;

        public BooleanSetting(String userKey, boolean defaultValue) {
            super(userKey);
            this.defaultValue = defaultValue;
        }

        public void setValue(boolean newValue) {
            // Stored as 1 or 0 so that it shares the integer representation that getValue reads.
            Settings.System.putIntForUser(resolver, this.key, newValue ? 1 : 0, UserHandle.USER_CURRENT);
        }

        public boolean getValue() {
            // Any nonzero stored int reads as true; a stored 2, for example, gives true, and a
            // missing key falls back to the default encoded as 1 or 0.
            return 0 != Settings.System.getIntForUser(resolver, this.key, this.defaultValue ? 1 : 0, UserHandle.USER_CURRENT);
        }
    }


    public static class StringSetting extends SettingBase {
        /**
         * The default value of Setting [key]
         */
        private final String defaultValue;

        public StringSetting(String userKey, String defVal) {
            super(userKey);
            this.defaultValue = defVal;
        }

        public String getValue() {
            // A missing key comes back as null and is replaced by the default, which may itself be
            // null.
            String value = Settings.System.getStringForUser(resolver, this.key, UserHandle.USER_CURRENT);
            return value == null ? defaultValue : value;
        }
    }

    public static class StringSetSetting extends SettingBase {
        @NonNull
        private final String separator;
        /**
         * The default value of Setting [key]
         */
        private final Set<String> values;

        /**
         * Keeps the given set reference and separator exactly as passed in.
         */
        public StringSetSetting(String userKey, Set<String> set, @NonNull String separator) {
            super(userKey);
            this.values = set;
            this.separator = separator;
        }
    }
}
