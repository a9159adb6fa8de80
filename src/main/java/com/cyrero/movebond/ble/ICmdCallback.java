/*
 * Each Proxy method writes the interface token and then its arguments into a pooled Parcel and
 * transacts it with that method's code; Stub.onTransact checks the token, reads the arguments back
 * in the same order and calls the implementation. Calls are two-way, so the caller's thread waits
 * until the implementation has returned, and an exception recorded in the reply is rethrown there.
 * Both sides share DESCRIPTOR and the four transaction codes, so a changed signature must change
 * the writes and the reads together.
 */
package com.cyrero.movebond.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which BleCmdService reports scan results and link states to its
 * clients. Stub is the receiving side and Proxy the calling side.
 */
public interface ICmdCallback extends IInterface {

    void onScanDeviceFound(String name, String address, int rssi) throws RemoteException;

    void onCurrentState(int state) throws RemoteException;

    void onStartBinding(String address) throws RemoteException;

    void unBindService() throws RemoteException;

    abstract class Stub extends Binder implements ICmdCallback {

        private static final String DESCRIPTOR = "com.cyrero.movebond.ble.ICmdCallback";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's index; Proxy sends one and onTransact
         * switches on it, so the two must name the same method.
         */
        static final int TRANSACTION_onScanDeviceFound = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCurrentState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onStartBinding = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unBindService = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface hand back this object when the
            // binder is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the Stub itself; any other is wrapped in a Proxy.
         */
        public static ICmdCallback asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface is non-null only for a binder that lives in this process under
            // this descriptor; a remote one falls through to the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICmdCallback) {
                return (ICmdCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the descriptor; answering it lets a holder of the binder ask
                // which interface it is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onScanDeviceFound: {
                    // Checks the token the Proxy wrote first, so a parcel meant for another
                    // interface is refused instead of being read as these arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // Name, address, rssi in the order the Proxy writes them; name and address are
                    // both strings, so swapping the order on either side would swap them without
                    // any error.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onScanDeviceFound(_arg0, _arg1, _arg2);
                    // Marks success so the Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCurrentState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCurrentState(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartBinding: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStartBinding(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unBindService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unBindService();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own framework codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ICmdCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onScanDeviceFound(String name, String address, int rssi) throws RemoteException {
                // Both parcels are recycled in finally, so they go back to the pool even when
                // transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(address);
                    _data.writeInt(rssi);
                    // Flags 0 make a two-way call: this thread blocks until the remote onTransact
                    // has run the callback.
                    mRemote.transact(TRANSACTION_onScanDeviceFound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCurrentState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(TRANSACTION_onCurrentState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStartBinding(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    mRemote.transact(TRANSACTION_onStartBinding, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unBindService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the Stub side still enforces it before calling
                    // unBindService.
                    mRemote.transact(TRANSACTION_unBindService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
