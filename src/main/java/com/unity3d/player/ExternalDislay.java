package com.unity3d.player;

import android.app.Presentation;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;

/**
 * A presentation on an external display (the HMD or a wireless display) whose content is a single
 * SurfaceView for the native renderer.
 */
public class ExternalDislay extends Presentation {
    private static final String TAG = "ExternalDislay";

    private final SurfaceView surfaceView;

    /**
     * The player is not used; rendering goes to the surface. isWfd is only logged.
     */
    public ExternalDislay(Context context, Display display, UnityPlayer player, boolean isWfd) {
        super(context, display);
        Log.i(TAG, "create on display " + display.getDisplayId() + ", wfd = " + isWfd);
        surfaceView = new SurfaceView(getContext());
        setContentView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
