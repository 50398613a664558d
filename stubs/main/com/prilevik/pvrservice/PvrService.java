// Stand-in for the headset's device service com.prilevik.pvrservice/.PvrService: a plain binder for a
// headset without sensors. It answers device, display (the Android default display), lens, battery
// and version info, keeps the VR mode, tracking mode, parameters and HMD settings it is given, and
// publishes the head pose in shared memory in the layout src/main/jni/native.c documents. Every
// incoming call is logged with tag "PvrService". The host moves the head, removes the headset,
// adds features and fires the client callbacks through the public hooks below.
package com.prilevik.pvrservice;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PvrService extends IPvrServiceInterface.Stub {
    private static final String TAG = "PvrService";

    /** Shared-memory pose layout, as in native.c. */
    private static final int POSE_ROTATION_OFFSET = 0;
    private static final int POSE_POSITION_OFFSET = 16;
    private static final int POSE_TYPE_OFFSET = 28;
    private static final int POSE_BUFFER_OFFSET = 32;
    private static final int POSE_BUFFER_SIZE = 128;
    private static final int POSE_LAYOUT_SIZE = 160;

    /** Pose types: the identity pose written at start is not tracked; moveHead writes tracked. */
    private static final int POSE_TYPE_NONE = 0;
    private static final int POSE_TYPE_TRACKED = 1;

    /** Tracking modes this headset supports: rotation (1) and position (2). */
    private static final int SUPPORTED_TRACKING_MODES = 1 | 2;

    private final Context context;
    private final Object lock = new Object();

    private final File poseFile;
    private final MappedByteBuffer pose;

    private final List<IClientListener> listeners = new ArrayList<>();
    private IClientStatusCallback clientStatusCallback;
    private IDisplayInterruptCallback displayInterruptCallback;

    private int vrMode = Constants.PVR_VRMODE_STOPPED;
    private int trackingMode = SUPPORTED_TRACKING_MODES;
    private final Map<String, String> parameters = new HashMap<>();
    private final Set<String> features = new HashSet<>();
    private boolean hmdExist = true;
    private int proximitySensorStatus = 1;
    private int proximitySensorDelayTime = 0;
    private int hmdBrightness = 128;
    private byte[] hmdFeature = new byte[0];
    private int audioStatus = 0;
    private int mouseStatus = 0;
    private int[] lastInput = null;
    private final Map<Integer, int[]> threadPriorities = new HashMap<>();
    private final Map<Integer, Integer> threadAffinities = new HashMap<>();
    private boolean paused = false;

    public PvrService(Context context) {
        this.context = context;
        try {
            poseFile = File.createTempFile("pvr_pose", ".shm", context.getCacheDir());
            poseFile.deleteOnExit();
            try (RandomAccessFile raf = new RandomAccessFile(poseFile, "rw")) {
                raf.setLength(POSE_LAYOUT_SIZE);
                // The mapping stays valid after the channel is closed.
                pose = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, POSE_LAYOUT_SIZE);
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not create the pose shared memory", e);
        }
        pose.order(ByteOrder.nativeOrder());
        writePose(new float[] {0f, 0f, 0f, 1f}, new float[] {0f, 0f, 0f}, POSE_TYPE_NONE);
        Log.i(TAG, "created, pose memory " + poseFile);
    }

    @Override
    public void registerListener(IClientListener listener) {
        Log.i(TAG, "registerListener " + listener);
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (indexOfListener(listener) < 0) {
                listeners.add(listener);
            }
        }
        try {
            listener.onNewClientArrived();
        } catch (RemoteException e) {
            Log.e(TAG, "onNewClientArrived failed: " + e);
        }
    }

    @Override
    public void unregisterListener(IClientListener listener) {
        Log.i(TAG, "unregisterListener " + listener);
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            int index = indexOfListener(listener);
            if (index >= 0) {
                listeners.remove(index);
            }
        }
    }

    /**
     * Listeners are matched by binder: a caller in another process arrives as a new proxy on each
     * call.
     */
    private int indexOfListener(IClientListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).asBinder() == listener.asBinder()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int setClientStatusCallback(IClientStatusCallback callback) {
        Log.i(TAG, "setClientStatusCallback " + callback);
        synchronized (lock) {
            clientStatusCallback = callback;
        }
        return 0;
    }

    @Override
    public int setDisplayInterruptCallback(IDisplayInterruptCallback callback) {
        Log.i(TAG, "setDisplayInterruptCallback " + callback);
        synchronized (lock) {
            displayInterruptCallback = callback;
        }
        return 0;
    }

    /** Host hook: reports a client status change to the callback set last, if any. */
    public void notifyClientStatus(int status, int[] data) {
        IClientStatusCallback callback;
        synchronized (lock) {
            callback = clientStatusCallback;
        }
        if (callback == null) {
            Log.i(TAG, "notifyClientStatus " + status + ": no callback");
            return;
        }
        try {
            callback.onClientStatusChanged(status, data);
        } catch (RemoteException e) {
            Log.e(TAG, "onClientStatusChanged failed: " + e);
        }
    }

    /** Host hook: reports a display interrupt to the callback set last, if any. */
    public void notifyDisplayInterrupt(long timeNanos) {
        IDisplayInterruptCallback callback;
        synchronized (lock) {
            callback = displayInterruptCallback;
        }
        if (callback == null) {
            Log.i(TAG, "notifyDisplayInterrupt " + timeNanos + ": no callback");
            return;
        }
        try {
            callback.onDisplayInterrupt(timeNanos);
        } catch (RemoteException e) {
            Log.e(TAG, "onDisplayInterrupt failed: " + e);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        Log.i(TAG, "getDeviceInfo");
        // The constructor takes platform, model and product from Build itself.
        return new DeviceInfo(Build.BOARD, Build.MODEL, Build.PRODUCT, 4, 4, new int[4]);
    }

    // getDefaultDisplay and getRealMetrics are deprecated, but they are what gives the real size of
    // the default display from a plain Context.
    @SuppressWarnings("deprecation")
    @Override
    public DisplayInfo getDisplayInfo() {
        Log.i(TAG, "getDisplayInfo");
        Display display = null;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        if (display == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
        }
        if (display == null) {
            Log.e(TAG, "getDisplayInfo: no default display");
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int brightness;
        synchronized (lock) {
            brightness = hmdBrightness;
        }
        // Physical size in millimetres, from the pixel count and the dpi.
        float physicalWidth = metrics.xdpi > 0 ? metrics.widthPixels / metrics.xdpi * 25.4f : 0f;
        float physicalHeight = metrics.ydpi > 0 ? metrics.heightPixels / metrics.ydpi * 25.4f : 0f;
        return new DisplayInfo(0, display.getDisplayId(), metrics.widthPixels, metrics.heightPixels,
                metrics.xdpi, metrics.ydpi, display.getRefreshRate(), 0, display.getRotation(),
                physicalWidth, physicalHeight, brightness, 0f, new int[1], Build.MANUFACTURER,
                0, 0f, new float[4]);
    }

    @Override
    public LensParameters getLensInfo() {
        Log.i(TAG, "getLensInfo");
        float[] distortion = new float[20];
        distortion[0] = 1f;
        return new LensParameters(0.062f, 90f, 0.037f, 0, distortion, new float[4], new int[4]);
    }

    @Override
    public int getVRMode() {
        Log.i(TAG, "getVRMode");
        synchronized (lock) {
            return vrMode;
        }
    }

    @Override
    public TrackingData getTrackingDataExt(long predictionTimeNs) {
        Log.i(TAG, "getTrackingDataExt " + predictionTimeNs);
        float[] rotation = new float[4];
        float[] position = new float[3];
        byte[] buffer = new byte[POSE_BUFFER_SIZE];
        int type;
        synchronized (lock) {
            for (int i = 0; i < 4; i++) {
                rotation[i] = pose.getFloat(POSE_ROTATION_OFFSET + 4 * i);
            }
            for (int i = 0; i < 3; i++) {
                position[i] = pose.getFloat(POSE_POSITION_OFFSET + 4 * i);
            }
            type = pose.getInt(POSE_TYPE_OFFSET);
            for (int i = 0; i < POSE_BUFFER_SIZE; i++) {
                buffer[i] = pose.get(POSE_BUFFER_OFFSET + i);
            }
        }
        return new TrackingData(rotation, position, type, buffer);
    }

    @Override
    public int hasFeature(String name) {
        Log.i(TAG, "hasFeature " + name);
        synchronized (lock) {
            return name != null && features.contains(name) ? 1 : 0;
        }
    }

    /** Host hook: hasFeature(name) answers 1 from now on. */
    public void addFeature(String name) {
        synchronized (lock) {
            features.add(name);
        }
    }

    @Override
    public int startVRMode() {
        Log.i(TAG, "startVRMode");
        synchronized (lock) {
            if (vrMode == Constants.PVR_VRMODE_STARTED) {
                return 0;
            }
            vrMode = Constants.PVR_VRMODE_STARTING;
            Log.i(TAG, "VR mode starting");
            vrMode = Constants.PVR_VRMODE_STARTED;
            Log.i(TAG, "VR mode started");
        }
        return 0;
    }

    @Override
    public int stopVRMode() {
        Log.i(TAG, "stopVRMode");
        synchronized (lock) {
            if (vrMode == Constants.PVR_VRMODE_STOPPED) {
                return 0;
            }
            vrMode = Constants.PVR_VRMODE_STOPPING;
            Log.i(TAG, "VR mode stopping");
            vrMode = Constants.PVR_VRMODE_STOPPED;
            Log.i(TAG, "VR mode stopped");
        }
        return 0;
    }

    @Override
    public int setThreadPriority(int tid, int prio, int policy) {
        Log.i(TAG, "setThreadPriority tid=" + tid + " prio=" + prio + " policy=" + policy);
        synchronized (lock) {
            threadPriorities.put(tid, new int[] {prio, policy});
        }
        return 0;
    }

    @Override
    public int setThreadAffinity(int tid, int mask, boolean isExplicit) {
        Log.i(TAG, "setThreadAffinity tid=" + tid + " mask=" + mask + " explicit=" + isExplicit);
        synchronized (lock) {
            threadAffinities.put(tid, mask);
        }
        return 0;
    }

    @Override
    public int getSupportedTrackingMode() {
        Log.i(TAG, "getSupportedTrackingMode");
        return SUPPORTED_TRACKING_MODES;
    }

    @Override
    public int setTrackingMode(int trackingMode) {
        Log.i(TAG, "setTrackingMode " + trackingMode);
        if ((trackingMode & ~SUPPORTED_TRACKING_MODES) != 0) {
            Log.w(TAG, "setTrackingMode: mode " + trackingMode + " not supported");
            return -1;
        }
        synchronized (lock) {
            this.trackingMode = trackingMode;
        }
        return 0;
    }

    @Override
    public int setParameter(String key, String value) {
        Log.i(TAG, "setParameter " + key + "=" + value);
        if (key == null) {
            return -1;
        }
        synchronized (lock) {
            if (value == null) {
                parameters.remove(key);
            } else {
                parameters.put(key, value);
            }
        }
        return 0;
    }

    @Override
    public String getParameter(String key) {
        Log.i(TAG, "getParameter " + key);
        synchronized (lock) {
            return parameters.get(key);
        }
    }

    @Override
    public int hmdIsExist() {
        Log.i(TAG, "hmdIsExist");
        synchronized (lock) {
            return hmdExist ? 1 : 0;
        }
    }

    /** Host hook: false takes the headset away (hmdIsExist answers 0), true puts it back. */
    public void setHmdExist(boolean exist) {
        synchronized (lock) {
            hmdExist = exist;
        }
    }

    @Override
    public int hmdGetProximitySensorStatus() {
        Log.i(TAG, "hmdGetProximitySensorStatus");
        synchronized (lock) {
            return proximitySensorStatus;
        }
    }

    @Override
    public int hmdSetProximitySensorStatus(int enable) {
        Log.i(TAG, "hmdSetProximitySensorStatus " + enable);
        synchronized (lock) {
            proximitySensorStatus = enable;
        }
        return 0;
    }

    @Override
    public int hmdGetProximitySensorDelayTime() {
        Log.i(TAG, "hmdGetProximitySensorDelayTime");
        synchronized (lock) {
            return proximitySensorDelayTime;
        }
    }

    @Override
    public int hmdSetProximitySensorDelayTime(int delay) {
        Log.i(TAG, "hmdSetProximitySensorDelayTime " + delay);
        if (delay < 0) {
            return -1;
        }
        synchronized (lock) {
            proximitySensorDelayTime = delay;
        }
        return 0;
    }

    @Override
    public int hmdGetScreenBrightness() {
        Log.i(TAG, "hmdGetScreenBrightness");
        synchronized (lock) {
            return hmdBrightness;
        }
    }

    @Override
    public int hmdSetScreenBrightness(int bright) {
        Log.i(TAG, "hmdSetScreenBrightness " + bright);
        if (bright < 0 || bright > 255) {
            return -1;
        }
        synchronized (lock) {
            hmdBrightness = bright;
        }
        return 0;
    }

    @Override
    public int hmdSetFeature(byte[] data) {
        Log.i(TAG, "hmdSetFeature " + Arrays.toString(data));
        if (data == null) {
            return -1;
        }
        synchronized (lock) {
            hmdFeature = data.clone();
        }
        return 0;
    }

    @Override
    public byte[] hmdGetFeature(byte[] data) {
        // The request bytes are only logged; the answer is what hmdSetFeature kept last.
        Log.i(TAG, "hmdGetFeature " + Arrays.toString(data));
        synchronized (lock) {
            return hmdFeature.clone();
        }
    }

    @Override
    public int resetTracking(int option) {
        Log.i(TAG, "resetTracking option=" + option);
        synchronized (lock) {
            // The pose goes back to identity; the type (tracked or not) stays.
            writePose(new float[] {0f, 0f, 0f, 1f}, new float[] {0f, 0f, 0f}, pose.getInt(POSE_TYPE_OFFSET));
        }
        return 0;
    }

    @Override
    public BatteryInfo getBatteryInfo() {
        Log.i(TAG, "getBatteryInfo");
        // Status 3 is BatteryManager.BATTERY_STATUS_DISCHARGING.
        return new BatteryInfo(3, 100, 25f, 0, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        Log.i(TAG, "getVersionInfo");
        return new VersionInfo("1.0.0", 1, "0000000000", "", "", "");
    }

    @Override
    public int hmdSetAudioStatus(int status) {
        Log.i(TAG, "hmdSetAudioStatus " + status);
        synchronized (lock) {
            audioStatus = status;
        }
        return 0;
    }

    @Override
    public int hmdGetAudioStatus() {
        Log.i(TAG, "hmdGetAudioStatus");
        synchronized (lock) {
            return audioStatus;
        }
    }

    @Override
    public int hmdSetMouseStatus(int status) {
        Log.i(TAG, "hmdSetMouseStatus " + status);
        synchronized (lock) {
            mouseStatus = status;
        }
        return 0;
    }

    @Override
    public int hmdGetMouseStatus() {
        Log.i(TAG, "hmdGetMouseStatus");
        synchronized (lock) {
            return mouseStatus;
        }
    }

    @Override
    public int hmdSetMouseControl(int action, int x, int y) {
        Log.i(TAG, "hmdSetMouseControl action=" + action + " x=" + x + " y=" + y);
        synchronized (lock) {
            lastInput = new int[] {action, x, y};
        }
        return 0;
    }

    @Override
    public int touchControl(int action, int x, int y) {
        Log.i(TAG, "touchControl action=" + action + " x=" + x + " y=" + y);
        synchronized (lock) {
            lastInput = new int[] {action, x, y};
        }
        return 0;
    }

    /**
     * Host getter: {action, x, y} of the last hmdSetMouseControl or touchControl, or null before
     * the first.
     */
    public int[] lastInput() {
        synchronized (lock) {
            return lastInput == null ? null : lastInput.clone();
        }
    }

    @Override
    public ParcelFileDescriptor getShareMemoryFd() {
        Log.i(TAG, "getShareMemoryFd");
        try {
            return ParcelFileDescriptor.open(poseFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getShareMemoryFd: " + e);
            return null;
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        synchronized (lock) {
            paused = false;
        }
    }

    /** Host getter: true between onPause and onResume. */
    public boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    /**
     * Host hook: writes a tracked pose into the shared memory. rotation is x, y, z, w and position
     * x, y, z.
     */
    public void moveHead(float[] rotation, float[] position) {
        if (rotation == null || rotation.length != 4 || position == null || position.length != 3) {
            throw new IllegalArgumentException("rotation needs 4 floats and position 3");
        }
        synchronized (lock) {
            writePose(rotation, position, POSE_TYPE_TRACKED);
        }
    }

    /** Writes rotation, position and type; the 128-byte buffer stays zero. */
    private void writePose(float[] rotation, float[] position, int type) {
        synchronized (lock) {
            for (int i = 0; i < 4; i++) {
                pose.putFloat(POSE_ROTATION_OFFSET + 4 * i, rotation[i]);
            }
            for (int i = 0; i < 3; i++) {
                pose.putFloat(POSE_POSITION_OFFSET + 4 * i, position[i]);
            }
            pose.putInt(POSE_TYPE_OFFSET, type);
        }
    }
}
