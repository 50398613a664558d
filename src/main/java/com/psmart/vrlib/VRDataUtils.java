package com.psmart.vrlib;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.prilevik.PvrManager;

import java.io.File;

/**
 * Per-app settings from the application's meta-data, a few device properties, and small helpers
 * for permissions, views, displays and toasts.
 */
public class VRDataUtils {
    private static final String TAG = "VRDataUtils";

    private static final String KEY_MIRRORING_MODE = "pvr.config.mirroring_mode";
    private static final String KEY_WFD_ENABLE = "pvr.config.wfd_enable";
    private static final String KEY_PHONE_HMD_TYPE = "pvr.config.phone_hmd_type";

    /**
     * Feature id for setSystemFeatures that names the package on top (value: the package name).
     * It follows PvrManager.SET_SYSTEM_PROP (100).
     */
    private static final int FEATURE_TOP_APP = 101;

    /**
     * A display whose name contains this marker belongs to the VR shell.
     */
    private static final String VR_SHELL_DISPLAY_MARKER = "VRShell";

    /**
     * The image shown on the phone screen in phone HMD mode.
     */
    private static final String MAIN_SCREEN_IMAGE = "pvr_main_screen.png";

    /**
     * The toast from startToastActivity, kept so finishToastActivity can cancel it.
     */
    private static Toast toast = null;

    /**
     * Only a type for the activity's field; nothing registers it yet.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ScreenReceiver onReceive " + intent.getAction());
        }
    }

    public static int getBypassPresentationStatus(Context context) {
        return getMetaDataInt(context, "bypass_presentation");
    }

    public static int getHighStatus(Context context) {
        return getMetaDataInt(context, "high_status");
    }

    public static int getForceCancelUnityPauseStatus(Context context) {
        return getMetaDataInt(context, "force_cancel_unity_pause");
    }

    public static int getContectProtectStatus(Context context) {
        return getMetaDataInt(context, "content_protect");
    }

    public static int getSingleBufferFlag(Context context) {
        return getMetaDataInt(context, "single_buffer");
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only READ is checked; both READ and WRITE are requested, with request code 0.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (!hasStoragePermission(activity)) {
            Log.i(TAG, "request storage permissions");
            activity.requestPermissions(new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
        }
    }

    /**
     * The mirroring state is a device setting; the context is not consulted.
     */
    public static boolean isMirroringMode(Context context) {
        return SystemProperties.getInt(KEY_MIRRORING_MODE, -1) == 1;
    }

    /**
     * 1 when wireless display is enabled, -1 when unset.
     */
    public static int getWFDEnableStatus() {
        return SystemProperties.getInt(KEY_WFD_ENABLE, -1);
    }

    public static boolean isPhoneHmdTypeProperties() {
        return SystemProperties.getInt(KEY_PHONE_HMD_TYPE, -1) == 1;
    }

    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True when no part of the view is visible on screen, or only part of it.
     */
    public static boolean isViewCovered(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return true;
        }
        return rect.width() < view.getWidth() || rect.height() < view.getHeight();
    }

    public static boolean isVRShellDisplayExist(DisplayManager displayManager) {
        for (Display display : displayManager.getDisplays()) {
            String name = display.getName();
            if (name != null && name.contains(VR_SHELL_DISPLAY_MARKER)) {
                Log.i(TAG, "VR shell display found: " + name);
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the main-screen image from external storage; null when the file is missing or cannot
     * be decoded.
     */
    public static Bitmap getLoacalBitmap() {
        File file = new File(Environment.getExternalStorageDirectory(), MAIN_SCREEN_IMAGE);
        if (!file.exists()) {
            Log.w(TAG, "main screen image not found: " + file.getPath());
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static void initPortalSdk(int msaa) {
        Log.d(TAG, "initPortalSdk msaa = " + msaa);
        QuasavexSDK.setMSAA(msaa);
    }

    /**
     * Shows the message as a toast, or the title or description when the message is null. The
     * ssid is only logged. Nothing is shown when all texts are null.
     */
    public static void startToastActivity(final Activity activity, String ssid, String desc, String message, String title) {
        Log.d(TAG, "startToastActivity ssid = " + ssid);
        final String text = message != null ? message : (title != null ? title : desc);
        if (text == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void finishToastActivity(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    /**
     * Tells the system service that this package is the top app.
     */
    public static void setTopApp(Context context) {
        boolean result = PvrManager.getInstance(context).setSystemFeatures(FEATURE_TOP_APP, context.getPackageName());
        Log.i(TAG, "setTopApp " + context.getPackageName() + " result = " + result);
    }

    /**
     * Reads an int from the application's meta-data; -1 when it is unset or cannot be read.
     */
    static int getMetaDataInt(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return -1;
            }
            return metaData.getInt(key, -1);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get metaData " + key + " failed: " + e);
            return -1;
        }
    }
}
