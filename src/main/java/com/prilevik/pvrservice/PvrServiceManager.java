/*
 * Binds to a separate service component and keeps one process-wide instance plus a static binder
 * proxy, then forwards each public call through that proxy. getInstance builds the instance, whose
 * constructor starts and binds the service; onServiceConnected later stores the proxy, links death
 * notification, registers a listener and signals readiness, either with a handler message or with
 * notifyAll on the class monitor that getInstance waits on. Each forwarding method checks the bind
 * flag and then the proxy, so failures come back as negative codes or null instead of exceptions.
 * Tracking data is read by default from native shared memory, refreshing the descriptor from the
 * service once on a miss. binderDied, onServiceDisconnected, rebindService and onDestroy clear the
 * static proxy and instance, so the next getInstance builds a fresh instance and binds again.
 */
package com.prilevik.pvrservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

/**
 * The instance is its own death recipient: onServiceConnected links it to the service binder so
 * binderDied runs when the service process dies.
 */
public class PvrServiceManager implements IBinder.DeathRecipient {
    private static final String TAG = "PvrServiceManager";
    /**
     * Singleton returned by getInstance. It is set to null by binderDied, onServiceDisconnected,
     * rebindService and onDestroy, and any of these makes the next getInstance build a new
     * instance.
     */
    private static PvrServiceManager mPvrServiceManager = null;
    /**
     * Static, so it survives instance replacement; it is set only in onServiceConnected and stays
     * null from construction until that callback runs on the main thread.
     */
    private static IPvrServiceInterface mIPvrServiceInterface = null;
    /**
     * Replaced on every getInstance call, even when the instance already exists. Null selects the
     * blocking wait in getInstance and the notifyAll in onServiceConnected instead of messages.
     */
    private static Handler mHandler;
    /**
     * Set only when bindService returned true; unbindService relies on that to know whether there
     * is anything to unbind.
     */
    private Context mContext;
    /**
     * Chosen first in getTrackingDataExt, so with this default the socket and binder paths for
     * tracking data are not reached.
     */
    private boolean mUseShareMemTracker = true;
    /**
     * Result of bindService in the constructor. Every forwarding method checks it before the
     * proxy, and when it is false most int methods return -4 and object methods return null.
     */
    private boolean mRemoteServiceExist = false;

    /**
     * When true, the native socket is connected in onServiceConnected and closed in onDestroy. It
     * serves tracking data only while mUseShareMemTracker is false.
     */
    private boolean mUseNativeSocket = false;

    static {
        // Runs once when the class is initialized. Every native method below depends on this
        // library, and a failed load makes class initialization fail with an UnsatisfiedLinkError.
        System.loadLibrary("native");
    }

    /**
     * Registered with the service in onServiceConnected and unregistered in onDestroy; calls from
     * the service arrive on a binder thread and are only logged.
     */
    private IClientListener mIClientListener = new IClientListener.Stub() {
        @Override
        public void onNewClientArrived() {
            Log.e(TAG, "A new client Client is Arrived: ");
        }
    };

    @Override
    public void binderDied() {
        Log.v(TAG, "PvrServiceManager binder died.");
        if (mIPvrServiceInterface == null) {
            return;
        }
        mIPvrServiceInterface.asBinder().unlinkToDeath(mPvrServiceManager, 0);
        mIPvrServiceInterface = null;
        mPvrServiceManager = null;
    }

