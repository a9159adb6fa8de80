/*
 * CoreService calls the Proxy of each registered client; the client's Stub.onTransact reads the
 * arguments back in write order and runs its implementation. Both calls are two-way with no
 * result, so the service's calling thread waits until the client has handled onReceive or
 * onSendCallback, and an exception recorded on the client's side is rethrown there by
 * readException.
 */
package com.cyrero.movebond.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which CoreService hands band commands and send results back to the
 * JRDCommandManager of each process. Stub is the receiving side and Proxy the calling side.
 */
public interface IServiceCallback extends IInterface {

    /**
     * @param module the CMDEnum ordinal of the command
     */
    void onReceive(int module, int key, byte[] data) throws RemoteException;

    /**
     * @param id the id sendCommand returned for the send
     */
    void onSendCallback(int id, int sid, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IServiceCallback {

        private static final String DESCRIPTOR = "com.cyrero.movebond.ble.IServiceCallback";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's index, shared by Proxy and
         * onTransact.
         */
        static final int TRANSACTION_onReceive = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSendCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Attaching lets asInterface return this object directly inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the Stub itself; any other is wrapped in a Proxy.
         */
        public static IServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process gives null here and is wrapped in a Proxy below.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IServiceCallback) {
                return (IServiceCallback) iin;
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReceive: {
                    // Refuses a parcel whose token names another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Module, key, data in the Proxy's write order; a null array written by the
                    // Proxy is read back as null.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    byte[] _arg2 = data.createByteArray();
                    this.onReceive(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // id, sid and errorCode are all ints, so a change in order on one side would
                    // pass every check and only mislabel the values.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.onSendCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Binder handles its own framework codes and returns false for any other.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Holds the client's remote binder; asBinder returns it, so the binder rather than this
         * wrapper identifies the callback.
         */
        private static class Proxy implements IServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceive(int module, int key, byte[] data) throws RemoteException {
                // Parcels are recycled in finally even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeInt(key);
                    // writeByteArray also records a null array, which createByteArray turns back
                    // into null.
                    _data.writeByteArray(data);
                    mRemote.transact(TRANSACTION_onReceive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendCallback(int id, int sid, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(sid);
                    _data.writeInt(errorCode);
                    // Blocks until the client's onSendCallback has returned.
                    mRemote.transact(TRANSACTION_onSendCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
