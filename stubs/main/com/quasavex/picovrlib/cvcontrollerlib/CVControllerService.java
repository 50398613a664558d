// Stand-in for the hand-controller service: a plain binder for two controllers (index 0 and 1)
// that keeps what it is told and answers from that state. A host (launcher or test) drives the
// controllers through the public hooks below (connect, setKeys, move, ...). Calls that change state
// are logged with tag "CVControllerService" (settings at info level, per-frame data at debug
// level), so a run shows what the service received; the per-frame getters are not logged.
// Contract indexes other than 0 and 1 get the zero answer and setters ignore them; the host hooks
// throw IllegalArgumentException for them.
package com.quasavex.picovrlib.cvcontrollerlib;

import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public class CVControllerService extends CVControllerAIDLService.Stub {
    private static final String TAG = "CVControllerService";

    private static final int COUNT = 2;

    // Per controller. Position is in millimetres, rotation a quaternion x, y, z, w.
    private final int[] connection = new int[COUNT];
    private final int[][] keys = new int[COUNT][9];
    private final int[][] cv2Keys = new int[COUNT][4];
    private final float[][] rotation = {{0f, 0f, 0f, 1f}, {0f, 0f, 0f, 1f}};
    private final float[][] position = new float[COUNT][3];
    private final long[] poseTime = new long[COUNT];
    private final float[][] acceleration = new float[COUNT][3];
    private final float[][] angularVelocity = new float[COUNT][3];
    private final int[] ability = {1, 1};
    private final int[] channel = new int[COUNT];
    private final int[] binding = new int[COUNT];
    private final int[] vibration = new int[COUNT];

    // Service-wide.
    private int type = 3;
    private int mainController = 0;
    private int handness = 0;
    private ICVAIDLServiceCallback callback = null;
    private String unityVersion = null;
    private boolean homeKeyEnabled = true;
    private float[] headData = {0f, 0f, 0f, 1f, 0f, 0f, 0f};
    private float preTime = 0f;
    private float[] center = new float[3];
    private boolean threadRunning = false;
    private int headSensorState = 0;
    private int handSensorState = 0;
    private int pairState = 0;

    private interface Feedback {
        void send(ICVAIDLServiceCallback callback) throws RemoteException;
    }

    /**
     * Calls the registered callback outside the lock; a null callback means nothing is told.
     */
    private void tell(String what, Feedback feedback) {
        ICVAIDLServiceCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            Log.d(TAG, "no callback, not told: " + what);
            return;
        }
        try {
            feedback.send(target);
        } catch (RemoteException e) {
            Log.e(TAG, "callback failed: " + what, e);
        }
    }

    private static boolean valid(int index) {
        return index >= 0 && index < COUNT;
    }

    private static void checkIndex(int index) {
        if (!valid(index)) {
            throw new IllegalArgumentException("controller index " + index);
        }
    }

    private static void checkLength(String name, int[] values, int length) {
        if (values == null || values.length != length) {
            throw new IllegalArgumentException(name + " needs " + length + " values");
        }
    }

    private static void checkLength(String name, float[] values, int length) {
        if (values == null || values.length != length) {
            throw new IllegalArgumentException(name + " needs " + length + " values");
        }
    }

    // ---- Host hooks ----

    public void connect(int index, boolean connected) {
        checkIndex(index);
        int state = connected ? 1 : 0;
        synchronized (this) {
            connection[index] = state;
            if (connected) {
                binding[index] = 1;
            }
        }
        Log.i(TAG, "connect " + index + " state " + state);
        tell("feedbackConnectStatus", cb -> cb.feedbackConnectStatus(index, state));
    }

    public synchronized void setKeys(int index, int[] keys9) {
        checkIndex(index);
        checkLength("keys9", keys9, 9);
        System.arraycopy(keys9, 0, keys[index], 0, 9);
        Log.d(TAG, "setKeys " + index + " " + Arrays.toString(keys9));
    }

    public synchronized void setCV2Keys(int index, int[] keys4) {
        checkIndex(index);
        checkLength("keys4", keys4, 4);
        System.arraycopy(keys4, 0, cv2Keys[index], 0, 4);
        Log.d(TAG, "setCV2Keys " + index + " " + Arrays.toString(keys4));
    }

    public synchronized void move(int index, float[] rotation, float[] positionMm) {
        checkIndex(index);
        checkLength("rotation", rotation, 4);
        checkLength("positionMm", positionMm, 3);
        System.arraycopy(rotation, 0, this.rotation[index], 0, 4);
        System.arraycopy(positionMm, 0, position[index], 0, 3);
        poseTime[index] = System.currentTimeMillis();
        Log.d(TAG, "move " + index + " " + Arrays.toString(rotation) + " " + Arrays.toString(positionMm));
    }

    public synchronized void setMotion(int index, float[] acceleration, float[] angularVelocity) {
        checkIndex(index);
        checkLength("acceleration", acceleration, 3);
        checkLength("angularVelocity", angularVelocity, 3);
        System.arraycopy(acceleration, 0, this.acceleration[index], 0, 3);
        System.arraycopy(angularVelocity, 0, this.angularVelocity[index], 0, 3);
        Log.d(TAG, "setMotion " + index + " " + Arrays.toString(acceleration) + " " + Arrays.toString(angularVelocity));
    }

    public synchronized void setType(int type) {
        this.type = type;
        Log.i(TAG, "setType " + type);
    }

    public void setHandness(int handness) {
        synchronized (this) {
            this.handness = handness;
        }
        Log.i(TAG, "setHandness " + handness);
        tell("feedbackHandNessSerialNumChanged", cb -> cb.feedbackHandNessSerialNumChanged(handness));
    }

    public synchronized void setAbility(int index, int ability) {
        checkIndex(index);
        this.ability[index] = ability;
        Log.i(TAG, "setAbility " + index + " " + ability);
    }

    public void setChannel(int index, int channel) {
        checkIndex(index);
        synchronized (this) {
            this.channel[index] = channel;
        }
        Log.i(TAG, "setChannel " + index + " " + channel);
        tell("feedbackDeviceChannel", cb -> cb.feedbackDeviceChannel(index, channel));
    }

    public synchronized boolean isThreadRunning() {
        return threadRunning;
    }

    public synchronized int getHandness() {
        return handness;
    }

    // ---- Contract ----

    @Override
    public synchronized void registerCallback(ICVAIDLServiceCallback callback) {
        this.callback = callback;
        Log.i(TAG, "registerCallback " + (callback != null));
    }

    /**
     * x, y, z, w, then the position in millimetres; 7 zeros for an unknown index.
     */
    private synchronized float[] pose(int index) {
        float[] pose = new float[7];
        if (valid(index)) {
            System.arraycopy(rotation[index], 0, pose, 0, 4);
            System.arraycopy(position[index], 0, pose, 4, 3);
        }
        return pose;
    }

    private synchronized float[] three(float[][] values, int index) {
        return valid(index) ? values[index].clone() : new float[3];
    }

    @Override
    public float[] getControllerSensorState(int ctrlerIndex) {
        return pose(ctrlerIndex);
    }

    /**
     * The head is ignored: the pose is answered as the host set it.
     */
    @Override
    public float[] getControllerSensorData(int ctrlerIndex, float[] head) {
        return pose(ctrlerIndex);
    }

    /**
     * The head and the prediction time are ignored: no prediction, the current pose.
     */
    @Override
    public float[] getControllerSensorDataPredict(int ctrlerIndex, float[] head, float preTime) {
        return pose(ctrlerIndex);
    }

    @Override
    public float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrlerIndex) {
        return pose(ctrlerIndex);
    }

    @Override
    public float[] getControllerSensorDataTransfer(int ctrlerIndex) {
        return pose(ctrlerIndex);
    }

    @Override
    public float[] getControllerFixedSensorState(int ctrlerIndex) {
        return pose(ctrlerIndex);
    }

    @Override
    public float[] getController6dofPose(int ctrlerIndex) {
        return pose(ctrlerIndex);
    }

    /**
     * Wall-clock milliseconds of the last move, 0 before any.
     */
    @Override
    public synchronized long getController6dofPoseTime(int ctrlerIndex) {
        return valid(ctrlerIndex) ? poseTime[ctrlerIndex] : 0L;
    }

    @Override
    public int getCtrlerPoseStateStatus(int ctrlerIndex) {
        return 0;
    }

    @Override
    public float[] getControllerLinearVelocity(int ctrlerIndex) {
        return new float[3];
    }

    @Override
    public float[] getControllerAngularVelocity(int ctrlerIndex) {
        return three(angularVelocity, ctrlerIndex);
    }

    @Override
    public float[] getControllerAcceleration(int ctrlerIndex) {
        return three(acceleration, ctrlerIndex);
    }

    @Override
    public float[] getControllerDistanceInfo(int ctrlerIndex) {
        return new float[3];
    }

    /**
     * The head data last given to SetHeadDataAndPreTime; identity and zero position before that.
     */
    @Override
    public synchronized float[] getHeadSensorState() {
        return headData.clone();
    }

    @Override
    public synchronized void SetHeadDataAndPreTime(float[] headData, float preTime) {
        this.headData = headData != null ? headData.clone() : new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f};
        this.preTime = preTime;
        Log.d(TAG, "SetHeadDataAndPreTime " + Arrays.toString(headData) + " " + preTime);
    }

    @Override
    public synchronized void SetCenterTransfer(float[] center, float[] head, int index) {
        this.center = center != null ? center.clone() : new float[3];
        Log.i(TAG, "SetCenterTransfer " + Arrays.toString(center) + " " + Arrays.toString(head) + " " + index);
    }

    @Override
    public synchronized void resetControllerSensor(int ctrlerIndex) {
        Log.i(TAG, "resetControllerSensor " + ctrlerIndex);
        if (valid(ctrlerIndex)) {
            rotation[ctrlerIndex] = new float[] {0f, 0f, 0f, 1f};
        }
    }

    @Override
    public synchronized void resetHeadSensorForController() {
        Log.i(TAG, "resetHeadSensorForController");
        headData = new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f};
    }

    /**
     * touchX, touchY, home, app, click, volumeUp, volumeDown, trigger 0..255, battery.
     */
    @Override
    public synchronized int[] getControllerKeyEvent(int ctrlerIndex) {
        return valid(ctrlerIndex) ? keys[ctrlerIndex].clone() : new int[9];
    }

    /**
     * AX, BY, LG, RG.
     */
    @Override
    public synchronized int[] getCV2ControllerKeyEvent(int ctrlerIndex) {
        return valid(ctrlerIndex) ? cv2Keys[ctrlerIndex].clone() : new int[4];
    }

    @Override
    public synchronized void setIsEnbleHomeKey(boolean isEnbleHomeKey) {
        homeKeyEnabled = isEnbleHomeKey;
        Log.i(TAG, "setIsEnbleHomeKey " + isEnbleHomeKey);
    }

    @Override
    public boolean isEnbleTrigger() {
        return false;
    }

    @Override
    public synchronized int getType() {
        return type;
    }

    @Override
    public synchronized void setUnityVersion(String unityVersion) {
        this.unityVersion = unityVersion;
        Log.i(TAG, "setUnityVersion " + unityVersion);
    }

    /**
     * The arguments are the head and hand sensor states (1 = 6DoF) the client runs with.
     */
    @Override
    public void startCVControllerThread(int index, int source) {
        synchronized (this) {
            threadRunning = true;
            headSensorState = index;
            handSensorState = source;
        }
        Log.i(TAG, "startCVControllerThread " + index + " " + source);
        tell("feedbackControllerThreadStarted", cb -> cb.feedbackControllerThreadStarted());
    }

    @Override
    public synchronized void stopCVControllerThread(int index, int source) {
        threadRunning = false;
        Log.i(TAG, "stopCVControllerThread " + index + " " + source);
    }

    @Override
    public synchronized int getControllerConnectionState(int ctrlerIndex) {
        return valid(ctrlerIndex) ? connection[ctrlerIndex] : 0;
    }

    @Override
    public int getCV2ControllerConnectionState(int index) {
        return getControllerConnectionState(index);
    }

    @Override
    public synchronized int getControllerBindingState(int ctrlerIndex) {
        return valid(ctrlerIndex) ? binding[ctrlerIndex] : 0;
    }

    @Override
    public boolean isChargeing(int ctrlerIndex) {
        return false;
    }

    @Override
    public synchronized int GetControllerDofAbilityState(int index) {
        return valid(index) ? ability[index] : 0;
    }

    @Override
    public void setMainControllerSerialNum(int index) {
        synchronized (this) {
            mainController = index;
        }
        Log.i(TAG, "setMainControllerSerialNum " + index);
        tell("feedbackMainControllerSerialNumChanged", cb -> cb.feedbackMainControllerSerialNumChanged(index));
    }

    @Override
    public synchronized int getMainControllerSerialNum() {
        return mainController;
    }

    @Override
    public synchronized void vibrateControllerStrength(int ctrlerIndex, int strength) {
        Log.i(TAG, "vibrateControllerStrength " + ctrlerIndex + " " + strength);
        if (valid(ctrlerIndex)) {
            vibration[ctrlerIndex] = strength;
        }
    }

    @Override
    public synchronized void vibrateCV2ControllerStrength(float vibratePower, int ctrlerIndex, int strength) {
        Log.i(TAG, "vibrateCV2ControllerStrength " + vibratePower + " " + ctrlerIndex + " " + strength);
        if (valid(ctrlerIndex)) {
            vibration[ctrlerIndex] = strength;
        }
    }

    @Override
    public synchronized int getCtrChannel(int ctrlerIndex) {
        return valid(ctrlerIndex) ? channel[ctrlerIndex] : 0;
    }

    /**
     * 0 when set (the channel is then reported through feedbackDeviceChannel), -1 for an unknown
     * index.
     */
    @Override
    public int setControllerChannel(int ctrlerIndex, int channel) {
        if (!valid(ctrlerIndex)) {
            Log.w(TAG, "setControllerChannel unknown index " + ctrlerIndex);
            return -1;
        }
        setChannel(ctrlerIndex, channel);
        return 0;
    }

    /**
     * Sets both controllers' channel; ctrlerIndex is only logged.
     */
    @Override
    public int setAllControllerChannel(int ctrlerIndex, int channel) {
        Log.i(TAG, "setAllControllerChannel " + ctrlerIndex + " " + channel);
        setChannel(0, channel);
        setChannel(1, channel);
        return 0;
    }

    @Override
    public int resetChannel() {
        Log.i(TAG, "resetChannel");
        setChannel(0, 0);
        setChannel(1, 0);
        return 0;
    }

    @Override
    public void setRFFixedFrequency(int index) {
        Log.i(TAG, "setRFFixedFrequency " + index);
    }

    @Override
    public void startBlePacketLossRate(int index) {
        Log.i(TAG, "startBlePacketLossRate " + index);
    }

    @Override
    public void stopBlePacketLossRate(int index) {
        Log.i(TAG, "stopBlePacketLossRate " + index);
    }

    // Queries: the stand-in has no firmware, so each is answered with an empty string.

    @Override
    public void getDeviceVersion(int index) {
        Log.i(TAG, "getDeviceVersion " + index);
        tell("feedbackControllerDeviceVersion", cb -> cb.feedbackControllerDeviceVersion(index, ""));
    }

    @Override
    public void getControllerSn(int index) {
        Log.i(TAG, "getControllerSn " + index);
        tell("feedbackControllerControllerSn", cb -> cb.feedbackControllerControllerSn(index, ""));
    }

    @Override
    public void getNDIVersion(int ctrlerIndex) {
        Log.i(TAG, "getNDIVersion " + ctrlerIndex);
        tell("feedbackControllerNDIVersion", cb -> cb.feedbackControllerNDIVersion(ctrlerIndex, ""));
    }

    @Override
    public void getDeviceBleMac(int index) {
        Log.i(TAG, "getDeviceBleMac " + index);
        tell("feedbackControllerDeviceBleMac", cb -> cb.feedbackControllerDeviceBleMac(index, ""));
    }

    @Override
    public void queryControllerVersionSN(int index) {
        Log.i(TAG, "queryControllerVersionSN " + index);
        tell("feedbackControllerDeviceVersionSN", cb -> cb.feedbackControllerDeviceVersionSN(index, ""));
    }

    @Override
    public void queryUniqueIdentifier() {
        Log.i(TAG, "queryUniqueIdentifier");
        tell("feedbackControllerUniqueIdentifier", cb -> cb.feedbackControllerUniqueIdentifier(""));
    }

    // Pairing, binding and power. The pair state is 1 while pairing, 0 otherwise.

    @Override
    public synchronized void enterPairMode(int ctrlerIndex) {
        pairState = 1;
        Log.i(TAG, "enterPairMode " + ctrlerIndex);
    }

    @Override
    public synchronized void enterUSBPairMode(String ctrlerMAC1, String ctrlerMAC2) {
        pairState = 1;
        Log.i(TAG, "enterUSBPairMode " + ctrlerMAC1 + " " + ctrlerMAC2);
    }

    @Override
    public synchronized void interruptPairMode() {
        pairState = 0;
        Log.i(TAG, "interruptPairMode");
    }

    @Override
    public synchronized void startPairingMode(int ctrlerIndex) {
        pairState = 1;
        Log.i(TAG, "startPairingMode " + ctrlerIndex);
    }

    @Override
    public synchronized void stopPairingMode(int ctrlerIndex) {
        pairState = 0;
        Log.i(TAG, "stopPairingMode " + ctrlerIndex);
    }

    @Override
    public synchronized int getStationPairState() {
        return pairState;
    }

    /**
     * Clears the binding (the connection is kept) and reports feedbackControllerUnbind.
     */
    @Override
    public void setControllerUnbind(int index) {
        Log.i(TAG, "setControllerUnbind " + index);
        if (!valid(index)) {
            return;
        }
        synchronized (this) {
            binding[index] = 0;
        }
        tell("feedbackControllerUnbind", cb -> cb.feedbackControllerUnbind(index));
    }

    /**
     * A shut-down controller is disconnected, as connect(index, false).
     */
    @Override
    public void setControllerShutdown(int index) {
        Log.i(TAG, "setControllerShutdown " + index);
        if (valid(index)) {
            connect(index, false);
        }
    }

    @Override
    public void setStationRestart() {
        Log.i(TAG, "setStationRestart");
    }

    @Override
    public void resetStationPower() {
        Log.i(TAG, "resetStationPower");
    }

    // Firmware updates: logged only; the progress stays 0.

    @Override
    public void startStationOtaUpdate() {
        Log.i(TAG, "startStationOtaUpdate");
    }

    @Override
    public void startControllerOtaUpdate(int index, int bin) {
        Log.i(TAG, "startControllerOtaUpdate " + index + " " + bin);
    }

    @Override
    public void startCV2StationOtaUpdate(String filePath) {
        Log.i(TAG, "startCV2StationOtaUpdate " + filePath);
    }

    @Override
    public void startCV2ControllerOtaUpdate(int index, int bin, String binName) {
        Log.i(TAG, "startCV2ControllerOtaUpdate " + index + " " + bin + " " + binName);
    }

    @Override
    public int getStationOtaUpdateProgress() {
        return 0;
    }

    @Override
    public int getControllerOtaUpdateProgress() {
        return 0;
    }
}
