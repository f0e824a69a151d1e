/*
 * Exposes fan speed reads and fan enable, level and mode writes as static calls forwarded to a
 * remote fan provider. Each call goes through the lazily created SettingsController singleton,
 * which finds the provider through a named system service, caches it, and clears the cache when
 * the provider's process dies so the next call binds again. Every call does nothing when no
 * provider can be bound, and remote failures are printed and swallowed, so callers never see an
 * exception.
 */
package fancontrol;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Singleton;

public class FanControl {
    public static int getFanSpeed() {
        int value = 0;
        // When no provider can be bound, or the remote call throws, value keeps its initial 0, so
        // a caller cannot tell a failure from a reported speed of 0.
        if (isServiceAvailable()) {
            try {
                value = SettingsController.getInstance().getFanProvider().getFanSpeed();
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
        return value;
    }

    private static boolean isServiceAvailable() {
        // Calling getFanProvider here is what performs the bind attempt, so every public method
        // retries binding while the cached provider is null.
        return SettingsController.getInstance().getFanProvider() != null;
    }

    public static void setFanEnabled(boolean enabled) {
        if (isServiceAvailable()) {
            try {
                SettingsController.getInstance().getFanProvider().setFanEnabled(enabled);
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
    }

    public static void setFanLevel(int level) {
        if (isServiceAvailable()) {
            try {
                SettingsController.getInstance().getFanProvider().setFanLevel(level);
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
    }

    public static void setFanMode(int mode) {
        if (isServiceAvailable()) {
            try {
                SettingsController.getInstance().getFanProvider().setFanMode(mode);
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
    }

    public final static class SettingsController {

        private static final Singleton<SettingsController> instanceHolder = new Singleton<SettingsController>() {
            @Override
            protected SettingsController create() {
                return new SettingsController();
            }
        };
        private remote.IFanProvider fanProvider;

        public static SettingsController getInstance() {
            return instanceHolder.get();
        }

        /**
         * Synchronized so concurrent callers do not bind twice; it returns at once while a
         * provider is cached, and otherwise needs the service registered with a live binder before
         * asking it for the fan provider.
         */
        private synchronized void bindFanProvider() {
            if (fanProvider == null) {
                IBinder controllerBinder = ServiceManager.getService("SettingsController");
                if (controllerBinder != null && controllerBinder.isBinderAlive()) {
                    remote.ISettingsController controller = remote.ISettingsController.Stub.asInterface(controllerBinder);
                    try {
                        IBinder service = controller.getProvider("FanProvider");
                        if (service != null) {
                            fanProvider = remote.IFanProvider.Stub.asInterface(service);
                            // drop the cached provider when its process dies so the next call rebinds
                            service.linkToDeath(SettingsController.this::onFanProviderDied, 0);
                        }
                    } catch (RemoteException error) {
                        // Also reached when linkToDeath fails, so a provider whose process is
                        // already gone is not kept.
                        fanProvider = null;
                    }
                }
            }
        }

        private void onFanProviderDied() {
            fanProvider = null;
        }

        public remote.IFanProvider getFanProvider() {
            bindFanProvider();
            return fanProvider;
        }

        private SettingsController() {
            // Binds on creation; if that fails the field stays null and later getFanProvider calls
            // retry.
            bindFanProvider();
        }

    }

}
