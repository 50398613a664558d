package com.unity3d.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * Plays the loading frames on an ImageView once. The frames are solid colours made in code. After
 * the last frame the activity's surface is resumed and message 1 ends the loading phase.
 */
public class FrameAnimation {
    private static final String TAG = "FrameAnimation";

    private static final long FRAME_DURATION_MS = 200;

    private static final int[] FRAME_COLORS = {
            0xFF1E88E5, 0xFF00ACC1, 0xFF43A047, 0xFFFDD835, 0xFFFB8C00
    };

    private final UnityPlayerNativeActivityPico activity;
    private final ImageView view;
    private final Drawable[] frames;
    /**
     * Frames run on the main looper, so they play even while the view is not attached.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frameIndex = 0;
    private boolean stopped = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public FrameAnimation(UnityPlayerNativeActivityPico activity, ImageView view) {
        this.activity = activity;
        this.view = view;
        frames = new Drawable[FRAME_COLORS.length];
        for (int i = 0; i < FRAME_COLORS.length; i++) {
            frames[i] = new ColorDrawable(FRAME_COLORS[i]);
        }
    }

    /**
     * Shows the first frame now and the next ones every FRAME_DURATION_MS.
     */
    public void start() {
        Log.i(TAG, "start");
        stopped = false;
        frameIndex = 0;
        showNextFrame();
    }

    public void stop() {
        Log.i(TAG, "stop");
        stopped = true;
        handler.removeCallbacks(nextFrame);
    }

    public void bgrecyle() {
        view.setImageDrawable(null);
    }

    public void drawblack() {
        view.setImageDrawable(new ColorDrawable(Color.BLACK));
    }

    private void showNextFrame() {
        if (stopped) {
            return;
        }
        if (frameIndex < frames.length) {
            view.setImageDrawable(frames[frameIndex]);
            frameIndex++;
            handler.postDelayed(nextFrame, FRAME_DURATION_MS);
            return;
        }
        Log.i(TAG, "last frame shown");
        activity.resumeSurface();
        if (UnityPlayerNativeActivityPico.mhandler != null) {
            UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(1);
        }
    }
}
