/*
 * Defines a Binder interface with a single argument-free call, plus the Stub and Proxy that carry
 * it between processes. A receiver extends Stub and implements onNewClientArrived. A sender
 * converts an IBinder with asInterface and calls the method; the Proxy packs the call into a
 * transaction that Stub.onTransact unpacks on the other side. The two sides agree through the
 * shared descriptor string and transaction code.
 */
package com.prilevik.pvrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端监听器接口类
 *
 */
public interface IClientListener extends IInterface {
    /**
     * 新客户端到来
     *
     */
    void onNewClientArrived() throws RemoteException;

    public static abstract class Stub extends Binder implements IClientListener {
        private static final String DESCRIPTOR = "com.prilevik.pvrservice.IClientListener";
        static final int TRANSACTION_onNewClientArrived = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If queryLocalInterface finds this descriptor in the same
         * process, it returns that local object so calls stay direct. Otherwise it wraps the
         * binder in a new Proxy that forwards calls over Binder.
         */
        public static IClientListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IClientListener) {
                return (IClientListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION answers with the descriptor. For the call itself, enforceInterface
         * throws SecurityException when the data was not written with this descriptor's token.
         * writeNoException tells the caller's readException that the call finished normally. Any
         * other code falls to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNewClientArrived: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNewClientArrived();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IClientListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            /**
             * Sends a synchronous transaction with flags 0, so the caller waits until the remote
             * method returns. readException rethrows any exception the callee recorded. The
             * finally block returns both parcels to the pool even when the call fails.
             */
            @Override
            public void onNewClientArrived() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onNewClientArrived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
