/*
 * Defines the binder protocol for handing named work to a worker service. enqueueWork sends a work
 * id, optional Bundle arguments and a callback that receives the outcome, and cancelWork sends
 * only the id. The stub decodes each transaction and calls the implementation, and the proxy
 * encodes calls for a remote binder. Both sides must write and read the same descriptor, codes and
 * field order.
 */
package com.cyletec.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface for binding {@link VibeService}s.
 */
public interface VibeWorkerBinding extends IInterface {

    /**
     * Stub implementation
     */
    abstract class VibeWorkerBindingStub extends Binder implements VibeWorkerBinding {

        public static final int NO_FLAGS = 0;

        /**
         * The token that the proxy writes first in every request and that enforceInterface checks,
         * also used as the key for attachInterface.
         */
        private static final String DESCRIPTOR = "com.cyletec.service.IVibeWorkerBinding";

        /**
         * The codes start at FIRST_CALL_TRANSACTION, and cancelWork is one above; they must match
         * on both sides.
         */
        private static final int TRANSACTION_enqueueWork = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_cancelWork = IBinder.FIRST_CALL_TRANSACTION + 1;

        public VibeWorkerBindingStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // INTERFACE_TRANSACTION is answered before any token check, while the work codes check
            // the token first.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_enqueueWork: {
                    data.enforceInterface(DESCRIPTOR);
                    // The wire order is the id, then a presence int with the Bundle, then the
                    // callback binder, which differs from the parameter order. The proxy writes in
                    // exactly this order.
                    String workId = data.readString();
                    Bundle args = null;
                    if (data.readInt() != 0) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    }
                    IBinder b = data.readStrongBinder();
                    VibeWorkerCallback stub = null;
                    // A null binder means there is no callback. A local one is used directly and a
                    // remote one is wrapped in a VibeWorkerCallbackProxy.
                    if (b != null) {
                        IInterface it = b.queryLocalInterface(VibeWorkerCallback.VibeWorkerCallbackStub.DESCRIPTOR);
                        if (it instanceof VibeWorkerCallback) {
                            stub = (VibeWorkerCallback)it;
                        } else {
                            stub = new VibeWorkerCallback.VibeWorkerCallbackStub.VibeWorkerCallbackProxy(b);
                        }
                    }
                    enqueueWork(workId, stub, args);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelWork: {
                    data.enforceInterface(DESCRIPTOR);
                    // The id can be null, because readString returns null for a null string that
                    // was written.
                    String workId = data.readString();
                    cancelWork(workId);
                    reply.writeNoException();
                    return true;
                }

            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Package-visible client half, in which each call blocks on transact until the stub
         * replies.
         */
        static class VibeWorkerBindingProxy implements VibeWorkerBinding {

            private IBinder mRemote;

            VibeWorkerBindingProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void enqueueWork(String workId, VibeWorkerCallback callback, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(workId);
                    // Null args become a presence int of zero, and the stub passes null on.
                    if (args != null) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sent last, after the Bundle, to match the stub's reading order.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_enqueueWork, _data, _reply, NO_FLAGS);
                    if (!_status) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void cancelWork(String workId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(workId);
                    boolean _status = mRemote.transact(TRANSACTION_cancelWork, _data, _reply, NO_FLAGS);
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
     * Enqueues a work with the given work id.
     *
     * @param workId the work id to enqueue.
     * @param args optional args that may be specified.
     * @param callback to send the work status to.
     */
    void enqueueWork(String workId, VibeWorkerCallback callback, Bundle args) throws RemoteException;

    /**
     * Cancels a work with the given work id.
     */
    void cancelWork(String workId) throws RemoteException;

    /**
     * No-op implementation that ignores both calls and returns no binder.
     */
    class VibeWorkerBindingDefaultImpl implements  VibeWorkerBinding {

        @Override
        public final void enqueueWork(String workId, VibeWorkerCallback callback, Bundle args) {

        }

        @Override
        public final void cancelWork(String workId) {

        }

        @Override
        public final IBinder asBinder() {
            return null;
        }

    }
}