    /**
     * Synchronized on the class, which is also the monitor used by wait below and by notifyAll in
     * onServiceConnected. The context is used only when a new instance is built; later calls
     * ignore it.
     */
    public static synchronized PvrServiceManager getInstance(Context context, Handler handler) {
        // Assigned before construction because the constructor reads mHandler to decide whether to
        // post the bound message.
        mHandler = handler;
        if (mPvrServiceManager == null) {
            mPvrServiceManager = new PvrServiceManager(context);

        } else {
            Log.v(TAG, "mPvrServiceManager is NOT null");
        }

        // Without a handler, block until onServiceConnected notifies the class monitor. That is
        // not done when binding failed, since no connection will come, nor on the main thread,
        // which is where onServiceConnected runs; there the proxy is set later.
        if (mHandler == null && mPvrServiceManager.mRemoteServiceExist
                && Looper.myLooper() != Looper.getMainLooper()) {
            // This blocks until the proxy is set, even when the instance already existed but its
            // proxy was cleared by binderDied or onServiceDisconnected.
            while (PvrServiceManager.mIPvrServiceInterface == null) {
                Log.v(TAG, "Waiting for service to bind...");
                try {
                    // wait releases the class monitor, which lets onServiceConnected enter its
                    // synchronized block and notify. The loop rechecks the proxy after every
                    // wakeup, so spurious wakeups do not end it.
                    PvrServiceManager.class.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on waiting, so interrupting the
                    // thread does not end the wait.
                    Log.e(TAG, "InterruptedException when waiting for service to bind.", e);
                }
            }
        }

        // With a handler, or on the main thread, this can return an instance whose proxy is still
        // null; calls made before MESSAGE_REMOTE_SERVICE_BOUND then get the "not initialized"
        // codes.
        return mPvrServiceManager;
    }

    private PvrServiceManager() {}

    private native void nativeConnectSocket();

    private native void nativeCloseSocket();

    /**
     * Builds the instance around one bind attempt. The outcome is stored in mRemoteServiceExist
     * and fixes which branch every later call takes for the life of this instance.
     */
    private PvrServiceManager(Context context) {
        Log.v(TAG, "PvrServiceManager constructor...");
        if (!start_bind_Service(context)) {
            mRemoteServiceExist = false;
            // From here on every forwarding call on this instance takes its "not exist" branch
            // without touching the proxy.
            Log.v(TAG, "RemoteService is not exist");
        } else {
            mRemoteServiceExist = true;
            if (mHandler != null) {
                // MESSAGE_REMOTE_SERVICE_BOUND is posted after 20 ms and posted again from
                // onServiceConnected, so the handler can get it twice. The delayed one can arrive
                // before the proxy is set, so the handler must not assume the proxy is there.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(Constants.MESSAGE_REMOTE_SERVICE_BOUND), 20);
            }
            mContext = context;
        }
    }

    /**
     * Starts the service by explicit component name and then binds to it. The start result is
     * ignored; only the bind result is returned.
     */
    private boolean start_bind_Service(Context context) {
        Log.v(TAG, "PvrServiceManager bindservice");
        Intent i = new Intent();
        i.setClassName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, startForegroundService is the platform call for starting a service
            // that may not be running in the foreground; the service then has to call
            // startForeground itself.
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
        // BIND_AUTO_CREATE creates the service if needed. True means only that the request was
        // accepted; the proxy arrives later through onServiceConnected on the main thread.
        boolean bindRet = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.v(TAG, "bindService intent result:" + bindRet);
        return bindRet;
    }

