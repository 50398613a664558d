package com.psmart.vrlib;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * Static helpers for the VR activity: the system handedness setting and secure (content
 * protected) windows.
 */
public class VrActivity {
    private static final String TAG = "VrActivity";

    /**
     * True while the activity window is marked secure. Presentations are not created then.
     */
    public static boolean secure = false;

    /**
     * The system's handedness setting; 0 when unset.
     */
    public static int getPvrHandness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "pvr_handness", 0);
    }

    /**
     * Sets or clears FLAG_SECURE on the activity window. Call on the UI thread.
     */
    public static void SetSecure(Activity activity, boolean value) {
        Log.i(TAG, "SetSecure " + value);
        if (value) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        secure = value;
    }
}
