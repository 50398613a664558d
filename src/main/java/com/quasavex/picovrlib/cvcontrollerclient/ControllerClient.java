/*
 * Wraps a controller service that runs in another Android package. bindControllerService binds to
 * it by action and package; the ServiceConnection then stores the AIDL proxy in msCVService and
 * sets serviceBound, and most other static methods forward one call through that proxy. Each
 * remote call is guarded by msCVService != null && serviceBound. When unbound, or when the call
 * throws, most methods return a fixed default (zero arrays, -1, false or 0) or only log, so
 * callers get defaults rather than errors until the asynchronous connection completes. Events
 * pushed back by the service reach the single BindControllerCallback.
 * getControllerKeyEventUnityExt adds per-controller key history, click and long-press timing,
 * touch swipes and rocker regions on top of the raw key arrays.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService;
import com.quasavex.picovrlib.cvcontrollerlib.ICVAIDLServiceCallback;

import java.lang.reflect.Method;

/*
 * Controller library for all application,include get controller info.
 */
public class ControllerClient {
    public static final String TAG = "ControllerClient";

    /**
     * Holds the context most recently passed to bindControllerService or unbindControllerService;
     * startLauncher starts its activity from it, so it stays null until one of those two has run.
     */
    public static Context mContext;
    /**
     * 
     * controller service bound broadcast action
     * 
     */
    public final static String ACION_CONTROLLER_SERVICE_BINDED = "com.quasavex.picovrlib.broadcast.controller.service.binded";
    /**
     * 
     * controller service unbound broadcast action
     * 
     */
    public final static String ACION_CONTROLLER_SERVICE_UNBINDED = "com.quasavex.picovrlib.broadcast.controller.service.unbinded";

    /**
     * Constant value: the class name of Controllers service
     */
    public static final String CONTROLLER_SERVICE_CLASS_NAME = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerService";

    /**
     * Constant value: the action for CV Controller AIDL
     */
    public static final String ACTION_CONTROLLER_SERVICE = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService";

    /**
     * Constant value: the package name of Controllers service
     */
    public static final String CONTROLLER_SERVICE_PACKAGE_NAME = "com.quasavex.picovrlib.cvcontroller";

    /**
     * Extra flag put on the launcher intent.
     */
    public static final String EXTRA_FROM_HOME_KEY = "android.intent.extra.FROM_HOME_KEY";

    /**
     * The game object name for callback with unity version;
     */
    static String unityObjectName = "";

    /**
     * The msCVService for invoke controller methods.
     */
    public static CVControllerAIDLService msCVService = null;

    /**
     * The callback handler for set.
     */
    private static BindControllerCallback bindCallback = null;

    /**
     * The bind service flag for invoke controller methods.
     */
    private static boolean serviceBound = false;

    /**
     * True from bindControllerService until unbindControllerService: the connection is registered
     * even before it connects and after the service process died.
     */
    private static boolean serviceRegistered = false;

