package app.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ro.mapping.base.protocol.InputEvent;

/**
 * The callback the mapping server calls with each input of the ids it was registered for; true
 * consumes the input. Transaction 1 carries the event and answers the result.
 */
public interface ServerCallback extends IInterface {
    String DESCRIPTOR = "com.ro.mapping.sdk.ServerCallback";

    boolean onInputEvent(InputEvent event) throws RemoteException;

    abstract class Listener extends Binder implements ServerCallback {
        public Listener() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only transaction 1 is handled here. Any other code goes to Binder's default
            // handling.
            if (code != 1) return super.onTransact(code, data, reply, flags);
            // Rejects a parcel written for another interface descriptor before the event is read.
            data.enforceInterface(DESCRIPTOR);
            boolean consumed = onInputEvent(InputEvent.CREATOR.createFromParcel(data));
            reply.writeNoException();
            // The result follows the no-exception header as an int: 1 when consumed, 0 otherwise.
            reply.writeInt(consumed ? 1 : 0);
            return true;
        }
    }
}
