package util;

import android.util.Log;

public class ShellUtils {
    /**
     * Runs one shell command and waits for it; a failure is only logged.
     */
    public static void exec(String command) {
        try {
            // sh -c lets the command use pipes and quoting; waitFor blocks the calling thread.
            Runtime.getRuntime().exec(new String[]{"sh", "-c", command}).waitFor();
        } catch (Exception e) {
            Log.w("ShellUtils", command + ": " + e);
        }
    }
}
