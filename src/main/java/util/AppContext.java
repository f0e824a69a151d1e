package util;

import android.content.Context;

/**
 * Keeps the application context given at NetClient.init.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, so no activity is held; get returns null before init.
        AppContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
