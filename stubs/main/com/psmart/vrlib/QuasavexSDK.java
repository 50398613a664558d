// Stand-in for the headset's native renderer runtime: plain Java, all static. Every call is logged
// with tag "QuasavexSDK" (lifecycle and settings calls at info level, the per-frame pose and
// controller calls at debug level), and the state each call changes is kept in public static
// fields so a run or a test can read what the activity and the controllers told the runtime.
package com.psmart.vrlib;

import android.os.SystemProperties;
import android.util.Log;

import com.prilevik.pvrservice.PvrServiceManager;
import com.prilevik.pvrservice.TrackingData;

import java.util.Arrays;

public class QuasavexSDK {
    private static final String TAG = "QuasavexSDK";

    /**
     * True while the loading logo is showing; the activity sets and reads it directly.
     */
    public static boolean isunitylogo = false;

    public static boolean javaService = false;
    public static boolean phoneHmdType = false;

    public static int cpuLevel = 0;
    public static int gpuLevel = 0;

    /**
     * Number of PauseATWThread calls so far.
     */
    public static int pauseAtwThreadCount = 0;

    public static boolean deviceEnabled = false;
    public static boolean headTrackerStarted = false;
    public static boolean displayAdded = false;

    public static int singleBuffer = 0;
    public static int msaa = 0;

    /**
     * Where GetMainSensor reads the head pose from; null means no head pose.
     */
    public static PvrServiceManager headTrackingSource = null;

    /**
     * Last controller rotation (x, y, z, w) from setControllerData; identity until then.
     */
    public static float[] controllerRotation = {0f, 0f, 0f, 1f};

    public static int armHandness = 0;
    public static int armGazeType = 0;
    public static float armParamX = 0f;
    public static float armParamY = 0f;
    public static float armParamZ = 0f;

    /**
     * Joint positions (x, y, z) in metres, written by calcArmModelParameters.
     */
    public static float[] pointerPosition = new float[3];
    public static float[] wristPosition = new float[3];
    public static float[] elbowPosition = new float[3];
    public static float[] shoulderPosition = new float[3];

    /**
     * Last pose per controller (index = hand 0 or 1): x, y, z, w, px, py, pz.
     */
    public static float[][] reinPoses = new float[2][7];
    public static boolean[] reinValid = new boolean[2];
    public static int[] reinKeyType = new int[2];

    /**
     * Number of resetSensorWithOption calls so far.
     */
    public static int resetSensorCount = 0;

    /**
     * The 3DoF tracking origin height returned by getUE3DofTrackingOriginPy.
     */
    public static float ue3DofTrackingOriginPy = 0f;

    public static void isJavaService(boolean value) {
        Log.i(TAG, "isJavaService " + value);
        javaService = value;
    }

    public static void isPhoneHmdType(boolean value) {
        Log.i(TAG, "isPhoneHmdType " + value);
        phoneHmdType = value;
    }

    /**
     * Device settings come from the system property "pvr.config.<id>"; -1 when it is not set.
     */
    public static int GetIntConfig(int id) {
        int value = SystemProperties.getInt("pvr.config." + id, -1);
        Log.i(TAG, "GetIntConfig " + id + " = " + value);
        return value;
    }

    public static void SetCpuLevel(int level) {
        Log.i(TAG, "SetCpuLevel " + level);
        cpuLevel = level;
    }

    public static int GetCpuLevel() {
        Log.i(TAG, "GetCpuLevel = " + cpuLevel);
        return cpuLevel;
    }

    public static void SetGpuLevel(int level) {
        Log.i(TAG, "SetGpuLevel " + level);
        gpuLevel = level;
    }

    public static int GetGpuLevel() {
        Log.i(TAG, "GetGpuLevel = " + gpuLevel);
        return gpuLevel;
    }

    public static void deInitConfigs() {
        Log.i(TAG, "deInitConfigs");
    }

    public static void PauseATWThread() {
        Log.i(TAG, "PauseATWThread");
        pauseAtwThreadCount++;
    }

    public static void nativeEnableDevice() {
        Log.i(TAG, "nativeEnableDevice");
        deviceEnabled = true;
    }

    public static void nativeDisableDevice() {
        Log.i(TAG, "nativeDisableDevice");
        deviceEnabled = false;
    }

    public static void nativeawStartHeadTracker() {
        Log.i(TAG, "nativeawStartHeadTracker");
        headTrackerStarted = true;
    }

    public static void nativeawStopHeadTracker() {
        Log.i(TAG, "nativeawStopHeadTracker");
        headTrackerStarted = false;
    }

    public static void nativeDisplayAdded() {
        Log.i(TAG, "nativeDisplayAdded");
        displayAdded = true;
    }

    public static void nativeDisplayRemoved() {
        Log.i(TAG, "nativeDisplayRemoved");
        displayAdded = false;
    }

    public static void setSingleBuffer(int value) {
        Log.i(TAG, "setSingleBuffer " + value);
        singleBuffer = value;
    }

    public static int getSingleBuffer() {
        Log.i(TAG, "getSingleBuffer = " + singleBuffer);
        return singleBuffer;
    }

    public static void setMSAA(int value) {
        Log.i(TAG, "setMSAA " + value);
        msaa = value;
    }

    public static void setHeadTrackingSource(PvrServiceManager source) {
        Log.i(TAG, "setHeadTrackingSource " + source);
        headTrackingSource = source;
    }

