/*
 * Defines the binder protocol for controlling the Vibe service across processes: callback
 * registration, the state, the active flag, the vid and context processing. The stub turns
 * incoming transactions into calls on the implementing class, and its proxy turns method calls
 * into transactions on a remote binder. Both sides must agree on the descriptor, the transaction
 * codes and the order in which each argument and result is written. asInterface chooses between
 * the local object and a proxy. Nullable parcelables travel as a presence int followed by the
 * object, and the callback travels as a binder that the receiving side wraps again.
 */
package com.cyletec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyletec.model.api.VibeState;

/**
 * Remote interface for binding {@link VibeService}s.
 */
public interface VibeServiceBinding extends IInterface {

    /**
     * Stub implementation
     */
    abstract class VibeServiceBindingStub extends Binder implements VibeServiceBinding {

        /**
         * A flag value of 0 makes each transact a normal two-way call that waits for the reply,
         * unlike FLAG_ONEWAY.
         */
        public static final int NO_FLAGS = 0;

        /**
         * Interface token: the proxy writes it first in every request, and enforceInterface checks
         * it on arrival. It is also the key used by attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.cyletec.service.IVibeServiceBinding";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method. If an offset changes
         * on one side only, calls are routed to the wrong method or to super.onTransact.
         */
        private static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        private static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;

        private static final int TRANSACTION_setActive = IBinder.FIRST_CALL_TRANSACTION + 3;

        private static final int TRANSACTION_getVid = IBinder.FIRST_CALL_TRANSACTION + 4;

        private static final int TRANSACTION_isContextProcessingEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;

        private static final int TRANSACTION_setContextProcessingEnabled = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
         * client and the service share a process.
         */
        public VibeServiceBindingStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process, in
         * which case calls skip marshalling. Otherwise it returns a proxy that sends transactions
         * to the binder.
         */
        public static VibeServiceBinding asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof VibeServiceBinding) {
                return (VibeServiceBinding)iin;
            }
            return new VibeServiceBindingProxy(obj);
        }

        /**
         * For each known code, the stub checks the token, reads the arguments in the order the
         * proxy wrote them, calls the implementation, and writes the no-exception marker before
         * any result.
         */
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_registerCallback: {
                        data.enforceInterface(DESCRIPTOR);
                        VibeServiceCallback stub = null;
                        // A null binder leads to registerCallback(null). A binder from this
                        // process is used directly, and a remote one is wrapped in a
                        // VibeServiceCallbackProxy.
                        final IBinder b = data.readStrongBinder();
                        if (b != null) {
                            final IInterface it = b.queryLocalInterface(VibeServiceCallback.VibeServiceCallbackStub.DESCRIPTOR);
                            if (it instanceof VibeServiceCallback) {
                                stub = (VibeServiceCallback)it;
                            } else {
                                stub = new VibeServiceCallback.VibeServiceCallbackStub.VibeServiceCallbackProxy(b);
                            }
                        }

                        registerCallback(stub);
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_unregisterCallback: {
                        data.enforceInterface(DESCRIPTOR);
                        unregisterCallback();
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_getState: {
                        data.enforceInterface(DESCRIPTOR);
                        VibeState state = getState();
                        reply.writeNoException();
                        // The presence int lets the proxy return null. Flag 1 is
                        // PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return value.
                        if (state != null) {
                            reply.writeInt(1);
                            state.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }

                    case TRANSACTION_setActive: {
                        data.enforceInterface(DESCRIPTOR);
                        // Booleans travel as ints, and any non-zero value counts as true.
                        boolean requestBleEnable = data.readInt() != 0;
                        setActive(requestBleEnable);
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_getVid: {
                        data.enforceInterface(DESCRIPTOR);
                        String resultString = getVid();
                        reply.writeNoException();
                        // writeString also carries null, so a missing vid reaches the caller as
                        // null.
                        reply.writeString(resultString);
                        return true;
                    }

                    case TRANSACTION_isContextProcessingEnabled: {
                        data.enforceInterface(DESCRIPTOR);
                        boolean enabled = isContextProcessingEnabled();
                        reply.writeNoException();
                        reply.writeInt(enabled ? 1 : 0);
                        return true;
                    }

                    case TRANSACTION_setContextProcessingEnabled: {
                        data.enforceInterface(DESCRIPTOR);
                        boolean enabled = data.readInt() != 0;
                        setContextProcessingEnabled(enabled);
                        reply.writeNoException();
                        return true;
                    }

                }
            } else {
                // Answers a client asking which interface this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half of the protocol. Each method obtains two parcels, writes the token and
         * the arguments, calls transact on the remote binder and reads the reply in the order the
         * stub wrote it.
         */
        private static class VibeServiceBindingProxy implements VibeServiceBinding {

            private IBinder mRemote;

            VibeServiceBindingProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void registerCallback(VibeServiceCallback callback) throws RemoteException {
                // Parcels come from a pool and are returned in finally, also when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent; null is allowed and arrives as null on
                    // the other side.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_registerCallback, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    // Rethrows an exception that the stub side wrote into the reply. Otherwise it
                    // consumes the no-exception marker so that any result can be read after it.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final VibeState getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getState, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                    // Mirrors the stub: a presence int of zero means a null state with nothing
                    // more to read.
                    return _reply.readInt() != 0 ? VibeState.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setActive(boolean requestBleEnable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false becomes 0, which matches the stub's non-zero test.
                    _data.writeInt(requestBleEnable ? 1 : 0);
                    boolean _status = mRemote.transact(TRANSACTION_setActive, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getVid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getVid, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isContextProcessingEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isContextProcessingEnabled, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                    // Decodes the int that the stub wrote as 1 or 0.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setContextProcessingEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    boolean _status = mRemote.transact(TRANSACTION_setContextProcessingEnabled, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Registers a callback for state updates.
     */
    void registerCallback(VibeServiceCallback callback) throws RemoteException;

    /**
     * Unregisters the state callback.
     */
    void unregisterCallback() throws RemoteException;

    /**
     * Returns the current state of the Vibe Sdk.
     * This might return null.
     */
    VibeState getState() throws RemoteException;

    /**
     * Set ACTIVE status.
     */
    void setActive(boolean active) throws RemoteException;

    /**
     * Returns the currently assigned Vibe Id (vid).
     */
    String getVid() throws RemoteException;

    /**
     * Returns if context processing is enabled or not.
     */
    boolean isContextProcessingEnabled() throws RemoteException;

    /**
     * Enables or disables Vibe's context processing.
     */
    void setContextProcessingEnabled(boolean enabled)  throws RemoteException;

    /**
     * No-op implementation: setters ignore their arguments, getters return null or false, and
     * asBinder returns null, so there is no binder to pass across processes.
     */
    class VibeServiceBindingDefaultImpl implements VibeServiceBinding {

        @Override
        public final void registerCallback(VibeServiceCallback callback) {
        }

        @Override
        public final void unregisterCallback() {
        }

        @Override
        public final VibeState getState() {
            return null;
        }

        @Override
        public final void setActive(boolean active) {
        }

        @Override
        public final String getVid() {
            return null;
        }

        @Override
        public final boolean isContextProcessingEnabled() {
            return false;
        }

        @Override
        public final void setContextProcessingEnabled(boolean enabled) {
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
