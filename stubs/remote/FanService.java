package remote;

import android.os.IBinder;

/**
 * STAND-IN (README: "Stand-ins") for the device's fan service: the "SettingsController" system
 * service and its "FanProvider", which keep the fan's enabled state, level, mode and speed. The
 * device registers it with ServiceManager; under Robolectric a test or the start does:
 * ShadowServiceManager.addBinderService("SettingsController", ISettingsController.class, new FanService()).
 */
public class FanService extends ISettingsController.Stub {
    public final Fan fan = new Fan();

    @Override
    public IBinder getProvider(String name) {
        return "FanProvider".equals(name) ? fan : null;
    }

    public static class Fan extends IFanProvider.Stub {
        public boolean enabled;
        public int level;
        public int mode;
        public int speed;

        @Override
        public int getFanSpeed() {
            return speed;
        }

        @Override
        public void setFanEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void setFanLevel(int level) {
            this.level = level;
        }

        @Override
        public void setFanMode(int mode) {
            this.mode = mode;
        }
    }
}
