package mappingserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputDevice;

import app.callback.ServerCallback;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the mapping server (README: "Stand-ins"), another privileged app that isn't here.
 * A real binder answering IServerApi's transactions as IServerApi's own proxy writes them: it keeps
 * the applied config, the taken-over devices and the allowed names, answers its version, and
 * delivers input events to the callbacks registered for their ids. Codes it doesn't keep state for
 * are left unanswered, which the proxy reads as no result.
 */
public class MappingServer extends Binder {
    public static final int VERSION = 1;

    public final List<String> allowedNames = new ArrayList<>();
    private final List<InputDevice> devices = new ArrayList<>();
    private final Map<IBinder, String[]> callbacks = new LinkedHashMap<>();
    private GamepadConfig config;

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > 33) return super.onTransact(code, data, reply, flags);
        data.enforceInterface("com.ro.mapping.sdk.IServerApi");
        // a null reply is a one-way call (saveConfig)
        if (reply != null) reply.writeNoException();
        switch (code) {
            case 1 -> reply.writeInt(VERSION);
            case 2 -> callbacks.put(data.readStrongBinder(), data.createStringArray());
            case 3 -> callbacks.remove(data.readStrongBinder());
            case 4, 6 -> config = data.readInt() != 0 ? GamepadConfig.CREATOR.createFromParcel(data) : null;
            case 5 -> {
                reply.writeInt(config != null ? 1 : 0);
                if (config != null) config.writeToParcel(reply, 0);
            }
            case 19 -> reply.writeInt(data.readInt() != 0 && devices.add(InputDevice.CREATOR.createFromParcel(data)) ? 1 : 0);
            case 20 -> {
                int id = data.readInt() != 0 ? InputDevice.CREATOR.createFromParcel(data).getId() : -1;
                reply.writeInt(devices.removeIf(device -> device.getId() == id) ? 1 : 0);
            }
            case 21 -> reply.writeTypedList(devices);
            case 23 -> reply.writeStringArray(allowedNames.toArray(new String[0]));
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * An input of the device: sent as ServerCallback's transaction 1 to each callback registered
     * for its id; true when one of them consumed it.
     */
    public synchronized boolean sendInput(InputEvent event) throws RemoteException {
        boolean consumed = false;
        for (Map.Entry<IBinder, String[]> entry : callbacks.entrySet()) {
            if (entry.getValue() == null || !Arrays.asList(entry.getValue()).contains(event.id)) continue;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(ServerCallback.DESCRIPTOR);
                event.writeToParcel(data, 0);
                entry.getKey().transact(1, data, reply, 0);
                reply.readException();
                consumed |= reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return consumed;
    }
}
