// Stand-in for the VR9 platform's runtime (async timewarp and VR mode): both calls are only logged
// with tag "AvrAPI".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class AvrAPI {

    public static void initAtw(Activity activity, int mode) {
        Log.i("AvrAPI", "initAtw activity=" + activity + " mode=" + mode);
    }

    public static void setVrMode(Activity activity, boolean enable) {
        Log.i("AvrAPI", "setVrMode activity=" + activity + " enable=" + enable);
    }
}
