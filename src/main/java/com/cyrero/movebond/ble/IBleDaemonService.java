/*
 * Defines the Binder contract for reading and setting the daemon's boolean status. asInterface
 * picks the local Stub or a Proxy, and the Proxy marshals each call into a Parcel under a numbered
 * transaction. Stub.onTransact checks the interface token and dispatches to the concrete getStatus
 * or setStatus. A default implementation, set once, takes calls whose transaction goes unhandled,
 * and Default answers false.
 */
package com.cyrero.movebond.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBleDaemonService extends IInterface {

    boolean getStatus() throws RemoteException;

    void setStatus(boolean status) throws RemoteException;

    /**
     * Service-side base class. DaemonService subclasses it anonymously and returns it from onBind,
     * and attachInterface lets in-process callers reach that object directly.
     */
    abstract class Stub extends Binder implements IBleDaemonService {

        /**
         * Both sides must use the same string: the Proxy writes it as the token, and
         * enforceInterface rejects any other value with SecurityException.
         */
        private static final String DESCRIPTOR = "com.cyrero.movebond.ble.IBleDaemonService";

        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object in the same process is returned as is, so calls skip
         * Parcels; anything else is wrapped in a Proxy.
         */
        public static IBleDaemonService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBleDaemonService))) {
                return ((IBleDaemonService) iin);
            }
            return new IBleDaemonService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The flag arrives as an int and any nonzero value becomes true, so the
                    // Proxy's 1 means true and 0 means false.
                    _arg0 = (0 != data.readInt());
                    this.setStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder.onTransact, which returns false for codes it does
                    // not know. The Proxy then sees a failed transact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBleDaemonService {

            public static IBleDaemonService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call. If transact returns false and a default
                    // implementation is set, the call goes there, and the finally block still
                    // recycles both Parcels.
                    boolean _status = mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && IBleDaemonService.Stub.getDefaultImpl() != null) {
                        return IBleDaemonService.Stub.getDefaultImpl().getStatus();
                    }
                    _reply.readException();
                    int _result;
                    _result = _reply.readInt();
                    boolean _result_bool;
                    _result_bool = (_result != 0);
                    return _result_bool;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStatus(boolean status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the flag as 1 or 0 for the Stub's setStatus case to decode.
                    _data.writeInt(((status) ? 1 : 0));
                    boolean _status = mRemote.transact(TRANSACTION_setStatus, _data, _reply, 0);
                    if (!_status && IBleDaemonService.Stub.getDefaultImpl() != null) {
                        IBleDaemonService.Stub.getDefaultImpl().setStatus(status);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Accepts the first non-null implementation and returns true. Later calls, or a null impl,
         * return false and keep the existing one.
         */
        public static boolean setDefaultImpl(IBleDaemonService impl) {
            if ((IBleDaemonService.Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                IBleDaemonService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBleDaemonService getDefaultImpl() {
            return IBleDaemonService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Returns false from getStatus, ignores setStatus and has no binder.
     */
    class Default implements IBleDaemonService {

        @Override
        public boolean getStatus() throws RemoteException {
            return false;
        }

        @Override
        public void setStatus(boolean status) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
