package com.psmart.vrlib;

import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.FrameAnimation;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;

/**
 * The loading screen shown over the Unity player at start. Which loading is used comes from the
 * app's meta-data ("loading_enable", "pico_loading", "user_loading"; 1 means on).
 */
public class LoadingUtils {
    private static final String TAG = "LoadingUtils";

    /** Side of the square frame view, in pixels. */
    private static final int FRAME_SIZE_PX = 160;

    /**
     * True until the loading phase ends (message 1 clears it). While true, onPause may finish the
     * activity.
     */
    public static boolean shouldFinish = true;

    private final UnityPlayerNativeActivityPico activity;
    private final boolean loadingEnable;
    private final boolean picoLoading;
    private final boolean userLoading;

    private RelativeLayout imageLayout = null;
    private ImageView imageView = null;
    private FrameAnimation animation = null;

    public LoadingUtils(UnityPlayerNativeActivityPico activity) {
        this.activity = activity;
        loadingEnable = VRDataUtils.getMetaDataInt(activity, "loading_enable") == 1;
        picoLoading = VRDataUtils.getMetaDataInt(activity, "pico_loading") == 1;
        userLoading = VRDataUtils.getMetaDataInt(activity, "user_loading") == 1;
        Log.i(TAG, "loading_enable = " + loadingEnable + " pico_loading = " + picoLoading + " user_loading = " + userLoading);
    }

    public boolean isLoadingEnable() {
        return loadingEnable;
    }

    public boolean isPicoLoading() {
        return picoLoading;
    }

    public boolean isUserLoading() {
        return userLoading;
    }

    /**
     * Builds the loading layout: a full-screen dark RelativeLayout with the frame view centred.
     */
    public void init1() {
        imageLayout = new RelativeLayout(activity);
        imageLayout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FRAME_SIZE_PX, FRAME_SIZE_PX);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayout.addView(imageView, params);
    }

    /**
     * Returns a new root layout with the Unity player below the loading layout, both full size.
     */
    public RelativeLayout executeLayout(UnityPlayer player) {
        RelativeLayout rootLayout = new RelativeLayout(activity);
        rootLayout.addView(player, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(imageLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }

    /**
     * Creates the frame animation on the loading view and starts it.
     */
    public void init2() {
        animation = new FrameAnimation(activity, imageView);
        animation.start();
    }

    public FrameAnimation getAnimation() {
        return animation;
    }

    public RelativeLayout getImagelayout() {
        return imageLayout;
    }

    public void changeSurface() {
        activity.PauseSurface();
    }
}
