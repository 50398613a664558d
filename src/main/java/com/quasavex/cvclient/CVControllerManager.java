/*
 * Wraps the controller service client: it binds through ControllerClient, receives its callbacks,
 * and moves most of them onto a main-looper Handler. There, two CVController objects for indices 0
 * and 1 get their connect state, ability and handedness updated and are given the main and sub
 * roles. The usual order is bindService, then a bind-success message that sets bound and starts
 * the controller thread, then a thread-started message that assigns roles, then state and
 * main-controller messages. The static head and hand sensor states are read each time the thread
 * is started or stopped. The listener is told after each update.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quasavex.picovrlib.cvcontrollerclient.BindControllerCallback;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.psmart.vrlib.PLOG;
import com.psmart.vrlib.VrActivity;

/**
 * Controller Manager 用来管理绑定，启动停止Controller线程等操作
 */
public class CVControllerManager {
	
	/**
	 * Compared with ControllerClient.getType(). When it matches, handedness is chosen from which
	 * controllers are connected, and the main index reported by the client is ignored.
	 */
	public static final int CV2_TYPE = 4;
	
    private final String TAG = "CVControllerManager";
    /**
     * Message codes posted by bindCallback so that the state changes below run in order on the
     * main looper.
     */
    private final int msgBindSuccess = 1001;
    private final int msgUnbindSuccess = 1002;
    private final int msgControllerStateChanged = 1003;
    private final int msgThreadStarted = 1004;
    private final int msgMainControllerChanged = 1005;

    /**
     * Set true only when msgBindSuccess is handled and reset only in unbindService; it gates
     * unbindService, startControllerThread and stopControllerThread.
     */
    private boolean bound;
    public boolean autoUpdate;

    /**
     * The main and sub fields always point at the same two objects as left and right, so swapping
     * roles reassigns references and never creates controllers; at construction main is left.
     */
    private CVController mainController;
    private CVController subController;
    
    //两个手柄控制器实例，可以通过控制器序列号定位左右手
    private CVController leftController;
    private CVController rightController;

    /**
     * These are static, so they are shared by every manager instance, and each constructor resets
     * both to 1; enable6Dof must therefore be called after construction and before the thread
     * starts.
     */
    public static int headSensorState ;
    public static int handSensorState ;

    private CVControllerListener listener;
    
    /**
     * Within this class these static flags are written only by isReal6Dof_and_Neck.
     */
    public static boolean is6dof = true;
    public static boolean isNeck = true;

    /**
     * Left gets serial 0 and handedness 0, right gets serial 1 and handedness 1; the handler
     * matches msg.arg1 against these same indices.
     */
    public CVControllerManager(Context context) {
        this.context = context;
        bound = false;
        autoUpdate = true;

        mainController = new CVController(this.context);
        subController = new CVController(this.context);

        leftController = mainController;
        rightController = subController;
        leftController.serialNum = 0;
        rightController.serialNum = 1;

        leftController.setHandness(0);
        rightController.setHandness(1);

        headSensorState = 1;
        handSensorState = 1;

        leftController.setHandSensorState(handSensorState);
        rightController.setHandSensorState(handSensorState);
    }
    /**
     * Applies the same flag to both controllers.
     */
    public void SetIsEnbleHomeKey(boolean isEnbleHomeKey){
    	leftController.CVControllerSetIsEnbleHomeKey(isEnbleHomeKey);
        rightController.CVControllerSetIsEnbleHomeKey(isEnbleHomeKey);
    	
    }

