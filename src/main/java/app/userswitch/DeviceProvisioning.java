package app.userswitch;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Check if an Android device is provisioned; i.e. has the Setup Wizard been completed
 * and settings data applied.
 */
public class DeviceProvisioning {
    /**
     * Check if provisioning has completed
     *
     * @return
     *      True if provisioning has completed
     */
    public static boolean isDeviceProvisioned(Context ctx) {
        final String DEVICE_PROVISIONED = "device_provisioned";
        final String USER_SETUP_COMPLETE = "user_setup_complete";
        // From API 17 on, the per-user "user_setup_complete" value is read; older releases read
        // "device_provisioned". A missing value counts as 0, meaning not provisioned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? Settings.Secure.getInt(ctx.getContentResolver(), USER_SETUP_COMPLETE, 0) == 1
                : Settings.Secure.getInt(ctx.getContentResolver(),DEVICE_PROVISIONED,0) == 1;
    }
}
