/*
 * Defines the binder protocol that a worker service uses to report a work outcome back to the
 * client that enqueued the work. The stub decodes its single call into onWorkResult and the proxy
 * encodes it. VibeWorkerBinding's stub uses the descriptor and the proxy here to unwrap or wrap
 * the callback it receives.
 */
package com.cyletec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyletec.internal.work.WorkOutcome;

/**
 * Remote interface for out-of-process callback.
 */
public interface VibeWorkerCallback extends IInterface {

    /**
     * Stub implementation
     */
    abstract class VibeWorkerCallbackStub extends Binder implements VibeWorkerCallback {

        public static final int NO_FLAGS = 0;

        /**
         * Package-visible so that VibeWorkerBinding's stub can look up a local callback by it.
         */
        static final String DESCRIPTOR = "com.cyletec.service.IVibeWorkerCallback";

        static final int TRANSACTION_onWorkResult = IBinder.FIRST_CALL_TRANSACTION;

        public VibeWorkerCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // INTERFACE_TRANSACTION returns the descriptor, and the outcome call checks the token
            // before decoding.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onWorkResult: {
                    data.enforceInterface(DESCRIPTOR);
                    WorkOutcome outcome = null;
                    // A presence int of zero delivers a null outcome to the implementation.
                    if (data.readInt() != 0) {
                        outcome = WorkOutcome.CREATOR.createFromParcel(data);
                    }
                    onWorkResult(outcome);
                    reply.writeNoException();
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        static class VibeWorkerCallbackProxy implements VibeWorkerCallback {

            private IBinder mRemote;

            VibeWorkerCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onWorkResult(WorkOutcome outcome) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence int first, then the outcome with flag 0, which is the order the
                    // stub reads.
                    if (outcome != null) {
                        _data.writeInt(1);
                        outcome.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Two-way call, so the worker side waits until the client's handler has
                    // returned.
                    boolean _status = mRemote.transact(TRANSACTION_onWorkResult, _data, _reply, NO_FLAGS);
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
     * Called when work was executed and an outcome is available.
     */
    void onWorkResult(WorkOutcome outcome) throws RemoteException;

    /**
     * No-op implementation that ignores outcomes and returns no binder.
     */
    class VibeWorkerCallbackDefaultImpl implements VibeWorkerCallback {

        @Override
        public final void onWorkResult(WorkOutcome outcome) {
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
