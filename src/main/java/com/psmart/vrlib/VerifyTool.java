package com.psmart.vrlib;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.prilevik.verify.IVerify;
import com.unity3d.player.UnityPlayerNativeActivityPico;

/**
 * App verification through the system verify service. The check itself is made by the service;
 * this class only forwards the request and reports a missing service as a timeout.
 */
public class VerifyTool {
    private static final String TAG = "VerifyTool";

    /**
     * Set by the activity when the verify service disconnects. The next connect then runs the
     * check again with myappID and mypublicKey.
     */
    public static boolean iserDied = false;
    public static String myappID = null;
    public static String mypublicKey = null;
    public static VerifyCallback verfyCallback = null;

    public interface VerifyCallback {
        void verifyCallback(int status);
    }

    /**
     * Returns the service's status, or VERIFY_TIME_OUT (also posted to the activity's handler)
     * when the service is not connected or the call fails.
     */
    public static int verifyAPPExt(Context context, String appId, String publicKey) {
        myappID = appId;
        mypublicKey = publicKey;

        IVerify verify = UnityPlayerNativeActivityPico.getVerifyService();
        if (verify != null) {
            try {
                int status = verify.verifyAPP(appId, publicKey, context.getPackageName());
                Log.d(TAG, "verifyAPP status = " + status);
                return status;
            } catch (RemoteException e) {
                Log.e(TAG, "verifyAPP failed: " + e);
            }
        } else {
            Log.e(TAG, "verify service not connected");
        }

        if (UnityPlayerNativeActivityPico.mhandler != null) {
            UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(UnityPlayerNativeActivityPico.VERIFY_TIME_OUT);
        }
        return UnityPlayerNativeActivityPico.VERIFY_TIME_OUT;
    }
}
