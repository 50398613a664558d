/*
 * Defines a Binder callback that delivers a single long timestamp for a display interrupt. Stub
 * receives the value and Proxy sends it. Proxy writes the descriptor token and the long, and
 * Stub.onTransact checks the token, reads the long and passes it to onDisplayInterrupt. Both sides
 * must use the same descriptor and transaction code.
 */
package com.prilevik.pvrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 屏幕中断监听器
 *
 */
public interface IDisplayInterruptCallback extends IInterface {
    /**
     * 显示屏中断
     *
     * @param timeNanos 中断触发的系统时间
     * @throws RemoteException
     */
    void onDisplayInterrupt(long timeNanos) throws RemoteException;

    public static abstract class Stub extends Binder implements IDisplayInterruptCallback {
        private static final String DESCRIPTOR = "com.prilevik.pvrservice.IDisplayInterruptCallback";
        static final int TRANSACTION_onDisplayInterrupt = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when the binder lives in
         * this process, so no parceling happens. Otherwise it wraps the binder in a Proxy.
         */
        public static IDisplayInterruptCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDisplayInterruptCallback))) {
                return ((IDisplayInterruptCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION replies with the descriptor so a caller can check what it is bound
         * to. Unknown codes fall through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDisplayInterrupt: {
                    data.enforceInterface(DESCRIPTOR);
                    // enforceInterface above throws SecurityException on a wrong token before this
                    // read. The long is read with readLong to match the Proxy's writeLong, keeping
                    // the full 64-bit value.
                    this.onDisplayInterrupt(data.readLong());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDisplayInterruptCallback {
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
            public void onDisplayInterrupt(long timeNanos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeNanos);
                    // Flags 0 make the sender block until onDisplayInterrupt returns on the other
                    // side. readException rethrows any exception reported there, and the finally
                    // block recycles both parcels even on failure.
                    mRemote.transact(Stub.TRANSACTION_onDisplayInterrupt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