    /**
     * Tears down in order: unregister the listener while the binder is still alive, unbind, then
     * clear the statics so the next getInstance builds a fresh instance. The isBinderAlive check
     * skips the remote call when the service has already died.
     */
    public void onDestroy() {
        if (mIPvrServiceInterface != null && mIPvrServiceInterface.asBinder().isBinderAlive()) {
            try {
                Log.i(TAG, "unregister listener:mIClientListener");
                // A RemoteException here is only printed; unbinding and clearing still go ahead.
                mIPvrServiceInterface.unregisterListener(mIClientListener);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService();
        mPvrServiceManager = null;
        mIPvrServiceInterface = null;
        if (mUseNativeSocket) {
            // Closed only when the socket path is enabled, which is the same condition under which
            // onServiceConnected opened it.
            nativeCloseSocket();
        }
    }

    private void unbindService() {
        Log.v(TAG, "PvrServiceManager unbindService");
        // mContext is null when bindService failed, and then there is nothing to unbind.
        if (mContext != null) {
            mContext.unbindService(serviceConnection);
        }
    }

    /**
     * Drops the proxy and singleton only if a proxy was set, then binds again with the given
     * context and this instance's serviceConnection. mContext is not updated here, so
     * unbindService keeps using the constructor's context.
     */
    private void rebindService(Context context) {
        if (mIPvrServiceInterface != null) {
            mIPvrServiceInterface = null;
            mPvrServiceManager = null;
        }
        start_bind_Service(context);
    }

    /**
     * One connection object for both bindService and unbindService; the platform matches an unbind
     * to its bind by this object, so it must not be replaced after binding.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "PvrServiceManager onServiceDisconnected.");
            if (mIPvrServiceInterface != null) {
                mIPvrServiceInterface = null;
                mPvrServiceManager = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "PvrServiceManager onServiceConnected");
            
            // For a binder from another process asInterface wraps it in a proxy; for one in the
            // same process it returns the local object. The assignment comes before the notify
            // below so waiters see a non-null proxy.
            mIPvrServiceInterface = IPvrServiceInterface.Stub.asInterface(service);
            Log.v(TAG, "Service bind succeed!"); 
            
            try {
                
                // Links this instance so binderDied is called when the service process dies. If
                // the binder is already dead this throws, and the exception is rethrown unchecked
                // out of the callback, so nothing after it runs.
                service.linkToDeath(PvrServiceManager.this, 0);
                Log.v(TAG, "PvrServiceManager registerListener");
                mIPvrServiceInterface.registerListener(mIClientListener);
            } catch (RemoteException e) {
                throw new RuntimeException(e);

            }
            
            // Wakes whoever is waiting for the binding. A handler gets
            // MESSAGE_REMOTE_SERVICE_BOUND; otherwise the notify releases threads blocked in
            // getInstance. The notify must hold the class monitor, because that is where they wait.
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MESSAGE_REMOTE_SERVICE_BOUND));
            } else {
                synchronized (PvrServiceManager.class) {
                    PvrServiceManager.class.notifyAll();
                }
            }
            if (mUseNativeSocket) {
                // Connected only after the proxy is set and the waiters are released.
                nativeConnectSocket();
            }
        }
    };

    /**
     * Guards mClientStatusCallback between setClientStatusCallback and dispatchClientStatus, which
     * may run on different threads.
     */
    private Object mClientStatusCallbackLock = new Object();
    private ClientStatusCallback mClientStatusCallback;

    /**
     * Wraps a local callback as a binder stub so the service can call it. Calls arrive on a binder
     * thread and go straight to the wrapped callback, without the outer lock or the outer field.
     */
    private class ClientStatusCallbackBinder extends IClientStatusCallback.Stub {

        private ClientStatusCallback mClientStatusCallback;

        public ClientStatusCallbackBinder(ClientStatusCallback callback) {
            mClientStatusCallback = callback;
        }

        @Override
        public void onClientStatusChanged(int status, int[] reserved) {
            mClientStatusCallback.onClientStatusChanged(status, reserved);
        }

    }

    /**
     * Stores the callback locally first, so dispatchClientStatus uses it even when the remote
     * registration fails. Returns the service's result, or -1 when binding failed, -2 without a
     * proxy and -3 on a remote error.
     */
    public int setClientStatusCallback(ClientStatusCallback clientStatusCallback) {
        synchronized (mClientStatusCallbackLock) {
            mClientStatusCallback = clientStatusCallback;
        }
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "PvrService does not initialize properly!");
                return -2;
            }

            try {
                // Each call creates a new wrapper; the service receives a different binder every
                // time, even for the same callback.
                return mIPvrServiceInterface.setClientStatusCallback(new ClientStatusCallbackBinder(clientStatusCallback));
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
                return -3;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -1;
        }
    }

    /**
     * Copies the reference under the lock and calls it outside, so a slow callback does not block
     * setClientStatusCallback on another thread. With no callback set the status is dropped.
     */
    public void dispatchClientStatus(int status, int[] reserved) {
        ClientStatusCallback callback = null;

        synchronized (mClientStatusCallbackLock) {
            callback = mClientStatusCallback;
        }

        if (callback != null) {
            callback.onClientStatusChanged(status, reserved);
        }
    }

    /**
     * Binder stub for display interrupts; each timestamp the service sends is passed unchanged to
     * the wrapped callback on a binder thread.
     */
    private class DisplayInterruptBinder extends IDisplayInterruptCallback.Stub {
        private DisplayInterruptCallback mDisplayInterruptCallback;

        public DisplayInterruptBinder(DisplayInterruptCallback disPlayInterruptCallback) {
            mDisplayInterruptCallback = disPlayInterruptCallback;
        }

        @Override
        public void onDisplayInterrupt(long timestamp) {
            mDisplayInterruptCallback.onDisplayInterrupt(timestamp);
        }
    }

