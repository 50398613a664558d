// Stand-in for the app licence verification service (action com.prilevik.verify.VERIFY_APP): it
// logs each request with tag "VerifyService" and always refuses it. Nothing can make it pass, so no
// app is ever licensed here.
package com.prilevik.verify;

import android.util.Log;

public class VerifyService extends IVerify.Stub {
    private static final String TAG = "VerifyService";

    /** The status every request gets: nonzero, i.e. not verified. */
    public static final int VERIFY_REFUSED = -1;

    @Override
    public int verifyAPP(String appId, String publicKey, String packageName) {
        Log.i(TAG, "verifyAPP appId=" + appId + " package=" + packageName + ": refused");
        return VERIFY_REFUSED;
    }
}
