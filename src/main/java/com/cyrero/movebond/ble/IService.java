/*
 * Proxy calls write the token and arguments into a Parcel and wait for the reply; Stub.onTransact
 * reads them back in the same order and calls the implementation. A callback crosses as a binder,
 * with writeStrongBinder on the calling side and readStrongBinder plus
 * IServiceCallback.Stub.asInterface on the receiving side, so the service gets the object itself
 * from its own process and a Proxy from any other. sendCommand is the only call with a result,
 * written after the no-exception marker and read after readException.
 */
package com.cyrero.movebond.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of CoreService: other processes send band commands through it and register
 * an IServiceCallback for the results. Stub is the receiving side and Proxy the calling side.
 */
public interface IService extends IInterface {

    void registerCmdCallback(IServiceCallback callback) throws RemoteException;

    void unregisterCmdCallback(IServiceCallback callback) throws RemoteException;

    /**
     * @param cmd the CMDEnum ordinal
     */
    int sendCommand(int cmd, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IService {

        private static final String DESCRIPTOR = "com.cyrero.movebond.ble.IService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index and must match between Proxy
         * and onTransact.
         */
        static final int TRANSACTION_registerCmdCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCmdCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR for the same-process shortcut in asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the Stub itself; any other is wrapped in a Proxy.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a binder living in this process; a remote one is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IService) {
                return (IService) iin;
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
                case TRANSACTION_registerCmdCallback: {
                    // Refuses a parcel whose leading token is not this interface's descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder reaches registerCmdCallback as null.
                    this.registerCmdCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote callback asInterface builds a new Proxy on each call, so this
                    // object is not the one registered; only its asBinder() ties the two together.
                    this.unregisterCmdCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // createByteArray gives null when the caller wrote a null array, so
                    // sendCommand must accept null data.
                    byte[] _arg1 = data.createByteArray();
                    int _result = this.sendCommand(_arg0, _arg1);
                    reply.writeNoException();
                    // The result follows the no-exception marker; Proxy reads it only after
                    // readException has passed.
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCmdCallback(IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes out as a null binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCmdCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCmdCallback(IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCmdCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendCommand(int cmd, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    // data may be null; writeByteArray records that, and the Stub reads it back as
                    // null.
                    _data.writeByteArray(data);
                    mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    // If the service side threw, readException rethrows here and no result is
                    // read; finally still recycles both parcels.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
