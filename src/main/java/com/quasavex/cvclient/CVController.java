/*
 * Tracks one controller, identified by serialNum, by polling ControllerClient and feeding the
 * results to QuasavexSDK. updateConnectState has to run before the rest, because it fills state,
 * deviceType and ability, and most methods return early or give defaults while state is
 * DISCONNECT. updateData is the per-frame step: it reads the sensor and key arrays, runs the home
 * long-press and volume-repeat logic, and works out orientation and position either from the raw
 * sensor or from the SDK arm model. set2sdk pushes the fixed sensor state and button bits to the
 * SDK. getDataPredict returns a pose predicted from the headset's main sensor.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.psmart.vrlib.PLOG;
import com.psmart.vrlib.QuasavexSDK;

public class CVController {
    private final String tag = "CVController";

    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;

    /**
     * A home press held at least this long resets the sensors once; a shorter press, on release,
     * starts the launcher.
     */
    private final long longPressMillis = 500;//ms
    /**
     * When false, updateData uses an all-zero sensor state instead of polling the controller.
     */
    public boolean autoUpdate = true;
    /**
     * A volume key must read as pressed in this many consecutive updateData calls before one
     * volume step is taken.
     */
    private final int volumeRepeatCount = 10;
    private int volumeUpCount = 0;
    private int volumeDownCount = 0;

    private Context context = null;

    protected int serialNum;
    protected int state;
    protected int ability;

    /**
     * Seven values: indexes 0-3 are rotation and 4-6 are position, which updateData divides by
     * 1000 before use.
     */
    private float[] sensorState;
    private float[] acceleration;
    private float[] angularVelocity;
    private int touchPadX, touchPadY;
    private boolean homeButton, appButton, clickButton;
    private boolean volumeUpButton, volumeDownButton;
    private boolean homeLongPressHandled;
    private boolean buttonAX,buttonBY,buttonLG,buttonRG;
    private int triggerValue;
    private int batteryLevel;
    private int handness;
    private float[] orientation;
    private float[] position;
    private int gazeType;
    private float armParamX, armParamY, armParamZ;
    private int armJoint;
    private int handSensorState;
    /**
     * Layout used by updateData: 0-1 touchpad X and Y; 2-6 home, app, click, volume up and volume
     * down, each 1 when pressed; 7 trigger; 8 battery.
     */
    private int[] keyEvents;
    private int[] cv2KeyEvents;
    /**
     * Written only by the constructor and setHeadSensor; updateData and getDataPredict read a
     * parameter or a local of the same name instead.
     */
    protected float[] headSensor;
    public boolean useHeadSensor = true;
    private long homePressTime = 0;
    private long currentTime = 0;
    /**
     * Home state from the previous updateData, compared against the current one to spot press and
     * release edges.
     */
    private boolean previousHomeButton;
    private float trackingOriginY;
    private int deviceType;
    private boolean homeKeyEnabled;

    // 构造函数
    public CVController(Context context) {
        // Starts disconnected. orientation and position are sized 4 and 3 so the arm-model pose
        // calls can fill them in place.
        state = DISCONNECT;
        gazeType = 1;
        armParamX = 0f;
        armParamY = 0f;
        armParamZ = 15f;
        armJoint = 0;
        useHeadSensor = true;
        headSensor = new float[]{0, 0, 0, 0, 0, 0, 0};
        orientation = new float[]{0, 0, 0, 0};
        position = new float[]{0, 0, 0};
        this.context = context;
        homeKeyEnabled = true;

    }

    public void SetArmJoint(int joint) {
        armJoint = joint;
    }

    public int GetArmJoint() {
        return armJoint;
    }

    public void SetGazeType(int gazeType) {
        this.gazeType = gazeType;
    }

    public int GetGazeType() {
        return gazeType;
    }

    public void SetArmModelParm(float valueX, float valueY, float valueZ) {
        armParamX = valueX;
        armParamY = valueY;
        armParamZ = valueZ;
    }

    public float[] GetArmModelParm() {
        // Builds a fresh array, so changing the result leaves the stored parameters untouched.
        return new float[]{armParamX, armParamY, armParamZ};
    }

    public void CVControllerSetIsEnbleHomeKey(boolean isEnable) {
        homeKeyEnabled = isEnable;
    }

    // 更新连接状态
    public void updateConnectState() {
        // ability is only refreshed while connected, so after a disconnect it keeps its last
        // value.
        deviceType = ControllerClient.getType();
        Log.d(tag, "deviceType = " + deviceType);

        state = ControllerClient.getControllerConnectionState(serialNum);
        Log.d(tag, "serialNum = " + serialNum + " state " + state);
        if (state == CONNECT) {
            ability = ControllerClient.getControllerAbility(serialNum);
            PLOG.D(tag, "controller " + serialNum + " ability " + ability);
        }
    }

    public void setVibrateStrength(int value) {
        if (state == DISCONNECT) {
            return;
        }
        ControllerClient.vibrateControllerStrength(serialNum, value);
    }

    /**
     * Resets both the SDK's main sensor and this controller's sensor state; has no effect while
     * disconnected.
     */
    public void resetSensor() {
        if (state == DISCONNECT) {
            return;
        }
        PLOG.I(tag, "controller" + serialNum + " resetSensor");
        QuasavexSDK.resetSensorWithOption(0, 1, 1);
        ControllerClient.resetControllerSensorState(serialNum);
    }

    /**
     * Values come from the last updateData. The four CV2 buttons change only when deviceType is
     * CV2_TYPE, so otherwise they keep their initial false.
     */
    public boolean getButtonState(ButtonNum number) {
        if (state == DISCONNECT) {
            return false;
        }

        switch (number) {
            case home:
                return homeButton;
            case app:
                return appButton;
            case click:
                return clickButton;
            case volumeUp:
                return volumeUpButton;
            case volumeDown:
                return volumeDownButton;
            case buttonAX:
                return buttonAX ;
            case buttonBY:
                return buttonBY;
            case buttonLG:
                return buttonLG;
            case buttonRG:
                return buttonRG;
        }
        return false;
    }

    public int getTriggerNum() {
        if (state == DISCONNECT) {
            return 0;
        } else {
            return triggerValue;
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns the live array. The 3DoF path in updateData fills it in place, but the other path
     * swaps in a new array, so a reference held across updates can go stale.
     */
    public float[] getOrientation() {
        return orientation;
    }

    public float[] getPosition() {
        return position;
    }

    /**
     * Null until updateData has run at least once while connected.
     */
    public float[] getAcc() {
        return acceleration;
    }

    public float[] getAgl() {
        return angularVelocity;
    }

    public int[] getTouchPad() {
        return new int[]{touchPadX, touchPadY};
    }

    public int getSerialNum() {
        return serialNum;
    }

    public int getConnectState() {
        return state;
    }

    public int get6DofAbility() {
        return ability;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setHeadSensor(float x,float y, float z,float a,float b,float c,float w) {
        this.headSensor = new float[]{x,y,z,a,b,c,w};
    }

    /**
     * Returns seven zeros when the SDK gives no head sensor. For CV2 the head data and prediction
     * time go to the client first. For other types, head indexes 4-6 are negated in place before
     * the predict call. Either way, position indexes 4-6 are divided by 1000, so 1500 becomes 1.5.
     */
    public float[] getDataPredict(float pre) {
        float[] headSensor = QuasavexSDK.GetMainSensor();

        float[] ret =  new float[7];
        if (headSensor == null ) {
            PLOG.I(tag, "getDataPredict head sensor is null");
            return ret;
        }
        switch (deviceType){
            case CVControllerManager.CV2_TYPE :
                ControllerClient.SetHeadDataAndPreTime(headSensor, pre);
                ret = ControllerClient.getControllerSensorStateWithHeadDataAndPreTime(this.serialNum);
                break;
            default:
                headSensor[4] = -headSensor[4];
                headSensor[5] = -headSensor[5];
                headSensor[6] = -headSensor[6];
                ret = ControllerClient.getControllerSensorStatePredict(this.serialNum, headSensor, pre);
                break;
        };

        PLOG.D(tag, ret[0] + " "+ret[1]+" "
                +ret[2] +" "+ret[3] +" "
                +ret[4] +" "+ret[5] +" "
                +ret[6]);
        ret[4] = ret[4]/1000;
        ret[5] = ret[5]/1000;
        ret[6] = ret[6]/1000;

        return ret;
    }

    public void setHandness(int h) {
        handness = h;
    }

    public int getHandness() {
        return handness;
    }

    public void setHandSensorState(int s) {
        handSensorState = s;
    }

    // 更新所有数据
    public void updateData(float headSensor[]) {
        // The headSensor parameter supplies the head position offsets added in the 6DoF arm-model
        // branch below.
        if (state == DISCONNECT) {
            return;
        }

        PLOG.D(tag, "controller" + serialNum + " updateData");
        if (autoUpdate) {
            if(useHeadSensor) {
                PLOG.D(tag, "useHeadSensor");
                sensorState = ControllerClient.getControllerSensorState(serialNum, headSensor);
            } else {
                sensorState = ControllerClient.getControllerSensorState(serialNum);
            }
        } else {
            sensorState = new float[]{0, 0, 0, 0, 0, 0, 0};
        }

        acceleration = ControllerClient.getControllerAcceleration(serialNum);
        angularVelocity = ControllerClient.getControllerAngularVelocity(serialNum);
        keyEvents = ControllerClient.getControllerKeyEvent(serialNum);

        // 获取按键事件
        currentTime = System.currentTimeMillis();
        // Saved before homeButton is overwritten, so checkHomeButton can tell a new press from a
        // held one.
        previousHomeButton = homeButton;

        touchPadX = keyEvents[0];
        touchPadY = keyEvents[1];
        homeButton = (keyEvents[2] == 1);
        appButton = (keyEvents[3] == 1);
        clickButton = (keyEvents[4] == 1);
        volumeUpButton = (keyEvents[5] == 1);
        volumeDownButton = (keyEvents[6] == 1);
        triggerValue = keyEvents[7];
        batteryLevel = keyEvents[8];

        // Runs after all key fields are refreshed, because both checks read this frame's button
        // values.
        checkHomeButton();
        checkVolumeButton();

        // 设备类型为 4 时读取额外按键
        if (deviceType == CVControllerManager.CV2_TYPE) {
            cv2KeyEvents = ControllerClient.getCV2ControllerKeyEvent(this.serialNum);
            buttonAX = (cv2KeyEvents[0] == 1);
            buttonBY = (cv2KeyEvents[1] == 1);
            buttonLG = (cv2KeyEvents[2] == 1);
            buttonRG = (cv2KeyEvents[3] == 1);
        }

        //判断是否为3DOF
        float[] rotData = {sensorState[0], sensorState[1], sensorState[2], sensorState[3]};
        float[] posData = {sensorState[4] / 1000, sensorState[5] / 1000, sensorState[6] / 1000};

        // The arm model is used when ability equals 1 or handSensorState is 0; otherwise the raw
        // sensor pose is taken directly.
        if (ability == 1 || handSensorState == 0) {
            PLOG.D(tag, "3Dof , get rotation from armModel");
            QuasavexSDK.setControllerData(rotData, acceleration, angularVelocity, keyEvents);
            QuasavexSDK.setArmModelParameter(handness, gazeType, armParamX, armParamY, armParamZ);
            QuasavexSDK.calcArmModelParameters();
            // Any armJoint outside 1-3 falls back to the pointer pose, the same as 0.
            switch (armJoint) {
                case 1:
                    QuasavexSDK.getWristPose(orientation, position);
                    break;
                case 2:
                    QuasavexSDK.getElbowPose(orientation, position);
                    break;
                case 3:
                    QuasavexSDK.getShoulderPose(orientation, position);
                    break;
                case 0:
                    QuasavexSDK.getPointerPose(orientation, position);
                    break;
                default:
                    QuasavexSDK.getPointerPose(orientation, position);
                    break;
            }//switch

            // The arm-model z is negated before any offset is added.
            position[2] = -position[2];
            // With a tracked head in 6DoF mode, the head position from the parameter is added; in
            // non-6DoF neck mode, only the SDK's tracking-origin height is added to y.
            if (CVControllerManager.headSensorState == 1 && CVControllerManager.is6dof) {
                position[0] += headSensor[4];
                position[1] += headSensor[5];
                position[2] += headSensor[6];
            } else if (!CVControllerManager.is6dof && CVControllerManager.isNeck) {
                trackingOriginY = QuasavexSDK.getUE3DofTrackingOriginPy();
                position[1] += trackingOriginY;
            }
        } else {
            orientation = rotData;
            position = posData;
        }
    }

    // 将手柄数据设置到 sdk 中
    public void set2sdk() {

        // Disconnected: sends an identity rotation (w = 1) at the origin, flagged invalid, so the
        // SDK does not use stale data.
        if (state == DISCONNECT) {
            QuasavexSDK.setReinPosition(0f,
                    0f, 0f, 1f, 0f, 0f, 0f, serialNum, false, 0);
        } else {
            float[] d = ControllerClient.getControllerFixedSensorState(serialNum);
            // Button bits: app adds 4 and click adds 8, so both held gives 12. The position values
            // d[4..6] are sent without the division by 1000 used elsewhere.
            int type = 0;
            if (appButton) {
                type = type | 4;
            }

            if (clickButton) {
                type = type | 8;
            }
            PLOG.D(tag, "set2sdk  " + serialNum + " : " + d[4] + "  " + d[5] + "  " + d[6]);
            QuasavexSDK.setReinPosition(d[0] /*x*/, d[1] /*y*/, d[2] /*z*/, d[3] /*w*/, d[4] /*tx*/, d[5] /*ty*/, d[6] /*tz*/,
                    serialNum, true/*valid*/, type);
        }
    }

    //处理home键逻辑
    private void checkHomeButton() {
        // Timing uses the time stamped in updateData, so detection is only as fine as the update
        // rate. For example, a press at 1000 still held at an update at 1500 resets the sensors
        // once. A release at 1300 starts the launcher if the home key is enabled. A release at
        // 1600 does not, since 600 is not below 500.
        PLOG.D(tag, "controller" + serialNum + " checkHomeButton");
        if (homeButton && !previousHomeButton) {// 按下home键
            homePressTime = currentTime;
            homeLongPressHandled = false;
        } else if (homeButton && previousHomeButton) { // 按住home键
            if (currentTime - homePressTime >= longPressMillis && !homeLongPressHandled) {
                resetSensor();
                homeLongPressHandled = true;
            }
        } else if (!homeButton && previousHomeButton) { // 抬起home键
            if (currentTime - homePressTime < longPressMillis) {
                if(homeKeyEnabled) {
                    ControllerClient.startLauncher();
                }
            }
            homePressTime = currentTime;
            homeLongPressHandled = false;
        }
    }

    // 处理音量键逻辑
    private void checkVolumeButton() {
        // Example: volume up held for 25 updates steps the volume at updates 10 and 20. Any update
        // where the key is up clears the count. A null context skips the step, but the count is
        // still reset.
        PLOG.D(tag, "controller" + serialNum + " checkVolumeButton");
        if (volumeUpButton) {
            volumeUpCount++;
        } else {
            volumeUpCount = 0;
        }

        if (volumeDownButton) {
            volumeDownCount++;
        } else {
            volumeDownCount = 0;
        }

        if (volumeUpCount >= volumeRepeatCount) {
            if (context != null) {
                ControllerClient.turnUpVolume(context);
            }
            volumeUpCount = 0;
        }

        if (volumeDownCount >= volumeRepeatCount) {
            if (context != null) {
                ControllerClient.turnDownVolume(context);
            }
            volumeDownCount = 0;
        }
    }
}