    /**
     * The callback of bind service.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs once the asynchronous bind completes, and again after the service process restarts
        // while the binding is still registered. The steps run in order: store the proxy, set
        // serviceBound, register the event stub, then report bindSuccess. Because of this order,
        // the guarded wrapper methods already work by the time bindSuccess or any forwarded event
        // runs.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "scv ServiceConnection Connected ");
            // asInterface wraps the raw binder in the generated AIDL proxy; every wrapper method
            // below talks to the service through this one reference.
            msCVService = CVControllerAIDLService.Stub.asInterface(iBinder);
            // Set before registerCallback so the guard used by every wrapper passes from here on,
            // including inside bindCallback handlers.
            serviceBound = true;
            try {
                // A fresh stub is registered on every connection, so after the service restarts
                // and reconnects, events are delivered again without the caller doing anything.
                msCVService.registerCallback(new ICVAIDLServiceCallback.Stub() {

                    @Override
                    public void feedbackControllerThreadStarted() throws RemoteException {
                        // bindCallback is read when each event arrives, not captured at
                        // registration, so registerBindCallback may be called before or after
                        // binding; with no callback set, the event is dropped.
                        if (bindCallback != null) {
                            bindCallback.onControllerThreadStarted();
                        }
                    }

                    @Override
                    public void feedbackMainControllerSerialNumChanged(int index) {
                        if (bindCallback != null) {
                            bindCallback.onMainControllerSerialNumChanged(index);
                        }
                    }

                    // This and the other empty overrides accept the event and discard it. Only
                    // thread start, main-controller change, connection state, handedness change
                    // and channel change are passed on to bindCallback.
                    @Override
                    public void feedbackDeviceInfo(String devModuleName,
                            String devProductName, int channel) throws RemoteException {

                    }

                    // Forwards the controller index and connection state unchanged to
                    // controllerConnectStateChanged; the meaning of the state values comes from
                    // the service.
                    @Override
                    public void feedbackConnectStatus(int index, int state) {
                        if (bindCallback != null) {
                            bindCallback.controllerConnectStateChanged(index, state);
                        }

                    }

                    @Override
                    public void feedbackControllerDeviceVersion(int index,
                            final String mDeviceVersion)
                            throws RemoteException {
                    }

                    @Override
                    public void feedbackControllerControllerSn(int index, final String mSNCode)
                            throws RemoteException {
                    }

                    @Override
                    public void feedbackControllerUnbind(int index) {
                    }

                    // The handedness event is forwarded as onHandNessChanged with the raw index
                    // from the service.
                    @Override
                    public void feedbackHandNessSerialNumChanged(int index) {
                        if (bindCallback != null) {
                            bindCallback.onHandNessChanged(index);
                        }
                    }

                    @Override
                    public void feedbackControllerStatus(int pairState) {
                    }

                    @Override
                    public void feedbackControllerDeviceBleMac(int index, String devBleMacName) {
                    }

                    @Override
                    public void feedbackControllerDeviceVersionSN(int index,
                            String deviceVersionAndSN)
                            throws RemoteException {
                    }

                    @Override
                    public void feedbackControllerNDIVersion(int index, String ndiVersion)
                            throws RemoteException {

                    }

                    @Override
                    public void feedbackControllerBusyStatus(int isBusy) {
                    }

                    @Override
                    public void feedbackControllerOTAStatusCode(int status, int erroCode)
                            throws RemoteException {
                    }

                    @Override
                    public void feedbackControllerUniqueIdentifier(String UOID) {
                    }

                    @Override
                    public void feedbackControllerCombinedKeyUnbind(int ctrlerIndex) {
                    }

                    @Override
                    public void feedbackStationOTAProgress(int progress) {
                    }

                    @Override
                    public void feedbackStationOTAErroCode(int erroCode) {
                    }

                    @Override
                    public void feedbackControllerOTAProgress(int index, int mOtaProgress,
                            int otaErroCode) {
                    }

                    @Override
                    public void feedbackControllerOTAErroCode(int index, int mOtaState,
                            int mOtaErroCode) {
                    }

                    @Override
                    public void feedbackOTAComplete(int otaResult) {
                    }

                    @Override
                    public void feedbackControllerBlePacketLossRate(int index, float packetLossRate)
                            throws RemoteException {

                    }

                    // The channel event maps to onCVChannelChanged with the controller index and
                    // channel as received.
                    @Override
                    public void feedbackDeviceChannel(int ctrlerIndex, int channel) {
                        if (bindCallback != null) {
                            bindCallback.onCVChannelChanged(ctrlerIndex, channel);
                        }
                    }

                });
            } catch (RemoteException e) {
                // A failed registration is only printed. serviceBound stays true and bindSuccess
                // below still fires, so the proxy is usable for calls even though no events will
                // arrive on this connection.
                e.printStackTrace();
            }
            // bindSuccess comes last, after the proxy and the event registration are in place.
            if (bindCallback != null) {
                bindCallback.bindSuccess();
            }
        }

        // Android calls this when the service process dies, not after unbindControllerService. The
        // binding stays registered, so serviceRegistered is left true and onServiceConnected runs
        // again if the service comes back.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "scv ServiceConnection Disconnected ");
            // Clearing both fields makes every guarded wrapper fall back to its default until the
            // next onServiceConnected.
            msCVService = null;
            serviceBound = false;
            if (bindCallback != null) {
                bindCallback.unbindSuccess();
            }
        }
    };

    /**
     * get the controller's sensor state.
     *
     * @param ctrlerIndex controller index
     * @return the sensor data.the data contains 7 elements,before the 4 elements is controller rotate quaternion,the 3 elements is controller position.
     * [0]x axis rotate data[1]y axis rotate data [2]z axis rotate data [3]w axis rotate data
     * [4]x axis position data[5]y axis position data [6]z axis position data.  Unit: meter
     */
    public static float[] getControllerSensorState(int ctrlerIndex) {
        // Default pose of seven zeros, returned when unbound or when the call throws. Its
        // quaternion has w = 0, unlike the identity default (w = 1) that getHeadSensorState
        // returns.
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        // A RemoteException is only printed, and the pre-filled zero array is returned in its
        // place, so the caller cannot tell a failed call from a zero pose.
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerSensorState(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * get the controller's sensor state.
     *
     * @param ctrlerIndex controller index
     * @param head       the sensor data.the data contains 7 elements,before the 4 elements is
     *                   head rotate quaternion,the 3 elements is head position.
     * @return the sensor data.the data contains 7 elements,before the 4 elements is controller
     * rotate quaternion,the 3 elements is controller position. [0]x axis rotate data[1]y
     * axis rotate data [2]z axis rotate data [3]w axis rotate data [4]x axis position
     * data[5]y axis position data [6]z axis position data.  Unit: meter
     */
    public static float[] getControllerSensorState(int ctrlerIndex, float[] head) {
        // The caller's head array is handed to getControllerSensorData as is; its layout is
        // described in the Javadoc above.
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerSensorData(ctrlerIndex, head);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * get the controller's sensor state.
     *
     * @param ctrlerIndex
     * @param head        the sensor data.the data contains 7 elements,before the 4 elements is
     *                    head rotate quaternion,the 3 elements is head position.
     * @param preTime     predict time
     * @return the sensor predict data.the data contains 7 elements,before the 4 elements is
     * controller rotate quaternion,the 3 elements is controller position. [0]x axis
     * rotate data [1]y axis rotate data [2]z axis rotate data [3]w axis rotate data
     * [4]x axis position data [5]y axis position data [6]z axis position data.  Unit:
     * meter
     */
    public static float[] getControllerSensorStatePredict(int ctrlerIndex, float[] head, float preTime) {
        // Same zero default as the other pose getters; the head pose and preTime go through to
        // getControllerSensorDataPredict unchanged.
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerSensorDataPredict(ctrlerIndex, head, preTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Holds the merged 13 key values from the previous getControllerKeyEventUnityExt call, one row
     * per history slot. Row 0 is controller index 0 and row 1 is every other index. Down and up
     * edges are found by comparing the current values against this row, so they only make sense
     * between consecutive calls for the same slot.
     */
    static int[][] lastKeyStates = new int[2][13];

    /**
     * Holds the wall-clock time in milliseconds of the last key-down per slot and key, where 0
     * means no press is being timed. The value is cleared when a click or a long press is
     * reported, so each press yields at most one of them.
     */
    static long[][] pressTimes = new long[2][13];

    /**
     * get the controller's raw key events.
     *
     * @param ctrlerIndex controller index
     * @return the key data, 9 elements; an empty array of 9 elements when the service
     * is not bound or returns nothing.
     */
    public static int[] getControllerKeyEvent(int ctrlerIndex) {
        // Nine zeros are the fallback when unbound or when the call throws.
        int[] data = new int[9];
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerKeyEvent(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A null reply from the service is also replaced with nine zeros, so callers can index
        // elements 0 to 8.
        if (data == null) {
            data = new int[9];
        }
        return data;
    }

    /**
     * get the controller's key events.
     *
     * @param ctrlerIndex controller index
     * @return the key data. For each of the 13 keys 5 elements: [0]keyPressed [1]keyDown
     * [2]keyUp [3]keyLongPressed [4]keyClick; followed by the swipe event and the rocker region.
     */
    public static int[] getControllerKeyEventUnityExt(int ctrlerIndex) {
        // Controller 0 uses history row 0; any other index, including negative ones, shares row 1
        // in lastKeyStates, pressTimes and the swipe helpers.
        int historySlot = 0;
        if (ctrlerIndex != 0) {
            historySlot = 1;
        }

        // The raw CV1 values fill the first slots of the 13-slot keyEvents array, and the CV2
        // values (four zeros by default) follow them. With 9 + 4 values the array is exactly full.
        int[] keyEventsCV1 = new int[9];
        if (msCVService != null && serviceBound) {
            try {
                keyEventsCV1 = msCVService.getControllerKeyEvent(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // This is a second remote call for the same controller, guarded and defaulted to four
        // zeros in getCV2ControllerKeyEvent.
        int[] keyEventsCV2 = getCV2ControllerKeyEvent(ctrlerIndex);
        int[] keyEvents = new int[13];
        System.arraycopy(keyEventsCV1, 0, keyEvents, 0, keyEventsCV1.length);
        System.arraycopy(keyEventsCV2, 0, keyEvents, keyEventsCV1.length, keyEventsCV2.length);
        // Slot 7 is turned into 0/1 before the edge logic runs: 200 becomes 1, while 170 and
        // anything below become 0. That lets it take part in the pressed/down/up comparisons like
        // the other keys.
        if (keyEvents[7] > 170) {
            keyEvents[7] = 1;
        } else {
            keyEvents[7] = 0;
        }

        // Each key gets five columns: [0] current value, [1] down edge, [2] up edge, [3] long
        // press, [4] click. Columns 1 to 4 are 0 unless set in the loop.
        int[][] processedKeyEvents = new int[keyEvents.length][5];
        for (int i = 0; i < keyEvents.length; i++) {
            processedKeyEvents[i][0] = keyEvents[i];

            // Indices 0 and 1 and the last CV1 index (8 with nine CV1 values) only get their raw
            // value in column 0; no edges or timing are computed for them. The edge tests compare
            // against exactly 0 and 1, so other values produce neither down nor up.
            if (i != 0 && i != 1 && i != keyEventsCV1.length - 1) {
                // keyDown
                processedKeyEvents[i][1] = (lastKeyStates[historySlot][i] == 0 && keyEvents[i] == 1) ? 1 : 0;
                // keyUp
                processedKeyEvents[i][2] = (lastKeyStates[historySlot][i] == 1 && keyEvents[i] == 0) ? 1 : 0;

                // The press time is stamped on the down edge and read back on release or on a
                // later call for the long press.
                if (processedKeyEvents[i][1] == 1) {
                    pressTimes[historySlot][i] = System.currentTimeMillis();
                }

                long currentTime = System.currentTimeMillis();
                // On release within 500 ms of the down edge, the key reports a click alongside the
                // up flag. For example, down at t = 1000 and up at t = 1300 gives 300 < 500, so
                // click = 1. If a long press already cleared the timer, the second branch keeps up
                // = 1 without reporting a click.
                if (processedKeyEvents[i][2] == 1) {
                    if (pressTimes[historySlot][i] != 0 && currentTime - pressTimes[historySlot][i] < 500L) {
                        processedKeyEvents[i][4] = 1; // clicked
                        pressTimes[historySlot][i] = 0;
                    } else if (pressTimes[historySlot][i] == 0) {
                        processedKeyEvents[i][2] = 1; // up
                        pressTimes[historySlot][i] = 0;
                    }

                }

                // A long press fires once, on the first call at least 500 ms after the down edge,
                // and the timer is then cleared. If the release is the first call made after 500
                // ms (down at t = 1000, next call at t = 1700 with the key up), that call reports
                // up and long press together, but no click.
                if (pressTimes[historySlot][i] != 0 && currentTime - pressTimes[historySlot][i] >= 500L) {
                    processedKeyEvents[i][3] = 1;
                    pressTimes[historySlot][i] = 0;
                }
            }
        }

        // History must be saved after the loop, because the loop compares against the previous
        // call's values; copying earlier would make every edge test see no change.
        System.arraycopy(keyEvents, 0, lastKeyStates[historySlot], 0, keyEvents.length);

        // getType() is another remote call; 4 selects the edge-swipe tracker and any other value,
        // including the unbound default 3, selects the gesture tracker. Both use CV1 values 0 and
        // 1 as the touch x and y and keep separate state per history slot.
        int swipeEvent = 0;
        if (getType() == 4) {
            swipeEvent = getControllerSwipeEvent(
                    keyEventsCV1[0],
                    keyEventsCV1[1],
                    historySlot);
        } else {
            swipeEvent = getGestureSwipeEvent(
                    keyEventsCV1[0],
                    keyEventsCV1[1],
                    historySlot);
        }


        // CV1 value 4 is passed as the rocker status, and values 0 and 1 as the coordinates, so
        // the same x and y feed both the swipe and the rocker result.
        int mCurrentRockerState = getRockerRegion(
                keyEventsCV1[4],
                keyEventsCV1[0],
                keyEventsCV1[1]);

        // The result holds 13 × 5 = 65 key entries, flattened row by row, plus swipe and rocker,
        // for 67 values. Key k, field f is at index k × 5 + f; for example, key 7's click flag is
        // at 39.
        int[] newRetKeyEvents = new int[13 * 5 + 2];
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 5; j++) {
                newRetKeyEvents[i * 5 + j] = processedKeyEvents[i][j];
            }
        }

        // The last two slots hold the swipe direction (0 to 4) and the rocker region (0 to 4).
        newRetKeyEvents[newRetKeyEvents.length - 2] = swipeEvent;
        newRetKeyEvents[newRetKeyEvents.length - 1] = mCurrentRockerState;

        return newRetKeyEvents;
    }

    /**
     * 获取方向手柄区域
     *
     * @param mRockerStatus
     * @param x
     * @param y
     * @return
     *         0: no region (rocker not active or outside the regions)
     *         1: x 172-255, y 82-172
     *         2: x 0-82, y 82-172
     *         3: x 82-172, y 0-82
     *         4: x 82-172, y 172-255
     */
    private static int getRockerRegion(int mRockerStatus, int x, int y) {
        // The ranges share their borders at 82 and 172, and the first matching test wins. (172,
        // 82) gives 1; (82, 82) gives 2; (82, 0) gives 3. A centre point such as (120, 120), or
        // any point outside 0 to 255, gives 0, and so does any point when mRockerStatus is 0.
        int tmpResult = 0;
        if (mRockerStatus == 0) {
            tmpResult = 0;
        } else if ((x >= 172 && x <= 255) && (y >= 82 && y <= 172)) {
            tmpResult = 1;
        } else if ((x >= 0 && x <= 82) && (y >= 82 && y <= 172)) {
            tmpResult = 2;
        } else if ((x >= 82 && x <= 172) && (y >= 0 && y <= 82)) {
            tmpResult = 3;
        } else if ((x >= 82 && x <= 172) && (y >= 172 && y <= 255)) {
            tmpResult = 4;
        }
        return tmpResult;
    }

    // Indices 0/1 for the edge swipe, 2/3 for the gesture swipe
    static Utils.SwipeDataHelper[] swipeHelpers = new Utils.SwipeDataHelper[4];

    static {
        // Slots 0 and 1 are indexed directly by history slot in getControllerSwipeEvent, and slots
        // 2 and 3 by history slot + 2 in getGestureSwipeEvent. Each tracker therefore keeps its
        // own state per controller slot.
        swipeHelpers[0] = new Utils.SwipeDataHelper(1);
        swipeHelpers[1] = new Utils.SwipeDataHelper(1);
        swipeHelpers[2] = new Utils.SwipeDataHelper(0);
        swipeHelpers[3] = new Utils.SwipeDataHelper(0);
    }

    /**
     * Edge-zone tracker: while the pad is touched, it latches a direction whenever the touch
     * enters an edge band, and it repeats that direction as the rtime countdown expires. On
     * release it returns the latched direction and resets. ctrlerIndex indexes swipeHelpers
     * directly, so only 0 to 3 are valid; the key-event path passes 0 or 1.
     */
    public static int getControllerSwipeEvent(int x, int y, int ctrlerIndex) {
        int ret = 0;
        // The new position replaces touchPosition on every call; the down and up positions below
        // are taken from it.
        Utils.Position currentPosition = new Utils.Position(x, y, 1);
        swipeHelpers[ctrlerIndex].touchPosition = currentPosition;

        if (!swipeHelpers[ctrlerIndex].touchPosition.isZeroValue()) // 触摸板处于按下状态
        {
            // touchClock marks that a touch is in progress, so the start time and touch-down
            // position are recorded only on the first non-zero sample of a touch.
            if (!swipeHelpers[ctrlerIndex].touchClock) {
                swipeHelpers[ctrlerIndex].startTime = System.currentTimeMillis();
                swipeHelpers[ctrlerIndex].touchDownPosition = swipeHelpers[ctrlerIndex].touchPosition;
                swipeHelpers[ctrlerIndex].touchClock = true;
            }
            // touchUpPosition follows the latest non-zero sample, so at release it holds the last
            // place the finger was seen.
            swipeHelpers[ctrlerIndex].touchUpPosition = swipeHelpers[ctrlerIndex].touchPosition;

            // The bands are tested y before x, so a corner sample such as (240, 240) latches 4,
            // not 1. Entering any band sets rockerState, which keeps the direction latched even
            // after the finger moves back toward the middle.
            if (swipeHelpers[ctrlerIndex].touchUpPosition.y >= 225) {
                swipeHelpers[ctrlerIndex].swipeDirectionState = 4;
                swipeHelpers[ctrlerIndex].rockerState = true;
            } else if (swipeHelpers[ctrlerIndex].touchUpPosition.y <= 30) {
                swipeHelpers[ctrlerIndex].swipeDirectionState = 3;
                swipeHelpers[ctrlerIndex].rockerState = true;
            } else if (swipeHelpers[ctrlerIndex].touchUpPosition.x >= 225) {
                swipeHelpers[ctrlerIndex].swipeDirectionState = 1;
                swipeHelpers[ctrlerIndex].rockerState = true;
            } else if (swipeHelpers[ctrlerIndex].touchUpPosition.x <= 30) {
                swipeHelpers[ctrlerIndex].swipeDirectionState = 2;
                swipeHelpers[ctrlerIndex].rockerState = true;
            } else if (!swipeHelpers[ctrlerIndex].rockerState) {
                // The direction is cleared only while no edge band has been reached during the
                // current touch.
                swipeHelpers[ctrlerIndex].swipeDirectionState = 0;
            }

            // Each call lowers the countdown by 0.015. From 0.5 it needs about 34 calls to reach
            // zero, so a finger held in a band repeats its direction about once per 34 calls.
            swipeHelpers[ctrlerIndex].rtime -= 0.015;
            if (swipeHelpers[ctrlerIndex].rtime <= 0) {
                // The countdown reloads before the direction is reported. A held touch that is not
                // in a band when the timer expires reports 0 for that call.
                swipeHelpers[ctrlerIndex].rtime = 0.5F;

                // The repeat uses the same y-before-x order as the latch above, so both agree on
                // corners.
                if (swipeHelpers[ctrlerIndex].touchUpPosition.y >= 225) {
                    ret = 4;
                } else if (swipeHelpers[ctrlerIndex].touchUpPosition.y <= 30) {
                    ret = 3;
                } else if (swipeHelpers[ctrlerIndex].touchUpPosition.x >= 225) {
                    ret = 1;
                } else if (swipeHelpers[ctrlerIndex].touchUpPosition.x <= 30) {
                    ret = 2;
                }
            }
        } else // （1）触摸板按键抬起；（2）滑动后触摸板离开
        {
            swipeHelpers[ctrlerIndex].endTime = System.currentTimeMillis();
            // A latched direction is returned only when a non-zero touch-down position was
            // recorded, so a zero sample with no preceding touch returns 0.
            if (!swipeHelpers[ctrlerIndex].touchDownPosition.isZeroValue()) {
                ret = swipeHelpers[ctrlerIndex].swipeDirectionState;
            }
            // The tracker is reset on every zero sample, so the next touch starts with fresh down
            // position, latch and rockerState.
            swipeHelpers[ctrlerIndex].reset();

        }

        return ret;
    }

    /**
     * Flick tracker: it records the first and last non-zero samples of a touch. On the first zero
     * sample it classifies the movement only when the touch lasted at most 270 ms and moved more
     * than 10 on an axis. ctrlerIndex is the history slot (0 or 1), shifted by 2 into the gesture
     * half of swipeHelpers.
     */
    private static int getGestureSwipeEvent(int x, int y, int ctrlerIndex) {
        int ret = 0;

        // Only the zero test on this position decides pressed or released; the stored copies below
        // are what the classification uses.
        Utils.Position currentPosition = new Utils.Position(x, y, 0);
        swipeHelpers[ctrlerIndex + 2].touchPosition = currentPosition;

        if (!currentPosition.isZeroValue()) // 触摸板处于按下状态
        {
            // The start time and touch-down position are taken once per touch, on its first
            // non-zero sample.
            if (!swipeHelpers[ctrlerIndex + 2].touchClock) {
                swipeHelpers[ctrlerIndex + 2].startTime = System
                        .currentTimeMillis();
                swipeHelpers[ctrlerIndex + 2].touchDownPosition = swipeHelpers[ctrlerIndex
                        + 2].touchPosition;
                swipeHelpers[ctrlerIndex + 2].touchClock = true;
            }

            // touchUpPosition keeps moving with the finger, so the swipe vector runs from the
            // first to the last non-zero sample.
            swipeHelpers[ctrlerIndex + 2].touchUpPosition = swipeHelpers[ctrlerIndex
                    + 2].touchPosition;
        } else {
            // The release time is read on the first zero sample, and the elapsed time is measured
            // from the first contact.
            swipeHelpers[ctrlerIndex + 2].endTime = System
                    .currentTimeMillis();
            long mTouchDeltaTime = swipeHelpers[ctrlerIndex + 2].endTime
                    - swipeHelpers[ctrlerIndex + 2].startTime;
            // A touch down at t = 1000 and released at t = 1250 (250 ms) is classified; one
            // released at t = 1300 (300 ms) returns 0 and only resets the tracker.
            if (mTouchDeltaTime <= 270L) {
                // The swipe vector is touch-up minus touch-down. The sign of x or y then picks
                // between the two directions on the chosen axis.
                swipeHelpers[ctrlerIndex + 2].swipeData = swipeHelpers[ctrlerIndex
                        + 2].touchUpPosition
                        .sub(swipeHelpers[ctrlerIndex + 2].touchDownPosition);
                // |dx| or |dy| must exceed 10 to classify the direction. Otherwise (a tap)
                // isVertical and isHorizontal stay false from reset(), and the result is 0.
                if (Math.abs(
                        swipeHelpers[ctrlerIndex + 2].swipeData.x) > 10
                        ||
                        Math.abs(
                                swipeHelpers[ctrlerIndex + 2].swipeData.y) > 10) {// 避免误判
                    // The ratio's absolute value is compared with 1.732 (about tan 60°); a dx of
                    // 0 gives an infinite ratio, a y swipe. For dx = 20, dy = -40 it is 2.0,
                    // giving isHorizontal and, with dy < 0, 3. For dx = 30, dy = 20 it is 0.67,
                    // giving isVertical and, with dx > 0, 1.
                    float xy = ((float) swipeHelpers[ctrlerIndex
                            + 2].swipeData.y) /
                            swipeHelpers[ctrlerIndex
                                    + 2].swipeData.x;
                    // A ratio of exactly 1.732 counts as a y-dominant move (isHorizontal), since
                    // the comparison is >=.
                    if (Math.abs(xy) >= 1.732) {
                        swipeHelpers[ctrlerIndex + 2].isVertical = false;
                        swipeHelpers[ctrlerIndex + 2].isHorizontal = true;
                    } else {
                        swipeHelpers[ctrlerIndex + 2].isVertical = true;
                        swipeHelpers[ctrlerIndex + 2].isHorizontal = false;
                    }
                }

                // ret is 0 unless a flag was set above, so a tap returns 0 even within 270 ms.
                if (swipeHelpers[ctrlerIndex + 2].swipeData.x > 0
                        &&
                        swipeHelpers[ctrlerIndex + 2].isVertical) {
                    ret = 1;
                } else if ((swipeHelpers[ctrlerIndex + 2].swipeData.x < 0
                        &&
                        swipeHelpers[ctrlerIndex + 2].isVertical)) {
                    ret = 2;
                } else if (swipeHelpers[ctrlerIndex + 2].swipeData.y > 0
                        &&
                        swipeHelpers[ctrlerIndex + 2].isHorizontal) {
                    ret = 4;
                } else if (swipeHelpers[ctrlerIndex + 2].swipeData.y < 0
                        &&
                        swipeHelpers[ctrlerIndex + 2].isHorizontal) {
                    ret = 3;
                }
            }
            // Reset runs on every zero sample, whether or not a direction was found.
            swipeHelpers[ctrlerIndex + 2].reset();
        }
        return ret;
    }

    /**
     * Get specific controller's space recognition data,see the param to select
     * controller index
     *
     * @param ctrlerIndex controller index
     * @return controller's distance info. The size of the return data is 3.
     */
    public static float[] getControllerDistanceInfo(int ctrlerIndex)

    {

        // The fallback is three zeros, used when unbound or when the call throws; the service
        // fills the three values otherwise.
        float[] info = new float[] {
                0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                info = msCVService
                        .getControllerDistanceInfo(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Only one callback is kept, and a later call replaces it. Passing null silences all forwarded
     * events, because each event checks for null before calling.
     */
    public static void registerBindCallback(BindControllerCallback callback) {
        bindCallback = callback;
        Log.i(TAG, "register bind callback");
    }

    /**
     * Only records the name in unityObjectName; nothing is sent to the service.
     */
    public static void setGameObjectCallback(String unityObjName) {
        unityObjectName = unityObjName;
        Log.d(TAG, "unityObjectName = " + unityObjectName);
    }

    /**
     * 激活CVService
     */
    public static void bindControllerService(Context context) {
        // mContext is replaced on every bind, and startLauncher later uses whichever context was
        // stored last.
        mContext = context;
        Intent intent = new Intent(ACTION_CONTROLLER_SERVICE);
        // Setting the package makes the intent explicit; recent Android versions reject
        // bindService with an implicit intent.
        intent.setPackage(CONTROLLER_SERVICE_PACKAGE_NAME);
        // The bind is asynchronous; wrapper calls made right after this return their defaults
        // until onServiceConnected runs. BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The boolean result of bindService is not checked, so serviceRegistered becomes true
        // whether or not the bind was accepted.
        serviceRegistered = true;
        Log.d(TAG, "Bind CVControllerAIDLService.");
    }

    /**
     * 解绑Service
     */
    public static void unbindControllerService(Context context) {
        // The context passed here also overwrites mContext, which startLauncher reads.
        mContext = context;
        // unbindService does not trigger onServiceDisconnected, so msCVService stays non-null
        // afterwards. Clearing serviceBound is what stops the guarded calls. The guard keeps
        // unbindService from being called on a connection that is not registered, which would
        // throw IllegalArgumentException.
        if (serviceRegistered) {
            // The connection is registered with the context that bound it, so this call needs that
            // same context.
            context.unbindService(serviceConnection);
            serviceRegistered = false;
            serviceBound = false;
            Log.d(TAG, "unBind CVControllerAIDLService.");
        } else {
            Log.d(TAG, "CVControllerAIDLService already unbinded.");
        }

    }

    /**
     * reset sensor data
     *
     * @param ctrlerIndex controller index
     */
    public static void resetControllerSensorState(int ctrlerIndex) {
        // When unbound, this only logs; no reset is queued for later.
        if (msCVService != null && serviceBound) {
            try {
                msCVService.resetControllerSensor(ctrlerIndex);
            } catch (RemoteException e) {

                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not reset cause CvService not binded.");
        }

    }

    /**
     * 获取控制器角速度信息
     */
    public static float[] getControllerAngularVelocity(int ctrlerIndex) {
        // The fallback is three zeros, used when unbound (with a log line) or when the call
        // throws.
        float[] angularVelocity = new float[] {
                0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                angularVelocity = msCVService.getControllerAngularVelocity(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get gyro cause CvService not binded.");
        }
        return angularVelocity;

    }

    /**
     * 获取控制器加速度信息
     */
    public static float[] getControllerAcceleration(int ctrlerIndex) {
        float[] acceleration = new float[] {
                0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                acceleration = msCVService.getControllerAcceleration(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get acc cause CvService not binded.");
        }
        return acceleration;

    }

    /**
     * 兼容接口
     */
    public static boolean isEnbleTrigger() {
        // Reports false when unbound or when the call throws, the same as a service answer of
        // false.
        boolean result = false;
        if (msCVService != null && serviceBound) {
            try {
                result = msCVService.isEnbleTrigger();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isEnbleTrigger cause CvService not binded.");
        }
        return result;

    }

    /***
     * get connectstates
     *
     * @param ctrlerIndex controller index
     * @return controller connect state, -1 when the CvService is not bound or the call fails.
     */
    static public int getControllerConnectionState(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getControllerConnectionState(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return -1;
    }

    public static boolean isControllerServiceExisted(Context context) {
        // The result depends only on the package being installed; the service class name is passed
        // but not checked.
        boolean result = isServiceExisted(context, CONTROLLER_SERVICE_CLASS_NAME, CONTROLLER_SERVICE_PACKAGE_NAME);
        Log.d(TAG, "isServiceExist " + result);

        return result;
    }

    /**
     * 判断对应的Service是否存在（只检查包是否已安装）
     *
     * @param className Service的Full ClassName
     */
    public static boolean isServiceExisted(Context context, String className,
            String packageName) {
        // className is accepted but ignored; only packageName is looked up.
        return isPackageInstalled(context, packageName);
    }

    private static boolean isPackageInstalled(Context context, String packagename) {
        // A null or empty package name returns false without querying PackageManager.
        if (packagename == null || packagename.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask only for basic package info; a package that is not installed throws
            // NameNotFoundException, which is handled below.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动控制器线程
     */
    public static void startControllerThread(int index, int source) {

        // The index and source are passed through unchanged. Any thread-started notice comes back
        // asynchronously through onControllerThreadStarted, not as a return value.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startControllerThread(" + index + "," + source + ")");
                msCVService.startCVControllerThread(index, source);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerThread cause CvService not binded.");
        }

    }

    /**
     * 关闭控制器线程
     */
    public static void stopControllerThread(int index, int source) {

        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client stopControllerThread(" + index + "," + source + ")");
                msCVService.stopCVControllerThread(index, source);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopControllerThread cause CvService not binded.");
        }

    }

    /**
     * 触发控制器震动
     *
     * @param ctrlerIndex 控制器Index
     * @param strength    震动强度
     */
    public static void vibrateControllerStrength(int ctrlerIndex, int strength) {
        // Strength is passed through without any range check; its meaning is defined by the
        // service.
        if (msCVService != null && serviceBound) {
            try {
                msCVService.vibrateControllerStrength(ctrlerIndex, strength);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not vibrateControllerStrength cause CvService not binded.");
        }

    }

    /**
     * 唤醒桌面
     */
    public static void startLauncher() {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>Launcher will be launched.");
        // ACTION_MAIN with CATEGORY_HOME resolves to the device's home screen activity.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_HOME);
        // RESET_TASK_IF_NEEDED lets the home task be brought to the front in its reset state.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The intent copy carries the same action, category and flags, and gains
        // EXTRA_FROM_HOME_KEY set to true.
        Intent extraIntent = new Intent(i);
        extraIntent.putExtra(EXTRA_FROM_HOME_KEY, true);
        // mContext is set only by bindControllerService or unbindControllerService; before either
        // runs there is no context to start from. FLAG_ACTIVITY_NEW_TASK is needed because
        // mContext need not be an Activity. The extra is added to a copy of the base intent.
        if (mContext != null) {
            mContext.startActivity(extraIntent);
        }
    }

    /**
     * AudioManager is created lazily from the first context given to a volume call and then
     * cached; contexts passed in later calls are ignored.
     */
    private static AudioManager audioManager = null;

    /**
     * 增加媒体音量
     */
    public static void turnUpVolume(Context context) {
        if (audioManager == null) {
            Log.d(TAG, " AudioManager is null and init it");
            // "audio" is the value of Context.AUDIO_SERVICE.
            audioManager = ((AudioManager) context.getSystemService("audio"));
        }
        // Each call moves the music stream by one step.
        if (audioManager != null) {
            Log.d(TAG, " Volume Up ");
            // FLAG_PLAY_SOUND plays the system feedback tone on each step.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    /**
     * 减少媒体音量
     */
    public static void turnDownVolume(Context context) {
        if (audioManager == null) {
            Log.d(TAG, " AudioManager is null and init it");
            audioManager = ((AudioManager) context.getSystemService("audio"));
        }
        if (audioManager != null) {
            Log.d(TAG, " Volume Down ");
            // ADJUST_LOWER steps the music stream down once, with the same feedback tone as
            // turning it up.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    /**
     * 设置当前主控的Index。
     */
    public static void setMainController(int index) {
        // The index is passed through unchanged; any resulting change arrives later as
        // onMainControllerSerialNumChanged.
        if (msCVService != null && serviceBound) {
            try {
                msCVService.setMainControllerSerialNum(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setMainController cause CvService not binded.");
        }

    }

    /**
     * 获取当前主控的Index。
     */
    public static int getMainControllerIndex() {
        // -1 means unbound or a failed call, so callers can tell it apart from any index the
        // service returns.
        int index = -1;
        if (msCVService != null && serviceBound) {
            try {
                index = msCVService.getMainControllerSerialNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getMainControllerIndex cause CvService not binded.");
        }
        return index;
    }

    /**
     * reset head sensor data for controller
     */
    public static void resetHeadSensorForController() {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.resetHeadSensorForController();
            } catch (RemoteException e) {

                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }
    }

    /**
     * 请求设备版本号
     */
    public static void getDeviceVersion(int index) {

        // This only sends the request; nothing is returned, and this client's callback stub
        // discards device-version events.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getDeviceVersion(" + index + ")");
                msCVService.getDeviceVersion(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceVersion cause CvService not binded.");
        }

    }

    /**
     * 请求控制器SN号
     */
    public static void getControllerSnCode(int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getControllerSnCode(" + index + ")");
                msCVService.getControllerSn(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }

    }

    /**
     * 解绑控制器
     */
    public static void setControllerUnbind(int index) {
        // Forwards an unbind request for one controller to the service; this is separate from the
        // Android service binding handled by unbindControllerService.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client setControllerUnbind(" + index + ")");
                msCVService.setControllerUnbind(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerUnbind cause CvService not binded.");
        }

    }

    /**
     * 定频.
     */
    public static void setRFFixedFrequency(int index) {
        // The index is passed to setRFFixedFrequency unchanged; nothing is returned.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client setRFFixedFrequency");
                msCVService.setRFFixedFrequency(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setRFFixedFrequency cause CvService not binded.");
        }

    }

    /**
     * 重启基站
     */
    public static void setStationRestart() {
        // Takes no arguments and returns nothing; when unbound, it only logs.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client setStationRestart");
                msCVService.setStationRestart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setStationRestart cause CvService not binded.");
        }

    }

    /**
     * CV1升级.
     */
    public static void startStationOtaUpdate() {
        // This only starts the update; progress must be polled with getStationOtaUpdateProgress.
        if (msCVService != null && serviceBound) {
            try {

                Log.d(TAG, "call client startStationOtaUpdate");
                msCVService.startStationOtaUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startStationOtaUpdate cause CvService not binded.");
        }

    }

    /**
     * CV1升级.
     */
    public static void startControllerOtaUpdate(int index, int bin) {

        // The index and bin number are forwarded and logged; progress is read with
        // getControllerOtaUpdateProgress.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startControllerOtaUpdate(" + index + "," + bin + ")");
                msCVService.startControllerOtaUpdate(index, bin);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerOtaUpdate cause CvService not binded.");
        }

    }

    /**
     * Asks the service to pair one controller; interruptStationPairMode cancels pairing.
     */
    public static void enterPairMode(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client enterPairMode(" + ctrlerIndex + ")");
                msCVService.enterPairMode(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not enterPairMode cause CvService not binded.");
        }

    }

    /**
     * The shutdown request for one controller index is forwarded as is; nothing is returned.
     */
    public static void setControllerShutdown(int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client setControllerShutdown(" + index + ")");
                msCVService.setControllerShutdown(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerShutdown cause CvService not binded.");
        }

    }

    /**
     * -1 is returned when unbound or when the call throws.
     */
    public static int getStationPairState() {

        int ret = -1;
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getStationPairState");
                ret = msCVService.getStationPairState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationPairState cause CvService not binded.");
        }
        return ret;
    }

    /**
     * Polled progress value; -1 when unbound or when the call fails.
     */
    public static int getStationOtaUpdateProgress() {

        int ret = -1;
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getStationOtaUpdateProgress");
                ret = msCVService.getStationOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationOtaUpdateProgress cause CvService not binded.");
        }
        return ret;
    }

    /**
     * CV升级 获取.
     */
    public static int getControllerOtaUpdateProgress() {
        // Takes no index, so it reports the service's single controller-update progress; -1 means
        // unavailable.
        int ret = -1;
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getControllerOtaUpdateProgress");
                ret = msCVService.getControllerOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerOtaUpdateProgress cause CvService not binded.");
        }
        return ret;
    }

    /**
     * 获取版本号及sn号
     */

    public static void getControllerVersionAndSN(int index) {
        // This only sends the query; the version and serial reply is an event that this client's
        // stub discards.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getControllerVersionAndSN");
                msCVService.queryControllerVersionSN(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerVersionAndSN cause CvService not binded.");
        }

    }

    /**
     * 获取唯一ID号
     */
    public static void getControllerUniqueID() {
        // This only sends the query and returns nothing.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getControllerUniqueID");
                msCVService.queryUniqueIdentifier();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerUniqueID cause CvService not binded.");
        }

    }

    /**
     * 打断配对
     */
    public static void interruptStationPairMode() {

        // Calls the service's interruptPairMode, which pairs with enterPairMode.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client interruptStationPairMode");
                msCVService.interruptPairMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not interruptStationPairMode cause CvService not binded.");
        }

    }

    /**
     * Unlike the other int getters, this defaults to 0 rather than -1, so an unbound client cannot
     * be told apart from a service answer of 0.
     */
    public static int getControllerAbility(int index) {
        int result = 0;
        if (msCVService != null && serviceBound) {
            try {
                result = msCVService.GetControllerDofAbilityState(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getcontrollerdofability cause CvService not binded.");
        }

        return result;
    }

    /**
     * This only sends the request; the reply event carrying the address is discarded by this
     * client's stub.
     */
    public static void getDeviceBleMac(int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client getDeviceBleMac(" + index + ")");
                msCVService.getDeviceBleMac(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceBleMac cause CvService not binded.");
        }

    }

    /**
     * CV2 基站升级
     */
    public static void startCV2StationOtaUpdate(String filePath) {
        // The file path goes to the service without any check here, so it must be valid in the
        // service's process.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startCV2StationOtaUpdate");
                msCVService.startCV2StationOtaUpdate(filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2StationOtaUpdate cause CvService not binded.");
        }

    }

    /**
     * CV2 控制器升级
     */
    public static void startCV2ControllerOtaUpdate(int index, int bin, String binName) {

        // The index, bin and binName are all forwarded, but only index and bin appear in the log
        // line.
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startCV2ControllerOtaUpdate(" + index + "," + bin + ")");
                msCVService.startCV2ControllerOtaUpdate(index, bin, binName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2ControllerOtaUpdate cause CvService not binded.");
        }

    }

    /**
     * Takes no arguments; the reset is done entirely by the service.
     */
    public static void resetStationPower() {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client ResetStationPower");
                msCVService.resetStationPower();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not ResetStationPower cause CvService not binded.");
        }
    }

    /**
     * Both address strings are logged and forwarded exactly as given.
     */
    public static void enterUSBPairMode(String ctrlerMAC1, String ctrlerMAC2) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client enterUSBPairMode( " + "bleMac1 " + ctrlerMAC1 + " bleMac2 " + ctrlerMAC2 + ")");
                msCVService.enterUSBPairMode(ctrlerMAC1, ctrlerMAC2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not enterUSBPairMode cause CvService not binded.");
        }
    }

    /**
     * Seven zeros are the fallback when unbound or when the call throws, matching the other pose
     * getters.
     */
    public static float[] getController6dofPose(int ctrlerIndex) {
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getController6dofPose(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * This mirrors getControllerConnectionState but calls the CV2 variant on the service; -1 means
     * unavailable.
     */
    public static int getCV2ControllerConnectionState(int index) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getCV2ControllerConnectionState(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return -1;
    }

    /**
     * get the CV2 controller's key events.
     */
    public static int[] getCV2ControllerKeyEvent(int ctrlerIndex) {
        // The four-zero default matches the four CV2 slots that getControllerKeyEventUnityExt
        // appends after the nine CV1 values.
        int[] data = new int[4];
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getCV2ControllerKeyEvent(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * This catches any Exception, not just RemoteException.
     */
    public static int getType() {
        // 3 is returned when unbound or on failure; getControllerKeyEventUnityExt treats every
        // value except 4 as a choice of the gesture swipe tracker.
        int ret = 3;
        if (msCVService != null && serviceBound) {
            try {
                ret = msCVService.getType();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return ret;
    }


    /**
     * Starts a measurement on the service; stopBlePacketLossRate with the same index ends it.
     */
    public static void startBlePacketLossRate(int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startBlePacketLossRate(" + index + ")");
                msCVService.startBlePacketLossRate(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startBlePacketLossRate cause CvService not binded.");
        }
    }

    /**
     * Counterpart of startBlePacketLossRate; it also only logs when unbound.
     */
    public static void stopBlePacketLossRate(int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client stopBlePacketLossRate(" + index + ")");
                msCVService.stopBlePacketLossRate(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopBlePacketLossRate cause CvService not binded.");
        }
    }

    /**
     * Calls the service's startPairingMode for the given index; stopCV2PairingMode undoes it.
     */
    public static void startCV2PairingMode(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client startParingMode");
                msCVService.startPairingMode(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startParingMode cause CvService not binded.");
        }
    }

    /**
     * Counterpart of startCV2PairingMode, forwarded to stopPairingMode.
     */
    public static void stopCV2PairingMode(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client stopParingMode");
                msCVService.stopPairingMode(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopParingMode cause CvService not binded.");
        }
    }

    /**
     * If the remote call throws, the head data is sent again through SetCenterTransfer with a zero
     * centre and index 3. That fallback repeats the guard and makes another remote call, and its
     * failure is only printed.
     */
    public static void SetHeadDataAndPreTime(float[] headData, float preTime) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.SetHeadDataAndPreTime(headData, preTime);
            } catch (RemoteException e) {
                // This catch does not print the first exception; only the fallback's outcome is
                // logged.
                float[] center = new float[] {
                        0, 0, 0
                };
                SetCenterTransfer(center, headData, 3);
            }
        } else {
            Log.d(TAG, "Can not SetHeadDataAndPreTime cause CvService not binded.");
        }
    }

    public static void SetCenterTransfer(float[] center, float[] head, int index) {
        if (msCVService != null && serviceBound) {
            try {
                Log.d(TAG, "call client SetCenterTransfer");
                msCVService.SetCenterTransfer(center, head, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not SetCenterTransfer cause CvService not binded.");
        }
    }

    /**
     * When this call throws, the pose comes from getControllerSensorStateWithTransfer instead.
     * That method is guarded too and returns seven zeros if it also fails.
     */
    public static float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrlerIndex) {
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerSensorStateWithHeadDataAndPreTime(ctrlerIndex);
            } catch (RemoteException e) {
                data = getControllerSensorStateWithTransfer(ctrlerIndex);
            }
        }
        return data;
    }

    /**
     * The vibration power, index and strength reach the service in that order, unchanged.
     */
    public static void vibrateCV2ControllerStrength(float vibratePower, int ctrlerIndex, int strength) {
        Log.i(TAG, "vibrateCV2ControllerStrength called success");
        if (msCVService != null && serviceBound) {
            try {
                msCVService.vibrateCV2ControllerStrength(vibratePower, ctrlerIndex, strength);
                Log.i(TAG, "vibrateCV2ControllerStrength ++++");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not vibrateCV2ControllerStrength cause CvService not binded.");
        }
    }

    /**
     * This catches any Exception; when unbound, the version string is dropped after a log line.
     */
    public static void setUnityVersion(String unityVersion) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.setUnityVersion(unityVersion);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setUnityVersion cause CvService not binded.");
        }
    }

    /**
     * This calls the same service method as getCtrChannel but catches any Exception, where
     * getCtrChannel catches only RemoteException; both return -1 when unavailable.
     */
    public static int getControllerChannel(int index) {
        int ret = -1;
        if (msCVService != null && serviceBound) {
            try {
                ret = msCVService.getCtrChannel(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerChannel cause CvService not binded.");
        }
        return ret;
    }

    /**
     * Seven zeros are returned when unbound or on failure; this is also the fallback path of
     * getControllerSensorStateWithHeadDataAndPreTime.
     */
    public static float[] getControllerSensorStateWithTransfer(int ctrlerIndex) {
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerSensorDataTransfer(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * When unbound, nothing happens and nothing is logged.
     */
    public static void setIsEnbleHomeKey(boolean setIsEnbleHomeKey) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.setIsEnbleHomeKey(setIsEnbleHomeKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seven zeros are the fallback, the same as the other pose getters.
     */
    public static float[] getControllerFixedSensorState(int ctrlerIndex) {
        float[] data = new float[] {
                0, 0, 0, 0, 0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                data = msCVService.getControllerFixedSensorState(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Three zeros are the fallback, with a log line when unbound.
     */
    public static float[] getControllerLinearVelocity(int ctrlerIndex) {
        float[] linearVelocity = new float[] {
                0, 0, 0
        };
        if (msCVService != null && serviceBound) {
            try {
                linearVelocity = msCVService.getControllerLinearVelocity(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get LinearVel cause CvService not binded.");
        }
        return linearVelocity;
    }

    /**
     * false is returned when unbound or when the call fails.
     */
    public static boolean isChargeing(int ctrlerIndex) {
        boolean result = false;
        if (msCVService != null && serviceBound) {
            try {
                result = msCVService.isChargeing(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isChargeing cause CvService not binded.");
        }
        return result;
    }

    /**
     * Reports the controller's binding state as kept by the service, not this client's Android
     * service binding; -1 means unavailable.
     */
    public static int getControllerBindingState(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getControllerBindingState(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get ControllerBindingState cause CvService not binded.");
        }
        return -1;
    }

    /**
     * This only sends the request; the version reply event is discarded by this client's stub.
     */
    public static void getNDIVersion(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.getNDIVersion(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getNDIVersion cause CvService not binded.");
        }
    }

    /**
     * Catches only RemoteException; see getControllerChannel for the variant that catches any
     * Exception.
     */
    public static int getCtrChannel(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getCtrChannel(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getCtrChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * -1 means unbound or a failed call.
     */
    public static int getCtrlerPoseStateStatus(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getCtrlerPoseStateStatus(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get CtrlerPoseStateStatus cause CvService not binded.");
        }
        return -1;
    }

    /**
     * The long sentinel -1 is returned when no timestamp is available.
     */
    public static long getController6dofPoseTime(int ctrlerIndex) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getController6dofPoseTime(ctrlerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getController6dofPoseTime cause CvService not binded.");
        }
        return -1;
    }

    /**
     * Returns the service's int result, or -1 when unbound or on failure.
     */
    public static int setControllerChannel(int ctrlerIndex, int channel) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.setControllerChannel(ctrlerIndex, channel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * -1 here comes from this client when unbound or on failure; any other value is the service's
     * own answer.
     */
    public static int resetChannel() {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.resetChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  resetChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * The service's array is returned as is when the call succeeds.
     */
    public static float[] getHeadSensorState() {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.getHeadSensorState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  getHeadSensorState cause CvService not binded.");
        }
        // The fallback is an identity quaternion (w = 1 at index 3) with zero position, unlike the
        // all-zero controller pose defaults.
        return new float[] {
                0, 0, 0, 1f, 0, 0, 0
        };

    }

    /**
     * Returns the service's result, or -1 when unbound or when the call fails.
     */
    public static int setAllControllerChannel(int ctrlerIndex, int channel) {
        if (msCVService != null && serviceBound) {
            try {
                return msCVService.setAllControllerChannel(ctrlerIndex, channel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setAllControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * Returns false only when one of the two properties reads exactly 0; -1, meaning unset or
     * unreadable, counts as enabled. For example, "1" and then an unset second property gives -1
     * and so true.
     */
    public static boolean getBoundaryEnableStatus() {
        boolean isBoundaryEnable = true;
        // When the first property is 0, the second property is never read.
        int nOutBoundaryEnable = readSystemPropertyInt("persist.pvrcon.seethrough.enable");
        if (nOutBoundaryEnable == 0) {
            isBoundaryEnable = false;
        } else {
            // This is reached only when the first property is not 0.
            int nInBoundaryEnable = readSystemPropertyInt("pvr.config.seethrough.enable");
            if (nInBoundaryEnable == 0) {
                isBoundaryEnable = false;
            } else {
                isBoundaryEnable = true;
            }
        }
        return isBoundaryEnable;
    }

    /**
     * Reads an Android system property as an int through reflection on
     * android.os.SystemProperties. It returns -1 when the property is unset or the lookup fails.
     */
    private static int readSystemPropertyInt(String key) {
        int result = -1;
        try {
            try {
                // The class is loaded by name at runtime, so any failure to find it or its method
                // falls into the catches below and leaves -1.
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", new Class[] {
                        String.class, String.class
                });
                // get is static, so the receiver passed to invoke is ignored. The "-1" default is
                // what an unset property returns.
                String value = (String) get.invoke(systemProperties, new Object[] {
                        key, "-1"
                });
                // A value that is not a number, such as "true", throws NumberFormatException here
                // and leaves result at -1.
                result = Integer.parseInt(value);
                Log.i(TAG, key + " is " + result);
            } catch (Exception e) {
                // Exceptions are printed; the outer Throwable catch swallows errors silently, and
                // both leave result at -1.
                e.printStackTrace();
            }
        } catch (Throwable throwable) {

        }

        // The result is logged after the catches, so failed reads log -1.
        Log.i(TAG, "getSystemprop " + result);
        return result;

    }
}
