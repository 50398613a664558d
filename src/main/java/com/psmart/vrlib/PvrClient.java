package com.psmart.vrlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.prilevik.pvrservice.Constants;
import com.prilevik.pvrservice.PvrServiceManager;

/**
 * Connects the activity to the system PVR service and hands the service to the runtime as its head
 * tracking source. CheckThread watches the headset while the activity is paused.
 */
public class PvrClient {
    private static final String TAG = "PvrClient";

    private static final String PVR_SERVICE_PACKAGE = "com.prilevik.pvrservice";

    /**
     * Static so CheckThread can poll it; null while not started.
     */
    private static volatile PvrServiceManager serviceManager = null;

    /**
     * True once serviceManager was handed to the runtime. The bound message can arrive twice.
     */
    private static boolean trackingSourceSet = false;

    private final Activity activity;
    private Handler handler = null;

    public PvrClient(Activity activity) {
        this.activity = activity;
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, packageName + " not installed");
            return false;
        }
    }

    /**
     * Binds the PVR service when it is installed. The binding completes later, on the main
     * looper.
     */
    public void initNative() {
        if (!checkAppInstalled(activity, PVR_SERVICE_PACKAGE)) {
            Log.i(TAG, "initNative: no pvr service");
            return;
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.MESSAGE_REMOTE_SERVICE_BOUND) {
                    onServiceBound();
                }
            }
        };
        serviceManager = PvrServiceManager.getInstance(activity, handler);
        Log.i(TAG, "initNative: pvr service manager " + serviceManager);
    }

    /**
     * The bound message may come before the service proxy is set and may come twice; the manager
     * is handed over once, and answers with error codes until the proxy is there.
     */
    private void onServiceBound() {
        PvrServiceManager manager = serviceManager;
        if (manager == null || trackingSourceSet) {
            return;
        }
        Log.i(TAG, "pvr service bound, set head tracking source");
        QuasavexSDK.setHeadTrackingSource(manager);
        trackingSourceSet = true;
    }

    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        PvrServiceManager manager = serviceManager;
        if (manager != null) {
            Log.i(TAG, "onDestroy: release pvr service");
            manager.onDestroy();
            if (trackingSourceSet) {
                QuasavexSDK.setHeadTrackingSource(null);
                trackingSourceSet = false;
            }
            serviceManager = null;
        }
    }

    /**
     * Sleeps on the shared lock while needWait is set. While awake (the activity is paused) it asks
     * the PVR service about once a second whether the headset is still there, and finishes the
     * activity when it is not (hmdIsExist() == 0). Error codes (-1, -4) leave the activity alone.
     */
    public static class CheckThread extends Thread {
        private static final long CHECK_INTERVAL_MS = 1000;

        private final Activity activity;
        private final Object lock;
        private volatile boolean needWait = true;
        private volatile boolean needQuit = false;

        public CheckThread(Activity activity, Object lock) {
            super("PvrCheckThread");
            this.activity = activity;
            this.lock = lock;
        }

        public void setNeedWait(boolean value) {
            needWait = value;
        }

        public void setNeedQuit(boolean value) {
            needQuit = value;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    synchronized (lock) {
                        while (needWait && !needQuit) {
                            lock.wait();
                        }
                        if (needQuit) {
                            break;
                        }
                        lock.wait(CHECK_INTERVAL_MS);
                    }
                    if (needQuit) {
                        break;
                    }
                    if (!needWait) {
                        checkHmd();
                    }
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "CheckThread interrupted");
            }
            Log.i(TAG, "CheckThread quit");
        }

        private void checkHmd() {
            PvrServiceManager manager = serviceManager;
            if (manager == null) {
                return;
            }
            int exist = manager.hmdIsExist();
            if (exist == 0) {
                Log.i(TAG, "headset gone, finish activity");
                // Wait again until the activity is resumed or ends.
                needWait = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }
    }
}
