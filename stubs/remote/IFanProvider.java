package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * STAND-IN (README: "Stand-ins"): the binder interface of the device's fan provider, with the
 * members FanControl calls. Only an in-process provider (FanService) answers it.
 */
public interface IFanProvider extends IInterface {
    String DESCRIPTOR = "remote.IFanProvider";

    int getFanSpeed() throws RemoteException;

    void setFanEnabled(boolean enabled) throws RemoteException;

    void setFanLevel(int level) throws RemoteException;

    void setFanMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements IFanProvider {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFanProvider asInterface(IBinder binder) {
            // Remote binder: null here, a proxy from AIDL's Stub.
            return binder == null ? null : (IFanProvider) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
