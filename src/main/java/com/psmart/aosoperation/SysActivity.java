package com.psmart.aosoperation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.prilevik.PvrManager;

/**
 * System operations for the app, such as applying the VR screen brightness to its window.
 */
public class SysActivity {
    private static final String TAG = "SysActivity";

    /**
     * Applies the system's current brightness level (1..100) to the activity window. A level out
     * of range, or a context that is not an Activity, changes nothing. mode is only logged.
     * Call on the UI thread.
     */
    public static void Pvr_setAPPScreen_Brightness(Context context, int mode) {
        int[] levels = PvrManager.getInstance(context).getScreenbBrightnessLevel();
        if (levels == null || levels.length == 0) {
            Log.e(TAG, "no brightness level, mode = " + mode);
            return;
        }
        int level = levels[0];
        Log.i(TAG, "Pvr_setAPPScreen_Brightness level = " + level + ", mode = " + mode);
        if (!(context instanceof Activity)
                || level < PvrManager.VR_BRIGHTNESS_LEVEL_MIN || level > PvrManager.VR_BRIGHTNESS_LEVEL_MAX) {
            return;
        }
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = level / 100f;
        activity.getWindow().setAttributes(params);
    }
}
