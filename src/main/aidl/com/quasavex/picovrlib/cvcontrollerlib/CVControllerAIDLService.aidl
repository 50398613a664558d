// Binder contract of the hand-controller service (action com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService).
package com.quasavex.picovrlib.cvcontrollerlib;

import com.quasavex.picovrlib.cvcontrollerlib.ICVAIDLServiceCallback;

interface CVControllerAIDLService {
    void registerCallback(ICVAIDLServiceCallback callback);

    // Controller pose and motion
    float[] getControllerSensorState(int ctrlerIndex);
    float[] getControllerSensorData(int ctrlerIndex, in float[] head);
    float[] getControllerSensorDataPredict(int ctrlerIndex, in float[] head, float preTime);
    float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrlerIndex);
    float[] getControllerSensorDataTransfer(int ctrlerIndex);
    float[] getControllerFixedSensorState(int ctrlerIndex);
    float[] getController6dofPose(int ctrlerIndex);
    long getController6dofPoseTime(int ctrlerIndex);
    int getCtrlerPoseStateStatus(int ctrlerIndex);
    float[] getControllerLinearVelocity(int ctrlerIndex);
    float[] getControllerAngularVelocity(int ctrlerIndex);
    float[] getControllerAcceleration(int ctrlerIndex);
    float[] getControllerDistanceInfo(int ctrlerIndex);
    float[] getHeadSensorState();
    void SetHeadDataAndPreTime(in float[] headData, float preTime);
    void SetCenterTransfer(in float[] center, in float[] head, int index);
    void resetControllerSensor(int ctrlerIndex);
    void resetHeadSensorForController();

    // Keys
    int[] getControllerKeyEvent(int ctrlerIndex);
    int[] getCV2ControllerKeyEvent(int ctrlerIndex);
    void setIsEnbleHomeKey(boolean isEnbleHomeKey);
    boolean isEnbleTrigger();

    // Service and controller state
    int getType();
    void setUnityVersion(String unityVersion);
    void startCVControllerThread(int index, int source);
    void stopCVControllerThread(int index, int source);
    int getControllerConnectionState(int ctrlerIndex);
    int getCV2ControllerConnectionState(int index);
    int getControllerBindingState(int ctrlerIndex);
    boolean isChargeing(int ctrlerIndex);
    int GetControllerDofAbilityState(int index);
    void setMainControllerSerialNum(int index);
    int getMainControllerSerialNum();

    // Vibration
    void vibrateControllerStrength(int ctrlerIndex, int strength);
    void vibrateCV2ControllerStrength(float vibratePower, int ctrlerIndex, int strength);

    // Channels
    int getCtrChannel(int ctrlerIndex);
    int setControllerChannel(int ctrlerIndex, int channel);
    int setAllControllerChannel(int ctrlerIndex, int channel);
    int resetChannel();
    void setRFFixedFrequency(int index);
    void startBlePacketLossRate(int index);
    void stopBlePacketLossRate(int index);

    // Queries answered through ICVAIDLServiceCallback
    void getDeviceVersion(int index);
    void getControllerSn(int index);
    void getNDIVersion(int ctrlerIndex);
    void getDeviceBleMac(int index);
    void queryControllerVersionSN(int index);
    void queryUniqueIdentifier();

    // Pairing, binding and power
    void enterPairMode(int ctrlerIndex);
    void enterUSBPairMode(String ctrlerMAC1, String ctrlerMAC2);
    void interruptPairMode();
    void startPairingMode(int ctrlerIndex);
    void stopPairingMode(int ctrlerIndex);
    int getStationPairState();
    void setControllerUnbind(int index);
    void setControllerShutdown(int index);
    void setStationRestart();
    void resetStationPower();

    // Firmware updates
    void startStationOtaUpdate();
    void startControllerOtaUpdate(int index, int bin);
    void startCV2StationOtaUpdate(String filePath);
    void startCV2ControllerOtaUpdate(int index, int bin, String binName);
    int getStationOtaUpdateProgress();
    int getControllerOtaUpdateProgress();
}
