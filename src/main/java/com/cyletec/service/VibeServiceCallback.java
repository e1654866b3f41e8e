/*
 * Defines the binder protocol for the reverse direction, in which the service reports the Vibe
 * state to a registered client through two calls that each carry an optional state. The stub
 * decodes transactions into onStateChanged or onStateUpdated, and the proxy encodes those calls
 * for a remote binder. VibeServiceBinding's stub uses this descriptor and this proxy to unwrap or
 * wrap the callback it receives. Both calls use the same encoding, a presence int followed by the
 * state.
 */
package com.cyletec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyletec.model.api.VibeState;

/**
 * Remote interface for out-of-process callback.
 */
public interface VibeServiceCallback extends IInterface {

    /**
     * Stub implementation
     */
    abstract class VibeServiceCallbackStub extends Binder implements VibeServiceCallback {

        public static final int NO_FLAGS = 0;

        /**
         * Package-visible so that VibeServiceBinding's stub can look up a local callback by it,
         * and written as the token of every request.
         */
        static final String DESCRIPTOR = "com.cyletec.service.IVibeServiceCallback";

        /**
         * Codes must match on the client and the service side; the second call is offset by one.
         */
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onStateUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;

        public VibeServiceCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Follows the same dispatch pattern as the service stub: an interface query is answered
         * with the descriptor, and known codes go through the token check, the optional state
         * decode, the call and the no-exception reply. Unknown codes go to Binder.
         */
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onStateChanged: {
                        data.enforceInterface(DESCRIPTOR);
                        VibeState state = null;
                        // A presence int of zero delivers null to the implementation.
                        if (data.readInt() != 0) {
                            state = VibeState.CREATOR.createFromParcel(data);
                        }
                        onStateChanged(state);
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_onStateUpdated: {
                        data.enforceInterface(DESCRIPTOR);
                        VibeState state = null;
                        if (data.readInt() != 0) {
                            state = VibeState.CREATOR.createFromParcel(data);
                        }
                        onStateUpdated(state);
                        reply.writeNoException();
                        return true;
                    }

                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Package-visible so that the service stub can wrap a remote callback binder in it.
         */
        static class VibeServiceCallbackProxy implements VibeServiceCallback {

            private IBinder mRemote;

            VibeServiceCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onStateChanged(VibeState state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (state != null) {
                        _data.writeInt(1);
                        // Flag 0 is used here, because the state is sent as an argument rather
                        // than a return value.
                        state.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Two-way call, so the service side blocks until the client's handler has
                    // returned.
                    boolean _status = mRemote.transact(TRANSACTION_onStateChanged, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onStateUpdated(VibeState state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (state != null) {
                        _data.writeInt(1);
                        state.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onStateUpdated, _data, _reply, NO_FLAGS);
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
     * Called when the state of the Vibe Sdk changes.
     */
    void onStateChanged(VibeState state) throws RemoteException;

    /**
     * Called when the state of the Vibe Sdk is updated.
     */
    void onStateUpdated(VibeState state) throws RemoteException;

    /**
     * No-op implementation that ignores both updates and has no binder.
     */
    class VibeServiceCallbackDefaultImpl implements VibeServiceCallback {

        @Override
        public final void onStateChanged(VibeState state) {
        }

        @Override
        public final void onStateUpdated(VibeState state) {
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