    public void setListener(CVControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Used to build the controllers, check for and bind the service, and read the system
     * handedness in the handler.
     */
    private Context context;

    /**
     * Running on the main looper means every case below and its listener call run one at a time on
     * that thread, whatever thread the client callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgBindSuccess: {
                    bound = true;
                    PLOG.I(TAG, "bind success, isBind = " + bound);
                    
                    ControllerClient.setUnityVersion("2.8.0.0");
                                       
                    // A successful bind starts the thread at once with the current sensor states;
                    // its start later arrives as msgThreadStarted.
                    ControllerClient.startControllerThread(headSensorState, handSensorState);
                    leftController.setHandSensorState(handSensorState);
                    rightController.setHandSensorState(handSensorState);
                    	
                }
                break;

                case msgUnbindSuccess: {
                    PLOG.E(TAG, "unbind success, isBind = " + bound);
                    // bound is still true if the bind had succeeded, so this stops the thread,
                    // clears the callback and unbinds before the listener hears of it as a bind
                    // failure.
                    unbindService();
                    if (listener != null) {
                        listener.onBindFail();
                    }
                }
                break;

                case msgControllerStateChanged: {
                    // Read here but used only on the matching-type path when one controller has
                    // just dropped.
                    int handness = VrActivity.getPvrHandness(context);
                    PLOG.I(TAG, "controller state changed " + msg.arg1 + " " + msg.arg2);
                    // msg.arg1 is the controller index (0 is left, 1 is right) and msg.arg2 its
                    // new state.
                    if (msg.arg1 == 0) {
                        leftController.updateConnectState();
                        leftController.state = (msg.arg2);
                        leftController.ability = ControllerClient.getControllerAbility(leftController.serialNum);

                        if(ControllerClient.getType() == CV2_TYPE){
                            // For example, if left reports DISCONNECT while right is connected,
                            // both get the system handedness; if left reports CONNECT, left
                            // becomes 1 and right 0. If both are disconnected, handedness is left
                            // unchanged.
                            if(msg.arg2 == CVController.DISCONNECT && rightController.getConnectState() == CVController.CONNECT){
                                leftController.setHandness(handness);
                                rightController.setHandness(handness);
                            }
                        	else if(msg.arg2 == CVController.CONNECT || rightController.getConnectState() == CVController.CONNECT)
                        	{
                        		leftController.setHandness(1);
                                rightController.setHandness(0);
                        	}
                        }
                    } else if (msg.arg1 == 1) {
                        rightController.updateConnectState();
                        rightController.state = (msg.arg2);
                        rightController.ability = ControllerClient.getControllerAbility(rightController.serialNum);

                        if(ControllerClient.getType() == CV2_TYPE){
                            if(msg.arg2 == CVController.DISCONNECT && leftController.getConnectState() == CVController.CONNECT){
                                leftController.setHandness(handness);
                                rightController.setHandness(handness);
                            }
                        	else if(msg.arg2 == CVController.CONNECT || leftController.getConnectState() == CVController.CONNECT)
                        	{
                        		leftController.setHandness(1);
                                rightController.setHandness(0);
                        	}
                        }
                    } else {
                        PLOG.E(TAG, "error! msgStateChange arg1 = " + msg.arg1);
                    }
                    // The listener receives the raw index and state after the controller fields
                    // have been updated.
                    if (listener != null) {
                        listener.onConnectStateChanged(msg.arg1, msg.arg2);
                    }
                }
                break;

                case msgThreadStarted: {
                    PLOG.I(TAG, "controller thread started");
                    leftController.updateConnectState();
                    rightController.updateConnectState();
                    // Used only for the non-matching type; the matching type always makes left the
                    // main controller.
                    int mainIdx = ControllerClient.getMainControllerIndex();
                    int nHandNess = VrActivity.getPvrHandness(context);

                    if(ControllerClient.getType() == CV2_TYPE){
                    	PLOG.I(TAG,"main controller changed  ControllerClient.getType() 4");
                        mainController = leftController;
                        subController = rightController;
                    	// With either controller disconnected, both take the system handedness;
                    	// with both connected, left is fixed at 1 and right at 0.
                    	if(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT)
                    	{
                    		leftController.setHandness(nHandNess);
                            rightController.setHandness(nHandNess);
                            PLOG.D(TAG,"++++++++++  msgThreadStart one controller disconnnect");
                    	}
                    	else
                    	{
                    		leftController.setHandness(1);
                            rightController.setHandness(0);  
                            PLOG.D(TAG,"++++++++++  msgThreadStart two controller connnect");
                    	}                        
                    }
                    else{
                        // The main controller takes the system handedness and the sub takes the
                        // opposite. For example, with mainIdx 1 and handedness 0, right becomes
                        // main with 0 and left gets 1. A handedness other than 0 or 1 leaves the
                        // sub unchanged.
                        if (mainIdx == 0) {
                        	mainController = leftController;
                            subController = rightController;
                        	leftController.setHandness(nHandNess);
                            if(nHandNess==0){
                                rightController.setHandness(1);
                            }else if(nHandNess==1){
                                rightController.setHandness(0);
                            }
                        } else if (mainIdx == 1) {
                        	mainController = rightController;
                            subController = leftController;
                            rightController.setHandness(nHandNess);
                            if(nHandNess==0){
                                leftController.setHandness(1);
                            }else if(nHandNess==1){
                                leftController.setHandness(0);
                            }
                        }else {
                            // An index other than 0 or 1 keeps the previous main and sub roles.
                            PLOG.E(TAG, "getMainControllerIndex is " + mainIdx);
                        }
                    }


                    if (listener != null) {
                        listener.onThreadStart();
                    }
                }
                break;

                case msgMainControllerChanged: {
                    PLOG.I(TAG, "main controller changed ");
                    int nHandNess = VrActivity.getPvrHandness(context);
                    
                    if(ControllerClient.getType() == CV2_TYPE){
                    	PLOG.I(TAG,"main controller changed  ControllerClient.getType() 4");
                    	if(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT)
                    	{
                    		leftController.setHandness(nHandNess);
                            rightController.setHandness(nHandNess);
                            PLOG.D(TAG,"++++++++++  msgMainCtrChanged one controller disconnnect");
                    	}
                    	else
                    	{
                    		leftController.setHandness(1);
                            rightController.setHandness(0);  
                            PLOG.D(TAG,"++++++++++  msgMainCtrChanged two controller connnect");
                    	}
                    }
                    else{
                    // msg.arg1 is the index of the new main controller, mapped the same way as in
                    // msgThreadStarted.
                    if (msg.arg1 == 0){
                    	mainController = leftController;
                        subController = rightController;
                        leftController.setHandness(nHandNess);
                        if(nHandNess==0){
                            rightController.setHandness(1);
                        }else if(nHandNess==1){
                            rightController.setHandness(0);
                        }
                    } else if (msg.arg1 == 1) {
                    	mainController = rightController;
                        subController = leftController;
                        rightController.setHandness(nHandNess);
                        if(nHandNess==0){
                            leftController.setHandness(1);
                        }else if(nHandNess==1){
                            leftController.setHandness(0);
                        }
                    } else {
                        PLOG.E(TAG, "msgMainCtrChanged index is " + msg.arg1);
                    }

                    // This reapplies handedness to whatever main and sub now are, even when arg1
                    // was invalid and the roles were kept. For example, handedness 2 gives main 0
                    // and sub 1.
                    if(nHandNess == 0 || nHandNess == 1){
                    	mainController.setHandness(nHandNess);
                        subController.setHandness(1 - nHandNess);

                    }else {
                        mainController.setHandness(0);
                        subController.setHandness(1);

                    }
                    }
                    if (listener != null) {
                        // The listener receives arg1 even when it was neither 0 nor 1.
                        listener.onMainControllerChanged(msg.arg1);
                    }
                }
                break;
            }
        }
    };

    /**
     * Most callbacks only post a message so that controller state changes stay on the main looper;
     * onHandNessChanged and onCVChannelChanged act directly on the calling thread.
     */
    private BindControllerCallback bindCallback = new BindControllerCallback() {
        @Override
        public void bindSuccess() {
            handler.sendEmptyMessage(msgBindSuccess);
            // The listener is called right away, before the handler has handled msgBindSuccess, so
            // bound is not yet true and a startControllerThread call made from it does nothing.
            if (listener != null) {
                listener.onBindSuccess();
            }
        }

        @Override
        public void unbindSuccess() {
            handler.sendEmptyMessage(msgUnbindSuccess);
        }

        @Override
        public void controllerConnectStateChanged(int arg1, int arg2) {
            Message msg = handler.obtainMessage();
            msg.what = msgControllerStateChanged;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            // The 50 ms delay means a main-controller change posted just after this is handled
            // first.
            handler.sendMessageDelayed(msg, 50);
        }
        @Override
        public void onMainControllerSerialNumChanged(int arg1) {
            Message msg = handler.obtainMessage();
            msg.what = msgMainControllerChanged;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
        
        @Override
        public void onControllerThreadStarted() {
            handler.sendEmptyMessage(msgThreadStarted);
        }
        @Override
        public void onHandNessChanged(int handNess) {
        	// Unlike the handler cases, this does not check the client type. With either
        	// controller disconnected, both get the new value; otherwise left becomes 1 and right
        	// 0, whatever value was passed.
        	if(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT)
        	{
        		leftController.setHandness(handNess);
                rightController.setHandness(handNess);
                PLOG.D(TAG,"++++++++++  onHandNessChanged one controller disconnnect");
        	}
        	else
        	{
        		leftController.setHandness(1);
                rightController.setHandness(0);  
                PLOG.D(TAG,"++++++++++  onHandNessChanged two controller connnect");
        	}
            
        }

        @Override
        public void onCVChannelChanged(int arg1,int arg2) {
            if (listener != null) {
                listener.onChannelChanged(arg1, arg2);
            }
        }
    };

    public void bindService() {
        // The else branch also runs when the service is absent, not only when already bound.
        if (!bound && ControllerClient.isControllerServiceExisted(context)) {
            PLOG.I(TAG, "bindService enter");
            ControllerClient.registerBindCallback(bindCallback);
            ControllerClient.bindControllerService(context);
        } else {
            PLOG.I(TAG, "cvservice already binded");
        }
    }

    public void unbindService() {
        if (bound) {
            PLOG.I(TAG, "unbindService enter");
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            // Clearing the callback stops further messages from the client before the unbind.
            ControllerClient.registerBindCallback(null);
            ControllerClient.unbindControllerService(context);
            bound = false;
        } else {
            PLOG.I(TAG, "cvservice already unbinded");
        }
    }

    public void enable6Dof(boolean head, boolean hand){
        // Only the stored values change; they take effect on the next start or stop of the
        // controller thread, including the automatic start on bind.
        headSensorState = head? 1 : 0;
        handSensorState = hand? 1 : 0;
    }

    public void isReal6Dof_and_Neck(boolean isReal6Dof, boolean isneck){
    	CVControllerManager.is6dof = isReal6Dof;
    	CVControllerManager.isNeck = isneck;
    }
    public void startControllerThread() {
        if (bound) {
        	leftController.updateConnectState();
        	rightController.updateConnectState();
        	
            // The callback is registered again because stopControllerThread clears it.
            ControllerClient.registerBindCallback(bindCallback);
            ControllerClient.startControllerThread(headSensorState, handSensorState);
        }
    }

    public void stopControllerThread() {
        if (bound) {
            // The sensor states current at this moment are passed, so calling enable6Dof between
            // start and stop makes stop receive different values from start.
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            ControllerClient.registerBindCallback(null);
        }
    }

    public CVController getMainController() {
        return mainController;
    }

    public CVController getSubController() {
        return subController;
    }

    public CVController getLeftController() {
        return leftController;
    }

    public CVController getRightController() {
        return rightController;
    }

    /**
     * The same array goes to both controllers, and both are updated before either is passed on
     * through set2sdk.
     */
    public void updateControllerData(float[] quaternion) {
        PLOG.D(TAG, mainController + "  " + leftController);

        leftController.updateData(quaternion);

        rightController.updateData(quaternion);

        leftController.set2sdk();

        rightController.set2sdk();
    }
    
    
    /**
     * For the non-matching type, 0 asks for the main controller's index and any other value asks
     * for the sub's, where left is 0 and right 1. For example, with right as main, 0 maps to 1.
     * For the matching type the value is passed through unchanged.
     */
    public int[] getControllerKeyEventUEExt(int handness){
        int handness_ext=handness;
        if(ControllerClient.getType() != CV2_TYPE){
            if(handness==0){
                if(mainController==leftController){
                    handness_ext=0;
                } else{
                    handness_ext=1;
                }
            }else{
                if(subController==leftController){
                    handness_ext=0;
                } else{
                    handness_ext=1;
                }
            }
        }
        return ControllerClient.getControllerKeyEventUnityExt(handness_ext);
    }
}
