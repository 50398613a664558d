/*
 * Defines a Binder callback that reports a client command code with an int array of accompanying
 * data. Stub serves the receiving side and Proxy the sending side. The Proxy writes the descriptor
 * token, then the command, then the array. Stub.onTransact checks the token, reads the two
 * arguments back in that order and calls onClientStatusChanged on the implementation.
 */
package com.prilevik.pvrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端状态变化回调监听器
 *
 * 第一个参数：客户端指令
 * 第二个参数：客户端携带的数据
 */
public interface IClientStatusCallback extends IInterface {
    void onClientStatusChanged(int command, int[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements IClientStatusCallback {
        private static final String DESCRIPTOR = "com.prilevik.pvrservice.IClientStatusCallback";
        static final int TRANSACTION_onClientStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the same-process implementation when
         * queryLocalInterface finds this descriptor. Otherwise it returns a Proxy that sends each
         * call as a transaction.
         */
        public static IClientStatusCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IClientStatusCallback))) {
                return ((IClientStatusCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onClientStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them, command first.
                    // createIntArray reads the length prefix and allocates a new array, and an
                    // array sent as null arrives as null.
                    this.onClientStatusChanged(data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the interface query and the callback go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IClientStatusCallback {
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

            @Override
            public void onClientStatusChanged(int command, int[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    // writeIntArray writes the length first, or -1 for a null array. That prefix
                    // is how createIntArray on the receiving side knows how many elements to read.
                    _data.writeIntArray(data);

                    // Flags 0 make this a two-way call that blocks until the callee returns.
                    // readException then rethrows any exception the callee reported, and the
                    // finally block recycles both parcels either way.
                    mRemote.transact(Stub.TRANSACTION_onClientStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