    private final Object mDisplayInterruptCallbackLock = new Object();
    private DisplayInterruptCallback mDisplayInterruptCallback;

    /**
     * Same pattern as setClientStatusCallback: local store first, then remote registration, with
     * -1, -2 and -3 for no binding, no proxy and a remote error.
     */
    public int setDisplayInterruptCallback(DisplayInterruptCallback disPlayInterruptCallback) {
        synchronized (mDisplayInterruptCallbackLock) {
            mDisplayInterruptCallback = disPlayInterruptCallback;
        }

        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "PvrService does not initialize properly!");
                return -2;
            }

            try {
                return mIPvrServiceInterface.setDisplayInterruptCallback(new DisplayInterruptBinder(disPlayInterruptCallback));
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
                return -3;
            }

        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -1;
        }

    }

    /**
     * Reads the callback under its lock, then invokes it without the lock held; a null callback
     * drops the timestamp.
     */
    public void dispatchDisplayInterrupt(long timestamp) {
        DisplayInterruptCallback callback = null;

        synchronized (mDisplayInterruptCallbackLock) {
            callback = mDisplayInterruptCallback;
        }

        if (callback != null) {
            callback.onDisplayInterrupt(timestamp);
        }
    }

    /**
     * Returns null for all three failures (no binding, no proxy, remote error), so callers cannot
     * tell them apart from the result.
     */
    public DeviceInfo getDeviceInfo() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getDeviceInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getDeviceInfo!", e);
                    return null;
                }

            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }
    }

    private native DeviceInfo nativeGetDeviceInfoFromNativeService();

    /**
     * Same null-on-any-failure contract as getDeviceInfo.
     */
    public DisplayInfo getDisplayInfo() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getDisplayInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getDisplayInfo!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }
    }

    private native DisplayInfo nativeGetDisplayInfoFromNativeService();

    /**
     * Returns the service's lens data, or null when the service is unbound, the proxy is missing
     * or the call fails.
     */
    public LensParameters getLensInfo() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getLensInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getLensInfo!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }
    }

    private native LensParameters nativeGetLensInfoFromNativeService();

    /**
     * Int methods like this one return -4 when binding failed and -1 when the proxy is missing or
     * the call throws. A -1 from the service itself looks the same as a local failure.
     */
    public int getVRMode() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getVRMode!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeGetVRModeFromNativeService();

    /**
     * Picks one path per call from the flags, in order: shared memory, native socket, then binder.
     * The shared memory and socket paths do not check the proxy before their first read.
     */
    public TrackingData getTrackingDataExt(long predictionTimeNs) {

        if (mRemoteServiceExist) {

            if (mUseShareMemTracker) {
                TrackingData trackingData = nativeGetTrackingData(predictionTimeNs);
                // A null result from shared memory triggers one retry. The descriptor is fetched
                // from the service again, handed to native code, which maps it, then closed, and
                // the read is repeated. The second result is returned even if it is null; without
                // a descriptor (no proxy yet, or a remote error) the first null is returned.
                if (trackingData == null) {
                    ParcelFileDescriptor fd = getShareMemoryFd();
                    if (fd != null) {
                        // Only the integer descriptor is passed to native code; the
                        // ParcelFileDescriptor object stays here and is closed right after.
                        setShareMemoryFd(fd.getFd());
                        try {
                            // A memory mapping made from a descriptor stays valid after the
                            // descriptor is closed, so closing here does not undo the native
                            // setup.
                            fd.close();
                        } catch (IOException e) {
                            Log.e(TAG, "IOException when closing the shared memory fd!", e);
                        }
                        trackingData = nativeGetTrackingData(predictionTimeNs);
                    }
                }
                return trackingData;
            } else if (mUseNativeSocket) {
                Log.v(TAG, "GetTrackingDataExt from native socket");
                // Reads through the native socket opened in onServiceConnected; no proxy is needed
                // on this path.
                return nativeGetTrackingDataBySocket(predictionTimeNs);
            } else {
                if (mIPvrServiceInterface != null) {
                    try {
                        Log.v(TAG, "getTrackingDataExt from binder service");
                        // Slowest path: one binder transaction per read, with a null result on any
                        // failure.
                        return mIPvrServiceInterface.getTrackingDataExt(predictionTimeNs);

                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException when getTrackingDataExt!", e);
                        return null;
                    }
                } else {
                    Log.e(TAG, "Get PvrService local proxy failed!");
                    return null;
                }
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }
    }

    private native TrackingData nativeGetTrackingDataBySocket(long predictionTimeNs);

    private native TrackingData nativeGetTrackingDataFromNativeService(long predictionTimeNs);

    /**
     * The feature name is passed through as given; the result is the service's, or -4 without a
     * binding and -1 for a missing proxy or a remote error.
     */
    public int hasFeature(String name) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hasFeature(name);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hasFeature!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }
    }

    private native int nativeHasFeatureFromNativeService(String name);

    /**
     * No local state changes here; the mode is owned by the service, and getVRMode asks it again.
     */
    public int startVRMode() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.startVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when startVRMode!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeStartVRModeFromNativeService();

    /**
     * Same return codes as startVRMode.
     */
    public int stopVRMode() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.stopVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when stopVRMode!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeStopVRModeFromNativeService();

    /**
     * tid, prio and policy go to the service unchanged, so their meaning and their valid ranges
     * are set by the service.
     */
    public int setThreadPriority(int tid, int prio, int policy) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setThreadPriority(tid, prio, policy);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setThreadPriority!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeSetThreadPriorityFromNativeService(int tid, int prio, int pshared);

    /**
     * The mask and is_explicit are forwarded as given; the service decides what they mean.
     */
    public int setThreadAffinity(int tid, int mask, boolean is_explicit) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setThreadAffinity(tid, mask, is_explicit);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setThreadAffinity!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            
            return -4;
        }
    }

    private native int nativeSetThreadAffinityFromNativeService(int tid, int mask, boolean is_explicit);

    /**
     * Returns the service's value, or -4 without a binding and -1 otherwise on failure.
     */
    public int getSupportedTrackingMode() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getSupportedTrackingMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getTrackingMode!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeGetSupportedTrackingModeFromNativeService();

    /**
     * The mode value is not checked here; an unsupported one is for the service to reject.
     */
    public int setTrackingMode(int trackingMode) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setTrackingMode(trackingMode);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setTrackingMode!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeSetTrackingModeFromNativeService(int trackingMode);

    /**
     * Key and value are forwarded as strings without checks; getParameter reads them back from the
     * service.
     */
    public int setParameter(String key, String value) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setParameter(key, value);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setParameter!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeSetParameterFromNativeService(String key, String value);

    /**
     * Returns null both for failures and for whatever null the service returns, so a missing key
     * cannot be told apart from a failed call.
     */
    public String getParameter(String key) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getParameter(key);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getParameter!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }
    }

    private native String nativeGetParameterFromNativeService(String key);

    /**
     * The service's answer is returned as an int; -1 and -4 are the local failure codes.
     */
    public int hmdIsExist() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdIsExist();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdIsExist!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdIsExistFromNativeService();

    /**
     * Same code mapping as the other int getters: -4 without a binding, -1 for a missing proxy or
     * a remote error.
     */
    public int hmdGetProximitySensorStatus() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetProximitySensorStatus();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetProximitySensorStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdGetProximitySensorStatusFromNativeService();

    /**
     * enable is an int, passed unchanged; the values it accepts are set by the service.
     */
    public int hmdSetProximitySensorStatus(int enable) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetProximitySensorStatus(enable);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetProximitySensorStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdSetProximitySensorStatusFromNativeService(int enable);

    /**
     * Returns the delay held by the service; nothing is cached here.
     */
    public int hmdGetProximitySensorDelayTime() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetProximitySensorDelayTime();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetProximitySensorDelayTime!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdGetProximitySensorDelayTimeFromNativeService();

    /**
     * delay is forwarded unchanged, with no range check on this side.
     */
    public int hmdSetProximitySensorDelayTime(int delay) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetProximitySensorDelayTime(delay);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetProximitySensorDelayTime!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdSetProximitySensorDelayTimeFromNativeService(int delay);

    /**
     * Each call asks the service; there is no local copy of the brightness.
     */
    public int hmdGetScreenBrightness() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetScreenBrightness();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetScreenBrightness!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdGetScreenBrightnessFromNativeService();

    /**
     * bright is forwarded as given; the valid range is the service's concern.
     */
    public int hmdSetScreenBrightness(int bright) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetScreenBrightness(bright);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetScreenBrightness!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdSetScreenBrightnessFromNativeService(int bright);

    /**
     * The byte array is sent as is across the binder; its layout is defined by the service.
     */
    public int hmdSetFeature(byte[] data) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetFeature(data);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetFeature!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeHmdSetFeatureFromNativeService(byte[] data);

    /**
     * Sends the request bytes and returns the array the service answers with, or null on any local
     * failure.
     */
    public byte[] hmdGetFeature(byte[] data) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetFeature(data);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetFeature!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }

    }

    private native byte[] nativeHmdGetFeatureFromNativeService(byte[] data);

    /**
     * option is passed through unchanged; the result is the service's, or -1 or -4 on failure.
     */
    public int resetTracking(int option) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.resetTracking(option);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when resetTracking!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    private native int nativeResetTrackingFromNativeService(int option);

    /**
     * Null when unbound, without a proxy or on a remote error.
     */
    public BatteryInfo getBatteryInfo() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getBatteryInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getBatteryInfo!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }

    }

    private native BatteryInfo nativeGetBatteryInfoFromNativeService();

    /**
     * Same null-on-failure contract as getBatteryInfo.
     */
    public VersionInfo getVersionInfo() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getVersionInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getBatteryInfo!", e);
                    return null;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return null;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return null;
        }

    }

    private native VersionInfo nativeGetVersionInfoFromNativeService();

    /**
     * The public name differs from the remote one; it forwards to hmdSetAudioStatus.
     */
    public int setUsbAudioStatus(int status) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetAudioStatus(status);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setUsbAudioStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * Reads the value through hmdGetAudioStatus on the service.
     */
    public int getUsbAudioStatus() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetAudioStatus();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getUsbAudioStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * Forwards to hmdSetMouseStatus; status is not checked here.
     */
    public int setUsbMouseStatus(int status) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetMouseStatus(status);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setUsbMouseStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * Reads the value through hmdGetMouseStatus.
     */
    public int getUsbMouseStatus() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetMouseStatus();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getUsbMouseStatus!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * action and coordinates go unchanged to hmdSetMouseControl; any scaling or checking is done
     * by the service.
     */
    public int UsbMouseControl(int action, int x, int y) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetMouseControl(action, x, y);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when UsbMouseControl!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * Same forwarding and return codes as UsbMouseControl, through touchControl on the service.
     */
    public int TouchControl(int action, int x, int y) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.touchControl(action, x, y);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when TouchControl!", e);
                    return -1;
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
                return -1;
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
            return -4;
        }

    }

    /**
     * Unlike the other calls it checks only the proxy, not mRemoteServiceExist. A descriptor
     * received over binder is a new one in this process, so the caller owns it and has to close
     * it, as getTrackingDataExt does.
     */
    public ParcelFileDescriptor getShareMemoryFd() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getShareMemoryFd();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getShareMemoryFd!", e);
                return null;
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
            return null;
        }

    }

    private native void nativeSetShareMemoryFd(int fd);

    /**
     * Takes a raw descriptor number; the caller keeps ownership of the object it came from.
     */
    public void setShareMemoryFd(int fd) {
        Log.v(TAG, "setShareMemoryFd:" + fd);
        nativeSetShareMemoryFd(fd);
    }

    /**
     * A null result is what makes getTrackingDataExt fetch the descriptor again and retry once.
     */
    private native TrackingData nativeGetTrackingData(long timeNs);

    private native void nativeInitPvrServiceClient();

    /**
     * Nothing is returned; a missing binding, a missing proxy and a remote error are all only
     * logged.
     */
    public void onPause() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "Get PvrService local proxy failed!");
            } else {
                try {
                    mIPvrServiceInterface.onPause();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when onPause!", e);
                }
            }

        } else {
            Log.v(TAG, "RemoteService is not exist");
        }

    }

    /**
     * Mirrors onPause: forwards to the service, and every failure is only logged.
     */
    public void onResume() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "Get PvrService local proxy failed!");
            } else {
                try {
                    mIPvrServiceInterface.onResume();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when onResume!", e);
                }
            }
        } else {
            Log.v(TAG, "RemoteService is not exist");
        }

    }

}
