package com.psmart.vrlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;

/**
 * The boundary (guardian) system of the activity. While the boundary is being set up, the
 * activity's keys and its resume handling belong to it.
 */
public class VRGuardianSystem {
    private static final String TAG = "VRGuardianSystem";

    private static final int MSG_START_BOUNDARY_SETTING = 3;
    private static final int MSG_END_BOUNDARY_SETTING = 4;

    /**
     * The device's boundary switch, read by checkDisableBoundary. Off until then.
     */
    private volatile boolean boundaryEnabled = false;
    private volatile boolean inBoundarySetting = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_BOUNDARY_SETTING:
                    startBoundarySetting(true);
                    break;
                case MSG_END_BOUNDARY_SETTING:
                    startBoundarySetting(false);
                    break;
            }
        }
    };

    /**
     * The activity is the owner; the boundary state itself is kept here.
     */
    public VRGuardianSystem(Activity activity) {
        Log.d(TAG, "created for " + activity.getClass().getSimpleName());
    }

    public void checkDisableBoundary() {
        boundaryEnabled = ControllerClient.getBoundaryEnableStatus();
        Log.i(TAG, "boundary enabled = " + boundaryEnabled);
    }

    /**
     * true enters the boundary setting (only when the boundary is enabled), false leaves it.
     */
    public void startBoundarySetting(boolean value) {
        if (value && !boundaryEnabled) {
            Log.i(TAG, "boundary disabled, setting not started");
            return;
        }
        inBoundarySetting = value;
        Log.i(TAG, "boundary setting " + (value ? "started" : "ended"));
    }

    /**
     * True while the boundary is being set up; the activity then skips the rest of its onResume.
     */
    public boolean onResume() {
        return inBoundarySetting;
    }

    public boolean handleKeyDownEvent(int keyCode, KeyEvent event) {
        if (inBoundarySetting) {
            Log.d(TAG, "boundary setting consumes key down " + keyCode);
            return true;
        }
        return false;
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        if (inBoundarySetting) {
            Log.d(TAG, "boundary setting consumes key up " + keyCode);
            return true;
        }
        return false;
    }

    /**
     * Message 3 starts and 4 ends the boundary setting.
     */
    public Handler getmHandler() {
        return mHandler;
    }
}
