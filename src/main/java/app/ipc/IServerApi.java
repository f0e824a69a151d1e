/*
 * Defines the client's Binder contract with a remote mapping server, along with the client-side
 * plumbing for calling it. asInterface turns an IBinder into an IServerApi: it returns the
 * in-process object when the binder carries one, and otherwise a proxy. The proxy packs each call
 * into a Parcel, sends it under a fixed transaction code and unpacks the reply. Every proxy call
 * writes the interface descriptor first and then its arguments in declaration order, and it
 * recycles its parcels when done. NullServerApi is a do-nothing implementation that answers
 * queries with empty or zero values.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputDevice;

import app.callback.ServerCallback;

import com.ro.mapping.base.config.GamepadConfig;

import java.util.List;

/**
 * Every method can throw RemoteException when the binder call fails, for example when the server
 * process has died, so callers holding a proxy must handle it on each call.
 */
public interface IServerApi extends IInterface {
    float getAxisValue(int axis) throws RemoteException;
    
    String[] getDeviceNames() throws RemoteException;
    
    int getServerVersion() throws RemoteException;
    
    /**
     * The proxy sends the callback as its binder, so the server can call back into this process,
     * and sends triggerKeyArr as a string array.
     */
    void registerCallback(ServerCallback callback, String[] triggerKeyArr) throws RemoteException;
    
    void unregisterCallback(ServerCallback callback) throws RemoteException;
    
    void setAxisSensitivity(int axis, float sensitivity) throws RemoteException;
    
    void setButtonMapping(int keyCode, int action) throws RemoteException;
    
    /**
     * Unlike applyConfig, the proxy sends this call one-way, so it returns without waiting and
     * server-side failures are not reported back.
     */
    void saveConfig(GamepadConfig config) throws RemoteException;
    
    void applyConfig(GamepadConfig config) throws RemoteException;
    
    void loadProfile(String profilePath) throws RemoteException;
    
    void setServiceEnabled(boolean enabled) throws RemoteException;
    
    void setCaptureEnabled(boolean enabled) throws RemoteException;
    
    List<InputDevice> getInputDevices() throws RemoteException;
    
    boolean connectDevice(InputDevice device) throws RemoteException;
    
    boolean removeDevice(InputDevice device) throws RemoteException;
    
    /**
     * May return null, both from the proxy when the reply marks no config and from NullServerApi.
     */
    GamepadConfig getConfig() throws RemoteException;
    
    abstract class ServerApiStub extends Binder implements IServerApi {
        /**
         * A null binder gives null. queryLocalInterface yields an object only when the binder
         * lives in this process under the same descriptor, and that object is returned directly so
         * calls skip marshalling. Every other case, including a local object that is not an
         * IServerApi, gets a new ServerApiProxy wrapping the binder.
         */
        public static IServerApi asInterface(IBinder obj) {
            if (obj == null) return null;
            // This descriptor is also written as the interface token at the start of every proxy
            // call, and the two strings must stay identical.
            IInterface iin = obj.queryLocalInterface("com.ro.mapping.sdk.IServerApi");
            if (iin == null || !(iin instanceof IServerApi)) {
                return new ServerApiProxy(obj);
            }
            return (IServerApi) iin;
        }

        /**
         * Gives the fallback that each proxy method tries when transact reports its code as
         * unhandled. When this is null, the proxy goes on to read the reply as usual.
         */
        public static IServerApi getDefaultImpl() {
            return ServerApiProxy.sDefaultImpl;
        }

        private static class ServerApiProxy implements IServerApi {
            /**
             * The server's binder, set once in the constructor. Every call goes through it, and
             * asBinder exposes it.
             */
            private IBinder mRemote;
            /**
             * Static, so one fallback is shared by all proxies. It is read through
             * ServerApiStub.getDefaultImpl().
             */
            public static IServerApi sDefaultImpl;

            ServerApiProxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Code 2. A null callback is written as a null binder rather than rejected.
             */
            public void registerCallback(ServerCallback callback, String[] triggerKeyArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeStringArray(triggerKeyArr);
                    // transact returns false when the remote side did not handle the code. Only
                    // then is the fallback tried, and the early return skips readException.
                    boolean _status = mRemote.transact(2, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().registerCallback(callback, triggerKeyArr);
                        return;
                    }
                    // Rethrows on this thread any exception the server wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(ServerCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 3 carries only the callback's binder, without the trigger keys that
                    // registerCallback sent.
                    boolean _status = mRemote.transact(3, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void applyConfig(GamepadConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Writes a 1 marker followed by the config's own fields, or a lone 0 for null.
                    // This lets the receiver tell a null config from a present one, provided it
                    // reads the marker first.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 is a two-way call. Unlike saveConfig, it waits for the server and
                    // surfaces the server's exceptions through readException.
                    boolean _status = mRemote.transact(4, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().applyConfig(config);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void saveConfig(GamepadConfig config) throws RemoteException {
                // No reply parcel is obtained because the call is one-way.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY, transact does not wait for the server and takes a null
                    // reply. There is no readException, so errors on the server side never reach
                    // the caller.
                    boolean _status = mRemote.transact(6, data, null, Binder.FLAG_ONEWAY);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().saveConfig(config);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            public GamepadConfig getConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 5 sends nothing beyond the token.
                    boolean _status = mRemote.transact(5, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().getConfig();
                    }
                    reply.readException();
                    // Uses the same presence marker that applyConfig writes. A 0 means the server
                    // sent no config, so null is returned. Otherwise the config is rebuilt from
                    // the rest of the reply through its CREATOR.
                    if (0 != reply.readInt()) {
                        return com.ro.mapping.base.config.GamepadConfig.CREATOR.createFromParcel(reply);
                    } else {
                        return null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void loadProfile(String profilePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 27. A null path is written as a null string and not rejected here.
                    data.writeString(profilePath);
                    boolean _status = mRemote.transact(27, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().loadProfile(profilePath);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getServerVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 1. The reply holds a single int, read after any exception has been
                    // rethrown.
                    boolean _status = mRemote.transact(1, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().getServerVersion();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public float getAxisValue(int axis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    data.writeInt(axis);
                    // Code 10 sends the axis id, and the reply must hold exactly one float.
                    boolean _status = mRemote.transact(10, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().getAxisValue(axis);
                    }
                    reply.readException();
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAxisSensitivity(int axis, float sensitivity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 9 writes the axis before the sensitivity, so the receiver must read an
                    // int and then a float in that order.
                    data.writeInt(axis);
                    data.writeFloat(sensitivity);
                    boolean _status = mRemote.transact(9, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().setAxisSensitivity(axis, sensitivity);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setButtonMapping(int keyCode, int action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 30 writes the key code before the action, as two ints in that order.
                    data.writeInt(keyCode);
                    data.writeInt(action);
                    boolean _status = mRemote.transact(30, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().setButtonMapping(keyCode, action);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setServiceEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // true is sent as int 1 and false as 0, under code 33.
                    data.writeInt(enabled ? 1 : 0);
                    boolean _status = mRemote.transact(33, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().setServiceEnabled(enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCaptureEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Uses the same 1/0 encoding as setServiceEnabled but code 32. Only the code
                    // tells the two switches apart, so the codes must not be swapped.
                    data.writeInt(enabled ? 1 : 0);
                    boolean _status = mRemote.transact(32, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        ServerApiStub.getDefaultImpl().setCaptureEnabled(enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<InputDevice> getInputDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 21 sends nothing beyond the token.
                    boolean _status = mRemote.transact(21, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().getInputDevices();
                    }
                    reply.readException();
                    // createTypedArrayList returns null when the server wrote a null list, so the
                    // result can be null as well as empty.
                    return reply.createTypedArrayList(InputDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String[] getDeviceNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Code 23. As with the device list, createStringArray yields null when the
                    // server wrote a null array.
                    boolean _status = mRemote.transact(23, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().getDeviceNames();
                    }
                    reply.readException();
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean connectDevice(InputDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    // Writes the same 1/0 presence marker as applyConfig, then the InputDevice in
                    // its own parcel form, under code 19.
                    if ((device != null)) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(19, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().connectDevice(device);
                    }
                    reply.readException();
                    // The server answers with an int, and any nonzero value counts as success. For
                    // example, 1 gives true and 0 gives false.
                    int _result = reply.readInt();
                    return _result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean removeDevice(InputDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ro.mapping.sdk.IServerApi");
                    if ((device != null)) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 20 is laid out exactly like connectDevice, so only the code tells the
                    // server whether to connect or remove.
                    boolean _status = mRemote.transact(20, data, reply, 0);
                    if (!_status && ServerApiStub.getDefaultImpl() != null) {
                        return ServerApiStub.getDefaultImpl().removeDevice(device);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Setters are ignored, and queries give 0, false or null, except getDeviceNames, which gives
     * an empty array. It has no binder, so asBinder returns null, and code that hands the binder
     * on must allow for that.
     */
    class NullServerApi implements IServerApi {
        public IBinder asBinder() {
            return null;
        }

        public void registerCallback(ServerCallback callback, String[] triggerKeysArr) throws RemoteException {

        }

        public void unregisterCallback(ServerCallback callback) throws RemoteException {

        }

        public void applyConfig(GamepadConfig config) throws RemoteException {

        }

        public void saveConfig(GamepadConfig config) throws RemoteException {

        }

        public GamepadConfig getConfig() throws RemoteException {
            return null;
        }

        public void loadProfile(String profilePath) throws RemoteException {

        }

        public int getServerVersion() throws RemoteException {
            // Reports version 0, so any check that requires a positive server version fails
            // against this implementation.
            return 0;
        }

        public float getAxisValue(int axis) throws RemoteException {
            return 0;
        }

        public void setAxisSensitivity(int axis, float sensitivity) throws RemoteException {

        }

        public void setButtonMapping(int keyCode, int action) throws RemoteException {

        }

        public void setServiceEnabled(boolean enabled) throws RemoteException {

        }

        public void setCaptureEnabled(boolean enabled) throws RemoteException {

        }

        public List<InputDevice> getInputDevices() throws RemoteException {
            // Returns null rather than an empty list, unlike getDeviceNames, so callers must check
            // for null before iterating.
            return null;
        }

        public String[] getDeviceNames() throws RemoteException {
            // Returns an empty array, so callers can iterate without a null check.
            return new String[0];
        }

        public boolean removeDevice(InputDevice device) throws RemoteException {
            // Always reports failure, so callers see the device as not removed.
            return false;
        }

        public boolean connectDevice(InputDevice device) throws RemoteException {
            return false;
        }
    }
}
