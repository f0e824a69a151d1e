package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * STAND-IN (README: "Stand-ins"): the binder interface of the device's "SettingsController"
 * system service, which hands out providers by name ("FanProvider"). Answered by FanService.
 */
public interface ISettingsController extends IInterface {
    String DESCRIPTOR = "remote.ISettingsController";

    IBinder getProvider(String name) throws RemoteException;

    abstract class Stub extends Binder implements ISettingsController {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISettingsController asInterface(IBinder binder) {
            // Remote binder: null here, a proxy in AIDL.
            return binder == null ? null : (ISettingsController) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
