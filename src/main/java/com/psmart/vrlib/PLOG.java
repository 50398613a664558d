/*
 * Each static method hands its tag and message unchanged to android.util.Log at debug, info or
 * error priority.
 */
package com.psmart.vrlib;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public class PLOG {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