    /**
     * Head pose as {x, y, z, w, px, py, pz}, read from the head tracking source for the current
     * time. Null when there is no source or the source has no pose. A new array each call.
     */
    public static float[] GetMainSensor() {
        PvrServiceManager source = headTrackingSource;
        if (source == null) {
            Log.d(TAG, "GetMainSensor: no head tracking source");
            return null;
        }
        TrackingData t = source.getTrackingDataExt(System.nanoTime());
        if (t == null) {
            Log.d(TAG, "GetMainSensor: no tracking data");
            return null;
        }
        float[] rotation = t.getRotation();
        float[] position = t.getPosition();
        float[] pose = {rotation[0], rotation[1], rotation[2], rotation[3],
                position[0], position[1], position[2]};
        Log.d(TAG, "GetMainSensor = " + Arrays.toString(pose));
        return pose;
    }

    /**
     * Only the rotation (x, y, z, w) is kept, copied; the other arguments are logged only.
     */
    public static void setControllerData(float[] rotation, float[] acceleration, float[] angularVelocity, int[] keyEvents) {
        Log.d(TAG, "setControllerData rotation=" + Arrays.toString(rotation)
                + " acceleration=" + Arrays.toString(acceleration)
                + " angularVelocity=" + Arrays.toString(angularVelocity)
                + " keyEvents=" + Arrays.toString(keyEvents));
        if (rotation != null) {
            System.arraycopy(rotation, 0, controllerRotation, 0, 4);
        }
    }

    public static void setArmModelParameter(int handness, int gazeType, float x, float y, float z) {
        Log.d(TAG, "setArmModelParameter handness=" + handness + " gazeType=" + gazeType
                + " x=" + x + " y=" + y + " z=" + z);
        armHandness = handness;
        armGazeType = gazeType;
        armParamX = x;
        armParamY = y;
        armParamZ = z;
    }

    /**
     * A plain arm model, not a real one:
     * pointer = (x, y, z) / 100 metres, with x negated for handness 0 (left hand);
     * wrist = 0.8 * pointer; elbow = 0.5 * pointer; shoulder = (0, 0, 0).
     * The controller rotation and the gaze type do not move the joints.
     */
    public static void calcArmModelParameters() {
        float x = armParamX / 100f;
        float y = armParamY / 100f;
        float z = armParamZ / 100f;
        if (armHandness == 0) {
            x = -x;
        }
        pointerPosition[0] = x;
        pointerPosition[1] = y;
        pointerPosition[2] = z;
        for (int i = 0; i < 3; i++) {
            wristPosition[i] = 0.8f * pointerPosition[i];
            elbowPosition[i] = 0.5f * pointerPosition[i];
            shoulderPosition[i] = 0f;
        }
        Log.d(TAG, "calcArmModelParameters pointer=" + Arrays.toString(pointerPosition)
                + " wrist=" + Arrays.toString(wristPosition)
                + " elbow=" + Arrays.toString(elbowPosition)
                + " shoulder=" + Arrays.toString(shoulderPosition));
    }

    /**
     * The four joint getters fill orientation (4 floats) with the kept controller rotation and
     * position (3 floats) with that joint's position, in place.
     */
    public static void getPointerPose(float[] orientation, float[] position) {
        Log.d(TAG, "getPointerPose");
        System.arraycopy(controllerRotation, 0, orientation, 0, 4);
        System.arraycopy(pointerPosition, 0, position, 0, 3);
    }

    public static void getWristPose(float[] orientation, float[] position) {
        Log.d(TAG, "getWristPose");
        System.arraycopy(controllerRotation, 0, orientation, 0, 4);
        System.arraycopy(wristPosition, 0, position, 0, 3);
    }

    public static void getElbowPose(float[] orientation, float[] position) {
        Log.d(TAG, "getElbowPose");
        System.arraycopy(controllerRotation, 0, orientation, 0, 4);
        System.arraycopy(elbowPosition, 0, position, 0, 3);
    }

    public static void getShoulderPose(float[] orientation, float[] position) {
        Log.d(TAG, "getShoulderPose");
        System.arraycopy(controllerRotation, 0, orientation, 0, 4);
        System.arraycopy(shoulderPosition, 0, position, 0, 3);
    }

    /**
     * Keeps the last pose, valid flag and key type for controller 0 or 1. Other hand values are
     * logged and ignored.
     */
    public static void setReinPosition(float x, float y, float z, float w, float px, float py, float pz,
                                       int hand, boolean valid, int keyType) {
        Log.d(TAG, "setReinPosition hand=" + hand + " valid=" + valid + " keyType=" + keyType
                + " pose=" + x + "," + y + "," + z + "," + w + "," + px + "," + py + "," + pz);
        if (hand < 0 || hand > 1) {
            Log.w(TAG, "setReinPosition ignored, hand " + hand + " is not 0 or 1");
            return;
        }
        float[] pose = reinPoses[hand];
        pose[0] = x;
        pose[1] = y;
        pose[2] = z;
        pose[3] = w;
        pose[4] = px;
        pose[5] = py;
        pose[6] = pz;
        reinValid[hand] = valid;
        reinKeyType[hand] = keyType;
    }

    public static void resetSensorWithOption(int a, int b, int c) {
        Log.i(TAG, "resetSensorWithOption " + a + "," + b + "," + c);
        resetSensorCount++;
    }

    public static float getUE3DofTrackingOriginPy() {
        Log.d(TAG, "getUE3DofTrackingOriginPy = " + ue3DofTrackingOriginPy);
        return ue3DofTrackingOriginPy;
    }
}
