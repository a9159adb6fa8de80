/*
 * Defines the Binder contract between clients and the BLE command service: register or unregister
 * an ICmdCallback, query the status, OTA and Bluetooth-issue flags, or reset a speed timer. On the
 * calling side, asInterface returns either the local Stub itself or a Proxy. The Proxy writes the
 * interface token and arguments into a Parcel, sends a numbered transaction and reads the reply.
 * On the service side, Stub.onTransact checks the token, decodes the arguments, calls the concrete
 * method and writes the result. When a transaction goes unhandled, the Proxy can fall back to a
 * process-wide implementation set once through setDefaultImpl, and Default supplies fixed answers.
 */
package com.cyrero.movebond.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBleCmdService extends IInterface {

    void registerCmdCallback(ICmdCallback callback) throws RemoteException;

    void unregisterCmdCallback(ICmdCallback callback) throws RemoteException;

    int getStatus() throws RemoteException;

    void resetCalcSpeedTime() throws RemoteException;

    boolean isOtaRuning() throws RemoteException;

    boolean hasBtIssues() throws RemoteException;

    /**
     * Base class for the service side. A subclass supplies the six methods and is returned from
     * onBind, and the constructor's attachInterface lets queryLocalInterface find it for
     * in-process callers.
     */
    abstract class Stub extends Binder implements IBleCmdService {

        /**
         * Every Proxy call writes this as the interface token, and enforceInterface in onTransact
         * checks it. A mismatch makes enforceInterface throw SecurityException, so both sides must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.cyrero.movebond.ble.IBleCmdService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and need not follow declaration order:
         * getStatus is 0 although it is declared third. Proxy and Stub must share this table, or a
         * call would run a different method on the service.
         */
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCmdCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCmdCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_resetCalcSpeedTime = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isOtaRuning = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_hasBtIssues = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder lives in this process, it returns the
         * Stub object itself so calls skip marshalling; otherwise it returns a new Proxy wrapping
         * the remote binder.
         */
        public static IBleCmdService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBleCmdService))) {
                return ((IBleCmdService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard query a client sends to ask a binder for its interface
                // name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ICmdCallback _arg0;
                    // Reads the callback binder written by the Proxy and wraps it as an
                    // ICmdCallback for the implementation.
                    _arg0 = ICmdCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.cyrero.movebond.ble.ICmdCallback _arg0;
                    _arg0 = com.cyrero.movebond.ble.ICmdCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetCalcSpeedTime: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetCalcSpeedTime();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isOtaRuning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isOtaRuning();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_hasBtIssues: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasBtIssues();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles system codes and
                    // returns false for the rest. The client's transact then reports failure.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side. Each method obtains two Parcels, writes the token and arguments, and calls
         * transact with flags 0, so the call blocks until the reply arrives. Both Parcels are
         * recycled in finally, also when a fallback returns early or an exception escapes.
         */
        private static class Proxy implements IBleCmdService {

            /**
             * Static fallback shared by every proxy of this interface in the process; it is set
             * only through Stub.setDefaultImpl.
             */
            public static IBleCmdService sDefaultImpl;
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
            public void registerCmdCallback(ICmdCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than being dereferenced.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(TRANSACTION_registerCmdCallback, _data, _reply, 0);
                    // A false result from transact means the service did not handle the code. Only
                    // then, and only if a default implementation was set, is the call redirected
                    // to it; otherwise readException below rethrows any exception the service
                    // wrote into its reply.
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        IBleCmdService.Stub.getDefaultImpl().registerCmdCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCmdCallback(ICmdCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(TRANSACTION_unregisterCmdCallback, _data, _reply, 0);
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        IBleCmdService.Stub.getDefaultImpl().unregisterCmdCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        return IBleCmdService.Stub.getDefaultImpl().getStatus();
                    }
                    _reply.readException();
                    // Reads the int the Stub's getStatus case wrote after writeNoException.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetCalcSpeedTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_resetCalcSpeedTime, _data, _reply, 0);
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        IBleCmdService.Stub.getDefaultImpl().resetCalcSpeedTime();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOtaRuning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isOtaRuning, _data, _reply, 0);
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        return IBleCmdService.Stub.getDefaultImpl().isOtaRuning();
                    }
                    _reply.readException();
                    int _result;
                    _result = _reply.readInt();
                    boolean _result_bool;
                    // Nonzero means true, matching the 1/0 encoding in onTransact.
                    _result_bool = (_result != 0);
                    return _result_bool;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasBtIssues() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_hasBtIssues, _data, _reply, 0);
                    if (!_status && IBleCmdService.Stub.getDefaultImpl() != null) {
                        return IBleCmdService.Stub.getDefaultImpl().hasBtIssues();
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
        }

        /**
         * Sets the fallback only once. It returns true when none was set and impl is non-null;
         * otherwise it returns false and replaces nothing. Example: setting A returns true, then
         * setting B returns false and A stays in use.
         */
        public static boolean setDefaultImpl(IBleCmdService impl) {
            if ((IBleCmdService.Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                IBleCmdService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBleCmdService getDefaultImpl() {
            return IBleCmdService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Returns 0 or false from every query and does nothing for the other calls. asBinder returns
     * null, so it has no binder to transact through.
     */
    class Default implements com.cyrero.movebond.ble.IBleCmdService {

        @Override
        public void registerCmdCallback(ICmdCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterCmdCallback(ICmdCallback callback) throws RemoteException {

        }

        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void resetCalcSpeedTime() throws RemoteException {

        }

        @Override
        public boolean isOtaRuning() throws RemoteException {
            return false;
        }

        @Override
        public boolean hasBtIssues() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
