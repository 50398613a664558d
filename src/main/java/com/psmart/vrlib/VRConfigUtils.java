package com.psmart.vrlib;

import android.os.SystemProperties;
import android.util.Log;

/**
 * Device-wide settings, read from "pvr.config.*" system properties. An unset property reads as -1,
 * so every flag is off and every int is -1 until the device sets it.
 */
public class VRConfigUtils {
    private static final String TAG = "VRConfigUtils";

    private static final String KEY_PHONE_HMD_MODE = "pvr.config.phone_hmd_mode";
    private static final String KEY_VR9 = "pvr.config.vr9";
    private static final String KEY_BRIGHTNESS_ADJUSTABLE = "pvr.config.brightness_adjustable";
    private static final String KEY_ACTIVITY_ROTATION_ENABLE = "pvr.config.activity_rotation_enable";
    private static final String KEY_LAUNCH_APP_NO_HMD = "pvr.config.launch_app_no_hmd";
    private static final String KEY_PHONE_MODE = "pvr.config.phone_mode";
    private static final String KEY_USE_RENDER_ANGLE = "pvr.config.use_render_angle";
    private static final String KEY_RENDER_ANGLE = "pvr.config.render_angle";
    private static final String KEY_SCREEN_SETUP_DIRECTION = "pvr.config.screen_setup_direction";

    /**
     * Levels remembered by saveCpuGpuLevel; -1 means nothing saved, and restoreCpuGpuLevel then
     * leaves the current levels alone.
     */
    private static int savedCpuLevel = -1;
    private static int savedGpuLevel = -1;

    public static boolean isPhoneHmdMode() {
        return isFlagSet(KEY_PHONE_HMD_MODE);
    }

    public static boolean isVR9() {
        return isFlagSet(KEY_VR9);
    }

    public static boolean isBrightnessAdjustable() {
        return isFlagSet(KEY_BRIGHTNESS_ADJUSTABLE);
    }

    public static boolean isActivityRotationEnable() {
        return isFlagSet(KEY_ACTIVITY_ROTATION_ENABLE);
    }

    public static boolean isLaunchAppNoHmd() {
        return isFlagSet(KEY_LAUNCH_APP_NO_HMD);
    }

    public static boolean isPhoneMode() {
        return isFlagSet(KEY_PHONE_MODE);
    }

    public static boolean isUseRenderAngle() {
        return isFlagSet(KEY_USE_RENDER_ANGLE);
    }

    /**
     * 0..3 for 0/90/180/270 degrees, -1 when unset.
     */
    public static int getRenderAngle() {
        return SystemProperties.getInt(KEY_RENDER_ANGLE, -1);
    }

    /**
     * The setup direction in degrees (0 or 180), -1 when unset.
     */
    public static int getScreenSetupDirection() {
        return SystemProperties.getInt(KEY_SCREEN_SETUP_DIRECTION, -1);
    }

    /**
     * The runtime's current single buffer setting.
     */
    public static int getSingleBuffer() {
        return QuasavexSDK.getSingleBuffer();
    }

    public static void saveCpuGpuLevel() {
        savedCpuLevel = QuasavexSDK.GetCpuLevel();
        savedGpuLevel = QuasavexSDK.GetGpuLevel();
        Log.d(TAG, "saveCpuGpuLevel cpu = " + savedCpuLevel + " gpu = " + savedGpuLevel);
    }

    public static void resetCpuGpuLevel() {
        QuasavexSDK.SetCpuLevel(0);
        QuasavexSDK.SetGpuLevel(0);
    }

    public static void restoreCpuGpuLevel() {
        if (savedCpuLevel == -1 && savedGpuLevel == -1) {
            Log.d(TAG, "restoreCpuGpuLevel nothing saved");
            return;
        }
        Log.d(TAG, "restoreCpuGpuLevel cpu = " + savedCpuLevel + " gpu = " + savedGpuLevel);
        QuasavexSDK.SetCpuLevel(savedCpuLevel);
        QuasavexSDK.SetGpuLevel(savedGpuLevel);
    }

    /**
     * True only when the property is 1.
     */
    private static boolean isFlagSet(String key) {
        return SystemProperties.getInt(key, -1) == 1;
    }
}
