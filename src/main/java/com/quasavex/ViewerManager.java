/*
 * Exposes screen brightness reading and setting through one shared ViewerManager that forwards to
 * a PvrManagerInternal kept in a static field. getInstance has to run first, because it is the
 * only place that field gets filled. Until then, or while the field stays null, both brightness
 * calls only log an error. A call that throws is caught and logged rather than passed on, so
 * callers never see an exception from here.
 */
package com.quasavex;

import android.content.Context;
import android.util.Log;

import com.prilevik.PvrManagerInternal;

public class ViewerManager {

    public static final int VR_BRIGHTNESS_LEVEL_MIN = 1;
    public static final int VR_BRIGHTNESS_LEVEL_MAX = 100;
    public static final int VR_BRIGHTNESS_LEVEL_DOWN = 1000;
    public static final int VR_BRIGHTNESS_LEVEL_UP = 1001;
    public static final int VR_BRIGHTNESS_LEVEL_SCREEN_OFF = -100;

    private final static String TAG = "ViewerManager";
    /**
     * Static, so every reference to the singleton shares it, and each getInstance call overwrites
     * it.
     */
    private static PvrManagerInternal pvrManager = null;
    private static ViewerManager instance = null;

    /**
     * Every call asks PvrManagerInternal again, which hands the shared manager the service once it
     * is registered.
     */
    public static synchronized ViewerManager getInstance(Context context) {
        pvrManager = PvrManagerInternal.getInstance(context);
        if (instance == null) {
            instance = new ViewerManager();
        }
        return instance;
    }

    private ViewerManager() {
    }

    /**
     * Returns the manager's array as is. When the manager is null or the call throws, a new
     * two-element array of zeros comes back, so in that fallback case indexes 0 and 1 are always
     * readable.
     */
    public int[] getScreenBrightnessLevel() {
        if (pvrManager != null) {
            try {
                return pvrManager.getScreenbBrightnessLevel();
            } catch (Exception e) {
                Log.e(TAG, "Exception occured when getScreenBrightnessLevel : " + e.toString());
            }
        }else{
            Log.e(TAG, "getScreenBrightnessLevel could not get PvrManagerInternal.");
        }
        return new int[2];
    }

    /**
     * Both arguments are passed through unchanged, with no check here against the level constants
     * above.
     */
    public void setCurrentScreenBrightnessLevel(int scaleBrightness, int manualBright) {
        if(pvrManager == null){
            Log.e(TAG, "setCurrentScreenBrightnessLevel could not get PvrManagerInternal.");
        } else {
            try {
                pvrManager.setCurrentScreenBrightnessLevel(scaleBrightness, manualBright);
            } catch (Exception e) {
                Log.e(TAG, "Exception occured when setCurrentScreenBrightnessLevel : " + e.toString());
            }
        }
    }
}
