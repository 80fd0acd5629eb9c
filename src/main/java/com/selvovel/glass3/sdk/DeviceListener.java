/*
 * Binder interface for USB glasses lifecycle callbacks: connection, reset, attach, detach,
 * permission, ready, error and state changes. DeviceListenerStub is the receiving side: it decodes
 * incoming transactions and calls the matching method on its subclass. DeviceListenerProxy is the
 * calling side: it packs the arguments into a Parcel and makes a blocking call through the remote
 * binder. Both sides rely on the same interface descriptor string, the same transaction code for
 * each method (1 through 9 in declaration order), and the same write and read order of arguments.
 * Changing any of these on one side only breaks calls.
 */
package com.selvovel.glass3.sdk;

import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Device listener.
 *
 */
public interface DeviceListener extends IInterface {

    /**
     * Connected
     */
    void onConnected() throws RemoteException;

    /**
     * Disconnected
     */
    void onDisconnected() throws RemoteException;

    /**
     * Reset.
     */
    void onReset() throws RemoteException;

    /**
     * Device attached.
     */
    void onDeviceAttached(UsbDevice device) throws RemoteException;

    /**
     * Device detached
     */
    void onDeviceDetached(UsbDevice device) throws RemoteException;

    /**
     * Device permission is granted.
     */
    void onDevicePermissionGranted(UsbDevice device) throws RemoteException;

    /**
     * Device is ready.
     */
    void onDeviceReady(UsbDevice device) throws RemoteException;

    /**
     * Device is error
     */
    void onDeviceError(UsbDevice device) throws RemoteException;

    /**
     * Device state has changed.
     */
    void onDeviceStateChanged(UsbDevice device, int state) throws RemoteException;

    /**
     * Subclasses implement the nine callbacks. The constructor registers this object under the
     * descriptor, so queryLocalInterface in the same process finds it.
     */
    abstract class DeviceListenerStub extends Binder implements DeviceListener {

        public DeviceListenerStub() {
            attachInterface(this, "com.selvovel.glass3.sdk.IDeviceListener");
        }

        /**
         * Returns null for a null binder. Returns the local object itself when the binder lives in
         * this process, so calls become direct Java calls with no parceling. In all other cases,
         * returns a proxy that transacts across processes.
         */
        public static DeviceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.selvovel.glass3.sdk.IDeviceListener");
            if (iInterface != null && iInterface instanceof DeviceListener) {
                return (DeviceListener) iInterface;
            }
            return new DeviceListenerProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map to methods in declaration order: 1 onConnected, 2 onDisconnected, 3
            // onReset, 4 onDeviceAttached, 5 onDeviceDetached, 6 onDevicePermissionGranted, 7
            // onDeviceReady, 8 onDeviceError, 9 onDeviceStateChanged.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without checking a token.
                    reply.writeString("com.selvovel.glass3.sdk.IDeviceListener");
                    return true;
                case 1: {
                    // Checks the token the proxy wrote with writeInterfaceToken. A caller using a
                    // different descriptor is rejected with an exception before any callback runs.
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    onConnected();
                    // Writes the success header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    onReset();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    // A nullable device is sent as an int flag followed by the device. For
                    // example, onDeviceAttached(null) on the proxy writes 0, so this branch yields
                    // null. A real device writes 1 and then its parcel contents.
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onDeviceAttached(device);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onDeviceDetached(device);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onDevicePermissionGranted(device);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onDeviceReady(device);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onDeviceError(device);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.selvovel.glass3.sdk.IDeviceListener");
                    UsbDevice device;
                    if (0 != data.readInt()) {
                        device = UsbDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    // state is read after the device, in the same order the proxy writes it.
                    int state = data.readInt();
                    onDeviceStateChanged(device, state);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, which is what lets asInterface find it locally.
            return this;
        }

        /**
         * Proxy forwarding calls to a remote device listener.
         */
        private static class DeviceListenerProxy implements DeviceListener {

            /**
             * The binder of the listener in the other process. Every call below is sent through
             * it.
             */
            private IBinder remote;

            DeviceListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnected() throws RemoteException {
                // Parcels come from the shared pool. The finally block returns both to the pool
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    // Flags 0 makes this a two-way call, so the caller blocks until the remote
                    // onConnected returns. transact throws a RemoteException if the remote process
                    // is gone.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply. Otherwise it
                    // consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceAttached(UsbDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    // Writes the null flag first, 1 followed by the device or 0 alone, which
                    // matches the stub's readInt check for code 4.
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 must match the stub's onDeviceAttached case.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceDetached(UsbDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 pairs with the stub's onDeviceDetached case. The encoding is the same
                    // as for attach.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDevicePermissionGranted(UsbDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 6 pairs with onDevicePermissionGranted on the receiving side.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceReady(UsbDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 7 pairs with onDeviceReady on the receiving side.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceError(UsbDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 8 pairs with onDeviceError on the receiving side.
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceStateChanged(UsbDevice device, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selvovel.glass3.sdk.IDeviceListener");
                    if (null != device) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // state goes after the device block, so the stub can read it only once the
                    // device flag and any device data have been consumed.
                    data.writeInt(state);
                    // Code 9 pairs with the stub's onDeviceStateChanged case, which reads the
                    // device and then the state.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
