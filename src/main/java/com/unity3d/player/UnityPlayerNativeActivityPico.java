/*
 * Hosts a UnityPlayer view inside an Activity and ties it to a headset runtime, external
 * presentation displays, a verify service and a boundary system. onCreate calls QuasaVexInit,
 * which binds the verify service, starts the check thread, and creates the Unity player, the
 * boundary system, the handler and the DisplayManager. It then calls create() once storage read
 * permission is granted; create builds either a loading layout or a plain Unity view and, in phone
 * HMD mode, moves the Unity player onto an HDMI presentation. Lifecycle callbacks pause and resume
 * Unity, switch system features and CPU/GPU levels, and show, hide or dismiss the ExternalDislay
 * presentations. MyHandler ends the loading screen and handles verify timeouts and rebinding. The
 * static fields activitypico, mhandler and verify are shared by every instance in the process, and
 * create depends on fields that QuasaVexInit sets, so QuasaVexInit has to run first.
 */
package com.unity3d.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.psmart.aosoperation.SysActivity;
import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.LoadingUtils;
import com.psmart.vrlib.PLOG;
import com.psmart.vrlib.QuasavexSDK;
import com.psmart.vrlib.PvrClient;
import com.psmart.vrlib.VRConfigUtils;
import com.psmart.vrlib.VRDataUtils;
import com.psmart.vrlib.VRGuardianSystem;
import com.psmart.vrlib.VRResUtils;
import com.psmart.vrlib.VerifyTool;
import com.psmart.vrlib.VrActivity;
import com.prilevik.PvrManager;
import com.prilevik.verify.IVerify;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 适配 Pico 设备的 Activity 实现类
 */
@SuppressLint("NewApi")
public class UnityPlayerNativeActivityPico extends Activity {
    /**
     * Assigned in QuasaVexInit only while still null, so it keeps the first instance created in the
     * process. releaseMainScreenRes reaches the activity through it.
     */
    public static UnityPlayerNativeActivityPico activitypico = null;

    /**
     * Built in QuasaVexInit before any layout exists. create makes it the content view or puts it
     * inside the loading root layout, and every ExternalDislay gets it too, so the same player can
     * render on a presentation display.
     */
    protected UnityPlayer mUnityPlayer; // 负责 Unity 渲染的 View

    private boolean started = false;

    DisplayManager displayManager; // 管理外接屏幕
    /**
     * Surface view of virtualPresentation. CreatePresentation sets it when the presentation is
     * shown, and DismissPresentation clears it outside phone HMD mode.
     */
    protected SurfaceView mPresentationView;
    /**
     * Presentation on a presentation display that is not HDMI (or on display 0 as a fallback),
     * made by Pvr_setMonoPresentation. While it is non-null, later calls do not create a second
     * one.
     */
    ExternalDislay virtualPresentation;
    /**
     * In phone HMD mode with an unrecognised main-screen type, create sets this placeholder
     * SurfaceView as the content view. It is otherwise the surface view of a shown
     * hmdPresentation.
     */
    protected SurfaceView mHmdPresentationView;
    /**
     * Presentation on the first HDMI presentation display. create makes it only in phone HMD mode,
     * where onResume shows it and DismissPresentation only hides it.
     */
    ExternalDislay hmdPresentation;

    //Viewgroup
    private RelativeLayout loadingLayout = null;
    /**
     * Non-null only while the loading animation is up. create sets it on the loading path, and
     * handler message 1 or the VR9 branch of onPause stop it and set it to null. Several methods
     * read null as meaning loading has ended.
     */
    private FrameAnimation frameAnimation = null;

    private int highStatus = 0;
    /**
     * Read in QuasaVexInit, and -1 until then. A value of 1 skips the storage request in onCreate,
     * the overlay permission flow in onResume, and requestVrMdoe.
     */
    public static int bypass_presentation = -1;
    /**
     * From VRDataUtils in QuasaVexInit. A value of 1 keeps onPause from pausing Unity when
     * shell_mode is not 1.
     */
    private int forceCancelUnityPause = -1;

    /**
     * Starts at -1. Only the value 1 is tested, and it switches onPause, onStop, homekeyClicked
     * and vrshellGoto2D to shell behaviour, such as pausing Unity on stop and keeping
     * presentations alive through onPause.
     */
    protected int shell_mode = -1;

    /**
     * Id of the display the virtual presentation was made for, or -1 for none. onDisplayRemoved
     * tears the presentation down only when the removed id equals this value.
     */
    private int currentDisplayId = -1;
    /**
     * Static and replaced by every new instance in QuasaVexInit. The verify connection and VR9
     * loading post to it.
     */
    public static MyHandler mhandler = null;

    static AnimationDrawable animationDrawable = null;
    /**
     * Root view returned by loadingUtils.executeLayout. It holds both the Unity player and the
     * loading layout and is set only on the loading path, which handler messages 1 and 2 and the
     * VR9 branch of onPause rely on when they remove or re-add loadingLayout.
     */
    RelativeLayout rootLayout = null;

    private boolean pendingFlag = false;

    /**
     * Read at the end of create. When true, onPause never finishes the activity on the
     * uncovered-window check.
     */
    private boolean phoneMode = false;

    /**
     * Set in create when the loading layout is used. In VR9 mode onResume then defers
     * nativeEnableDevice to handler message 1, which calls it and clears this flag.
     */
    private boolean loadingPending = false;

    /**
     * Value reported by Pvr_getMainActivityPauseStatus. onPause, finish (phone HMD mode) and
     * releaseHmdResources set it to true, and onResume sets it back to false.
     */
    private boolean mainActivityPaused = false;

    VRDataUtils.ScreenReceiver screenReceiver = null;
    IntentFilter screenFilter = null;

    /**
     * Request code given to requestPermissions. onRequestPermissionsResult handles every code the
     * same way, so its value is not checked there.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 0;

    /**
     * Both entries are requested, but only index 0 (read) is checked, both before the request and
     * in the result.
     */
    private static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public boolean homekeypress = false;

    /**
     * Set by twiceBackExit and used up by the next onPause in shell mode, which pauses Unity once
     * and clears it.
     */
    private boolean twiceBackExitPending = false;

    /**
     * Created in create, so it is null until storage permission has been granted. onDestroy checks
     * for null for that reason.
     */
    private PvrClient pvrClient = null;
    /**
     * Also created in create. PauseSurface, resumeSurface and handler messages 1 and 2 dereference
     * it without a check, so they assume create has already run.
     */
    public LoadingUtils loadingUtils = null;
    /**
     * Started in QuasaVexInit with the shared lock. onResume and onStop set it to wait, and
     * onPause and onDestroy clear the wait and call notifyAll on lock so a thread blocked on it
     * wakes and reads the new flags.
     */
    private PvrClient.CheckThread checkThread = null;
    /**
     * True from the end of onResume until onPause. onConfigurationChanged changes the main-screen
     * image or text only while it is true.
     */
    public static boolean isActivated = false;
    /**
     * Makes create run once per instance. It is set only at the very end of create, and onResume
     * calls create again while it is still false and permission is granted.
     */
    private boolean created = false;

    /**
     * Main-screen text for the main-screen type 2. It is hidden and shown by switching its text
     * colour between backgroudcolor and textcolor, not by changing its visibility.
     */
    TextView tv;
    /**
     * Created in QuasaVexInit. onResume, onKeyUp and onKeyDown call it with no null check and give
     * it the first chance at resume and key events.
     */
    public VRGuardianSystem vrBoundary = null;
    /**
     * Set in create when config 62 equals 1. When true, presentations get TYPE_APPLICATION_OVERLAY
     * on O and later, and onResume and Pvr_setMonoPresentation require the overlay permission
     * before showing them.
     */
    private boolean overlayTypeEnabled = false;

    /**
     * Monitor shared with checkThread. Each change to the thread's wait or quit flags is followed
     * by notifyAll on it.
     */
    private Object lock = new Object();
    /**
     * True when the service package checked in QuasaVexInit is installed. The value is passed on
     * to QuasavexSDK.
     */
    public static boolean isJavaService = false;

    /**
     * Handler message code. MyHandler reports it to Unity as the string "-5", and
     * onServiceDisconnected removes any pending copy before it schedules a rebind.
     */
    public static final int VERIFY_TIME_OUT = -5;

    /**
     * Read from system properties in QuasaVexInit and passed on to QuasavexSDK.
     */
    public static boolean isPhoneHmdType = false;

    /**
     * Main-screen picture for the main-screen type 1. onPause, releaseHmdResources and
     * releaseMainScreenRes hide it, and onResume and onConfigurationChanged show it depending on
     * rotation and portrait state.
     */
    ImageView imageView = null;

    /**
     * Default colours. For the main-screen type 2, create replaces both from resources, and the
     * text is hidden by painting it in the background colour.
     */
    int backgroudcolor = Color.BLACK;
    int textcolor = Color.WHITE;

    /**
     * Binder proxy for the verify service. It is set on connect and set to null on disconnect, and
     * it is static so getVerifyService works without an instance.
     */
    private static IVerify verify = null;

    /**
     * Bound in QuasaVexInit and again by handler message -6 after a disconnect, and unbound in
     * onDestroy.
     */
    ServiceConnection verifyConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service)
                    {
            // The stub wraps the binder in an IVerify proxy. After a disconnect
            // (VerifyTool.iserDied) it runs verification again with the saved app id and key. Only
            // a nonzero status is reported and clears the flag, so a status of 0 leaves iserDied
            // set for the next connect.
            verify = IVerify.Stub.asInterface(service);
            Log.d("UnityNativeActivityPico", "connect ok");
            if (VerifyTool.iserDied) {
                if (VerifyTool.mypublicKey != null && VerifyTool.myappID != null) {
                    int status = VerifyTool.verifyAPPExt(UnityPlayerNativeActivityPico.this, VerifyTool.myappID, VerifyTool.mypublicKey);

                    if (status != 0) {
                        if (VerifyTool.verfyCallback != null) {
                            VerifyTool.verfyCallback.verifyCallback(status);
                        }
                        // Unity is messaged only when a target object name has been registered and
                        // is not empty. The status goes as a decimal string, for example "3".
                        if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                            Log.d("UnityNativeActivityPico", "callback verify result");
                            UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "verifyAPPCallback", status + "");
                        }
                        VerifyTool.iserDied = false;
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            verify = null;
            // Marks the service as dead so the next onServiceConnected verifies again. It then
            // cancels any pending timeout report and asks the static handler to rebind in 5000 ms
            // through message -6.
            VerifyTool.iserDied = true;
            mhandler.removeMessages(VERIFY_TIME_OUT);
            mhandler.sendEmptyMessageDelayed(-6, 5000);
            Log.d("UnityNativeActivityPico", "disconnected");
        }
    };

    /**
     * Returns null before the first connect and after a disconnect, so callers have to handle
     * null.
     */
    public static IVerify getVerifyService() {
        return verify;
    }

    /**
     * The no-title feature has to be requested before any setContentView, and create sets the
     * content later. On M and later, unless bypass_presentation is 1, create runs only once the
     * read permission is held. It is called directly or from onRequestPermissionsResult, and
     * before that only QuasaVexInit has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("UnityNativeActivityPico", "onCreate enter");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        QuasaVexInit();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bypass_presentation != 1) {
            verifyStoragePermissions(this);
        }
        else{
            create();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("UnityNativeActivityPico", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 回调未带权限时提前返回
        if(permissions != null && permissions.length == 0){
            // An empty permissions array comes back when the request was cancelled before the user
            // answered, so nothing is decided then. onResume asks again on the next resume.
            Log.d("UnityNativeActivityPico", "invalid callback return");
            return;
        }

        // In phone HMD mode, closes the toast activity through activitypico, the first instance in
        // the process, not necessarily this one.
        if (VRConfigUtils.isPhoneHmdMode()) {
            finishToastActivity(activitypico);
        }
        QuasavexSDK.deInitConfigs();

        switch (requestCode) {
            default:

                // The first entry that matches the read permission decides: granted calls create
                // and returns, denied calls finish. Other entries, such as the write permission,
                // are ignored.
                for (int i = 0; i < permissions.length; i++) {

                    if (permissions[i].equals(storagePermissions[0])) {

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            create();
                            return;
                        }
                        Log.d("UnityNativeActivityPico", "onRequestPermissionsResult finish self");
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Called again when the window is attached. loadingUtils is null until create has run, so the
     * surface update is skipped then.
     */
    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        Log.i("UnityNativeActivityPico", "onAttachedToWindow!!!!!!!!!!!");

        if(loadingUtils != null){
            loadingUtils.changeSurface();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("UnityNativeActivityPico", "onActivityResult requestCode=" + requestCode);

        // Result code 32973 is turned into a JSON object with requestCode, resultCode and, when
        // data exists, the error fields and the user_token and scope extras. It is sent as a
        // string to a fixed Unity object's ActivityForResultCallback.
        if (32973 == requestCode) {
            JSONObject res = new JSONObject();
            try {
                res.put("requestCode", requestCode);
                res.put("resultCode", resultCode);
                if (data != null) {
                    res.put("error", data.getStringExtra("error"));
                    res.put("error_type", data.getStringExtra("error_type"));
                    res.put("error_description", data.getStringExtra("error_description"));
                    res.put("user_token", data.getExtras().getString("user_token"));
                    res.put("scope", data.getExtras().getString("scope"));
                }
                else{
                    Log.d("UnityNativeActivityPico", "Parse pay data is null");
                }
                UnityPlayer.UnitySendMessage("PicoPayment", "ActivityForResultCallback", res.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 悬浮窗权限设置页返回
        if (requestCode == 110) {

            // Request 110 comes back from the overlay-permission settings that onResume opens. If
            // drawing overlays is still not allowed the activity finishes, and the app-op check
            // below only logs the mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean value = Settings.canDrawOverlays(this);

                if (!value) {
                    finish();
                }

                Log.e("-onActivityResult", "open = " + value);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), getPackageName());
                Log.e("1-onActivityResult", "mode = " + mode);

            }
        }
    }

    /**
     * Tear-down order: release the native client, unbind the verify service, tell the check thread
     * to quit and wake it so it can leave its wait, then quit Unity. System.exit(0) after
     * super.onDestroy ends the process, so all static fields start over on the next launch.
     */
    @Override
    protected void onDestroy() {

        Log.d("UnityNativeActivityPico", "onDestroy");

        if (null != pvrClient) {
            pvrClient.onDestroy();
        }

        unbindService(verifyConnection);

        checkThread.setNeedQuit(true);
        checkThread.setNeedWait(false);
        synchronized (lock) {
            lock.notifyAll();
        }

        mUnityPlayer.quit();

        super.onDestroy();

        System.exit(0);

    }

    // Pause Unity
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {

        // Saves the current CPU/GPU levels and then resets them, and onResume restores the saved
        // ones. It also hides the main-screen content, wakes the check thread and drops the CPU
        // level to 0 before any Unity pause.
        Log.d("UnityNativeActivityPico", "onPause");
        super.onPause();

        VRConfigUtils.saveCpuGpuLevel();
        VRConfigUtils.resetCpuGpuLevel();

        if (tv != null) {
            tv.setTextColor(backgroudcolor);
        }

        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        checkThread.setNeedWait(false);
        synchronized (lock) {
            lock.notifyAll();
        }

        mainActivityPaused = true;

        isActivated = false;

        Log.i("UnityNativeActivityPico", "onPause set cpu 0");
        QuasavexSDK.SetCpuLevel(0);

        // In VR9 mode, pausing while the loading animation is still running stops it, frees it and
        // ends the whole process, so nothing below runs in that case.
        if (VRConfigUtils.isVR9()) {
            if (frameAnimation != null) {
                Log.d("UnityNativeActivityPico", "stop animation");
                mhandler.removeMessages(1);
                frameAnimation.stop();
                rootLayout.removeView(loadingLayout);
                frameAnimation.bgrecyle();
                frameAnimation = null;
                System.gc();
                System.exit(0);
            }
        }

        // The activity finishes only when all of these hold: the window is not covered, there are
        // no presentation displays, storage permission is held, LoadingUtils.shouldFinish is set,
        // and phoneMode is false. Handler message 1 clears shouldFinish, so this exit is off once
        // loading has ended.
        boolean covered = VRDataUtils.isViewCovered(getWindow().getDecorView());
        Display[] presentationDisplays = displayManager.getDisplays("android.hardware.display.category.PRESENTATION");

        // 界面未被覆盖且无外接显示器时退出
        if (!covered && presentationDisplays.length == 0 && VRDataUtils.hasStoragePermission(this) &&
                    LoadingUtils.shouldFinish && !phoneMode) {
            if (mUnityPlayer != null) {
                mUnityPlayer.quit();
            }
            finish();
        }

        if (VRConfigUtils.isPhoneHmdMode()) {

            DismissPresentation();
        }

        // At most one pause branch runs. VR9 stops head tracking, disables the device, pauses
        // Unity and leaves VR mode. Shell mode pauses only when a twice-back exit is pending. In
        // any other mode Unity pauses unless forceCancelUnityPause is 1, and shell mode without a
        // pending back press leaves Unity running until onStop.
        if (VRConfigUtils.isVR9()) {

            Log.i("UnityNativeActivityPico", "onPause get iLogicFlow = 1, VR9");
            QuasavexSDK.nativeawStopHeadTracker();
            QuasavexSDK.nativeDisableDevice();
            mUnityPlayer.pause();
            AvrAPI.setVrMode(this, false);

        }
        else if (shell_mode == 1 && twiceBackExitPending) {

            Log.i("UnityNativeActivityPico", "Shell onPause twiceBackExit mUnityPlayer.pause()");
            if (mUnityPlayer != null) {

                mUnityPlayer.pause();
            }
            twiceBackExitPending = false;
        }
        else if (shell_mode != 1 && forceCancelUnityPause != 1) {

            Log.i("UnityNativeActivityPico", "Shell onPause shell_mode!=1)&&(force_cancel_unity_pause!=1)");
            if (mUnityPlayer != null) {

                mUnityPlayer.pause();
            }
        }

        Log.d("UnityNativeActivityPico", "onPause break-point");

        // Phone HMD mode already dismissed (only hid) its presentations above. For the other modes
        // they are dismissed here unless in shell mode, where onStop or vrshellGoto2D does it.
        if (!VRConfigUtils.isPhoneHmdMode()) {
            // shell 模式不释放 presentation
            if (shell_mode != 1) {
                DismissPresentation();
            }
        }

        QuasavexSDK.deInitConfigs();
    }

    /**
     * Only records the request. The next onPause in shell mode reads it.
     */
    protected void twiceBackExit() {
        Log.i("UnityNativeActivityPico", "Shell twiceBackExit");
        twiceBackExitPending = true;
    }

    /**
     * Pauses Unity at once in shell mode and does nothing in any other mode.
     */
    protected void homekeyClicked() {
        Log.i("UnityNativeActivityPico", "Shell homekeyClicked");
        if (shell_mode == 1) {
            mUnityPlayer.pause();

        }
    }

    /**
     * In shell mode this pauses Unity and dismisses the presentations, but only when the player
     * exists.
     */
    protected void vrshellGoto2D() {

        Log.i("UnityNativeActivityPico", "Shell vrshellGoto2D");
        if (shell_mode == 1) {

            if (mUnityPlayer != null) {

                mUnityPlayer.pause();

                DismissPresentation();
            }
        }
    }

    /**
     * In shell mode with the shell display present, moves this task to the top. The display
     * listener is registered with a null handler, so its callbacks run on the looper of the
     * calling thread, here the main thread.
     */
    @Override
    protected void onStart() {
        Log.d("UnityNativeActivityPico", "onStart");
        super.onStart();

        boolean VRShellDisplay = VRDataUtils.isVRShellDisplayExist(displayManager);
        Log.i("UnityNativeActivityPico", "shell_mode = " + shell_mode);

        if (shell_mode == 1 && VRShellDisplay) {
            Log.i("UnityNativeActivityPico", "Shell onStart isVRShellDisplayExist = " + VRShellDisplay);
            VRDataUtils.setTopApp(this);
        }

        Log.i("UnityNativeActivityPico", "registerDisplayListener");
        displayManager.registerDisplayListener(mDisplayListener, null);
    }

    /**
     * Matches onStart. The check thread is set to wait, shell mode pauses Unity and the ATW thread
     * and dismisses presentations, and the display listener is removed.
     */
    @Override
    protected void onStop() {
        Log.i("UnityNativeActivityPico", "onStop");
        if (checkThread != null) {
            checkThread.setNeedWait(true);
        }
        if (shell_mode == 1) {
            Log.i("UnityNativeActivityPico", "Shell onStop shell_mode mUnityPlayer.pause()");
            if (mUnityPlayer != null) {
                mUnityPlayer.pause();

                QuasavexSDK.PauseATWThread();
            }
            DismissPresentation();
        }

        Log.i("UnityNativeActivityPico", "unregisterDisplayListener");
        displayManager.unregisterDisplayListener(mDisplayListener);
        super.onStop();
    }

    protected void clickPowerkey() {
        Log.i("UnityNativeActivityPico", "Shell clickPowerkey");
    }

    /**
     * If the boundary system handles the resume, the method returns at once and Unity is not
     * resumed. Otherwise storage permission is requested again each time, and create runs here if
     * it has not run yet and permission has since been granted.
     */
    @Override
    protected void onResume() {

        Log.i("UnityNativeActivityPico", "onResume");
        super.onResume();

        //游戏边界处理了 onResume 则直接返回
        if (vrBoundary.onResume()) {
            return;
        }

        VRDataUtils.verifyStoragePermissions(this);

        if( !created && VRDataUtils.hasStoragePermission(this)){
            Log.d("UnityNativeActivityPico", "reinit");
            create();
        }

        checkThread.setNeedWait(true);

        // The overlay permission is needed only when overlayTypeEnabled is true and the bypass is
        // off. When it is missing, a toast activity is shown and the settings screen opens with
        // request 110, and onActivityResult finishes the activity if the user does not grant it.
        if (!overlayTypeEnabled || bypass_presentation == 1 || Settings.canDrawOverlays(this)) {
            finishToastActivity(this);
        }
        else{
            startToastActivity(this, null, null, null, null);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 110);
        }

        if (VRConfigUtils.isBrightnessAdjustable() && !VRDataUtils.isMirroringMode(this)) {
            SysActivity.Pvr_setAPPScreen_Brightness(this, 0);
        }

        VRConfigUtils.restoreCpuGpuLevel();
        // In phone HMD mode the main-screen picture or text is shown, except when rotation is
        // enabled and the screen is not portrait, where it stays hidden.
        if (VRConfigUtils.isPhoneHmdMode()) {

            if (imageView != null) {

                Log.d("UnityNativeActivityPico", "onResume set imageView");
                if (VRConfigUtils.isActivityRotationEnable()) {
                    if (VRDataUtils.isScreenPortrait(this)) {
                        Log.d("UnityNativeActivityPico", "onResume set imageView VISIBLE");
                        imageView.setVisibility(View.VISIBLE);
                    }
                    else{
                        Log.d("UnityNativeActivityPico", "onResume set imageView GONE");
                        imageView.setVisibility(View.GONE);
                    }
                }
                else{
                    imageView.setVisibility(View.VISIBLE);
                }
            }
            else if (tv != null) {

                Log.d("UnityNativeActivityPico", "onResume set textView");
                if (VRConfigUtils.isActivityRotationEnable()) {
                    if (VRDataUtils.isScreenPortrait(this)) {
                        Log.d("UnityNativeActivityPico", "onResume set imageView VISIBLE");
                        tv.setTextColor(textcolor);
                    }
                    else{
                        Log.d("UnityNativeActivityPico", "onResume set imageView GONE");
                        tv.setTextColor(backgroudcolor);
                    }
                }
                else{
                    tv.setTextColor(textcolor);
                }
            }
        }

        mainActivityPaused = false;

        isActivated = true;

        if (frameAnimation == null) {
            Log.i("UnityNativeActivityPico", "onResume animation is null ");
        }
        else {
            Log.i("UnityNativeActivityPico", "onResume   animation is not null ");
        }

        // Runs only when no loading animation is up, outside VR9 and phone HMD mode. The same
        // switch is done by handler message 1 once loading ends. Feature 0 gets "1,<title>",
        // feature 1 gets "<angle>,SurfaceView--<title>", then feature 0 gets
        // "1,SurfaceView--<title>".
        if (frameAnimation == null && !VRConfigUtils.isVR9()) {
            if(VRConfigUtils.isPhoneHmdMode()){
                Log.i("UnityNativeActivityPico", "onResume, phoneHMD Platform, do nothing");
            }
            else{

                PvrManager.getInstance(this).setSystemFeatures(0, "1," + getWindow().getAttributes().getTitle().toString());

                int orientation = 0;
                // The render angle index is mapped to degrees by 90 per step (for example 2 gives
                // 180), and an index outside 0 to 3 leaves 0. Without a render angle, a setup
                // direction of 180 gives 180 and any other value gives 0.
                if (VRConfigUtils.isUseRenderAngle()) {
                    int renderAngle = VRConfigUtils.getRenderAngle();

                    if (renderAngle == 0) {
                        orientation = 0;
                    } else if (renderAngle == 1) {
                        orientation = 90;
                    } else if (renderAngle == 2) {
                        orientation = 180;
                    } else if (renderAngle == 3) {
                        orientation = 270;
                    }
                } else {
                    int directionType = VRConfigUtils.getScreenSetupDirection();

                    if (directionType == 0) {
                        orientation = 0;
                    } else if (directionType == 180) {
                        orientation = 180;
                    }
                }
                Log.i("UnityNativeActivityPico", "start seting ORIENTATION angle = " + orientation);
                PvrManager.getInstance(this).setSystemFeatures(1, orientation + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                PvrManager.getInstance(this).setSystemFeatures(0, "1,SurfaceView--" + getWindow().getAttributes().getTitle().toString());
            }
        }

        if (VRConfigUtils.isVR9()) {

            Log.i("UnityNativeActivityPico", "onResume get iLogicFlow = 1, VR9");
            if (mUnityPlayer != null) {

                mUnityPlayer.resume();
            }

            // With the loading layout in use, the device is enabled only when handler message 1
            // arrives 6000 ms later, which also removes the animation. Without it the device is
            // enabled here.
            if (!loadingPending) {

                QuasavexSDK.nativeEnableDevice();
            }
            else {

                Message msg = new Message();
                msg.what = 1;
                mhandler.sendMessageDelayed(msg, 6000);
            }

            QuasavexSDK.nativeawStartHeadTracker();
            AvrAPI.setVrMode(this, true);
        }

        if (mUnityPlayer != null) {

            Log.i("UnityNativeActivityPico", "Notify Unity resume");
            mUnityPlayer.resume();
        }

        // With overlayTypeEnabled, existing presentations are shown again only while the overlay
        // permission is granted. Without it they are always shown. DismissPresentation in phone
        // HMD mode only hides them, so they are still there to show.
        if (overlayTypeEnabled) {
            if (virtualPresentation != null) {
                if (Settings.canDrawOverlays(this)) {
                    Log.i("UnityNativeActivityPico", "onResume mPresentation.show");
                    virtualPresentation.show();
                }
            }

            if (hmdPresentation != null) {
                if (Settings.canDrawOverlays(this)) {
                    Log.i("UnityNativeActivityPico", "onResume mHmdPresentation.show");
                    hmdPresentation.show();
                }
            }
        }
        else {
            if (virtualPresentation != null) {
                Log.i("UnityNativeActivityPico", "onResume mPresentation.show");
                virtualPresentation.show();
            }

            if (hmdPresentation != null) {
                Log.i("UnityNativeActivityPico", "onResume mHmdPresentation.show");
                hmdPresentation.show();
            }

        }

        // While the loading animation is still up, the loading surface is refreshed on every
        // resume.
        if (null != frameAnimation) {
            Log.i("UnityNativeActivityPico", "onResume test");
            loadingUtils.changeSurface();
        }

    }

    public void startBoundarySetting(boolean value) {
        if (vrBoundary != null) {

            vrBoundary.startBoundarySetting(value);
        }
    }

    /**
     * Down events go to the key-down handler and every other action to the key-up handler. Returns
     * false when there is no boundary system, so the caller keeps processing the event.
     */
    public boolean handleBoundaryKeyEvent(KeyEvent event) {
        if (vrBoundary != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return vrBoundary.handleKeyDownEvent(event.getKeyCode(), event);
            } else {
                return vrBoundary.handleKeyUpEvent(event.getKeyCode(), event);
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Changes main-screen content only when rotation is enabled, the activity is resumed and
        // phone HMD mode is on. Portrait shows the picture or the text, and landscape hides it.
        if (VRConfigUtils.isActivityRotationEnable()) {

            if (isActivated) {
                if (VRConfigUtils.isPhoneHmdMode()) {
                    if (VRDataUtils.isScreenPortrait(this)) {

                        if (imageView != null) {
                            Log.d("UnityNativeActivityPico", "onConfigurationChanged VISIBLE");
                            imageView.setVisibility(View.VISIBLE);
                        }
                        else if (tv != null) {
                            Log.d("UnityNativeActivityPico", "onConfigurationChanged VISIBLE");
                            tv.setTextColor(textcolor);
                        }
                    }
                    else {
                        if (imageView != null) {
                            Log.d("UnityNativeActivityPico", "onConfigurationChanged GONE");
                            imageView.setVisibility(View.GONE);
                        }
                        else if (tv != null) {
                            Log.d("UnityNativeActivityPico", "onConfigurationChanged GONE");
                            tv.setTextColor(backgroudcolor);
                        }
                    }
                }
            }
        }

        // Unity is told about every configuration change, whether or not the main-screen content
        // changed.
        if (mUnityPlayer != null) {

            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // ACTION_MULTIPLE events bypass normal dispatch and go straight to Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {

            return mUnityPlayer.injectEvent(event);
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Key code 1001 is replaced by BUTTON_A before dispatch. The new event keeps only the
        // action, so the original time, repeat count, meta state and device are dropped.
        if (keyCode == 1001) {

            event = new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_A);
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        // The boundary system can consume the key, and only keys it does not consume reach Unity.
        if(vrBoundary.handleKeyUpEvent(keyCode,event)){
            return true;
        }

        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back during the logo finishes the activity, but the event still goes on to the
        // boundary system and Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK && QuasavexSDK.isunitylogo) {
            // finish is called as the key is pressed, during the logo.
            finish();
        }

        if(vrBoundary.handleKeyDownEvent(keyCode,event)){
            return true;
        }

        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touch is consumed and thrown away in phone HMD mode, and otherwise forwarded to Unity.
        if (VRConfigUtils.isPhoneHmdMode()) {//手机 HmdMode 模式下，禁用屏幕触摸输入
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        if (VRConfigUtils.isPhoneHmdMode()) {//手机 HmdMode 模式下，禁用屏幕触摸输入
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    public void PauseSurface() {

        // With the loading layout enabled (isLoadingEnable and isPicoLoading), features 0 and 1
        // are set to "0,SurfaceView--<title>". This undoes the "1,..." and "<angle>,..." values
        // set when loading ends.
        if(VRConfigUtils.isPhoneHmdMode()){
            Log.i("UnityNativeActivityPico", "PauseSurface, phoneHMD Platform, do nothing");
        }
        else{
            Log.i("UnityNativeActivityPico", " pause start setting vrmode 2d and ORIENTATION 0 ");
            if (loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) {
                PvrManager.getInstance(this).setSystemFeatures(0, "0," + "SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                PvrManager.getInstance(this).setSystemFeatures(1, "0," + "SurfaceView--" + getWindow().getAttributes().getTitle().toString());
            }

            Log.i("UnityNativeActivityPico", " set vrmode 2d and ORIENTATION 0 end");
        }
    }

    public void resumeSurface() {
        // && binds tighter than ||, so this means (loading enabled and isPicoLoading and animation
        // present) or (animation present and user loading). In both cases the animation must still
        // exist before it is drawn black.
        if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) && frameAnimation != null || (frameAnimation != null && loadingUtils.isUserLoading())) {

            frameAnimation.drawblack();

        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first. While the logo is showing, finish is then called here.
        super.onBackPressed();

        if (QuasavexSDK.isunitylogo) {

            finish();
        }

    }

    public void verifyStoragePermissions(Activity activity) {

        // Checks only the read permission but requests both. The answer arrives in
        // onRequestPermissionsResult, and create runs directly only when the permission is already
        // held. Any exception is logged and leaves create uncalled until onResume tries again.
        try {
            int permission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {

                activity.requestPermissions(storagePermissions, REQUEST_EXTERNAL_STORAGE);

            }
            else{
                Log.i("UnityNativeActivityPico", "has android.permission.READ_EXTERNAL_STORAGE this");
                create();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void QuasaVexInit(){
        // Service and phone HMD flags are passed to QuasavexSDK before anything else is set up,
        // and bypass_presentation is read before onCreate tests it. A bind failure is only logged,
        // and verify stays null.
        isJavaService = PvrClient.checkAppInstalled(this, "com.prilevik.pvrservice");
        isPhoneHmdType = VRDataUtils.isPhoneHmdTypeProperties();
        Log.d("UnityNativeActivityPico", "DISFT isJavaService =" + isJavaService + "isPhoneHmdType = " + isPhoneHmdType);
        QuasavexSDK.isJavaService(isJavaService);

        QuasavexSDK.isPhoneHmdType(isPhoneHmdType);

        bypass_presentation = VRDataUtils.getBypassPresentationStatus(this);
        Log.i("UnityNativeActivityPico", "bypass_presentation = " + bypass_presentation);

        checkThread = new PvrClient.CheckThread(this, lock);
        checkThread.start();

        Intent mintent = new Intent("com.prilevik.verify.VERIFY_APP");
        mintent.setPackage("com.prilevik.verify");

        try {
            bindService(mintent, verifyConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d("UnityNativeActivityPico", "bind " + e.toString());
        }

        vrBoundary = new VRGuardianSystem(this);

        highStatus = VRDataUtils.getHighStatus(this);
        Log.i("UnityNativeActivityPico", "onCreate shell_mode = " + shell_mode);
        forceCancelUnityPause = VRDataUtils.getForceCancelUnityPauseStatus(this);
        Log.i("UnityNativeActivityPico", "force_cancel_unity_pause = " + forceCancelUnityPause);

        if (highStatus == 1) {

            mUnityPlayer = new UnityPlayer(this);
        }
        else {

            mUnityPlayer = new UnityPlayer(this);

        }


        // A content-protect status of 1 marks the window secure, and VrActivity.secure then blocks
        // Pvr_setMonoPresentation from mirroring to presentation displays.
        if (VRDataUtils.getContectProtectStatus(this) == 1) {
            VrActivity.SetSecure(this, true);
        }


        // Each instance replaces the static handler. The verify connection and the VR9 loading
        // messages always post to the handler of the latest instance.
        mhandler = new MyHandler();
        if (activitypico == null) {

            activitypico = this;

        }

        // Set last, and onStart, onPause, create and the presentation methods all use it, so
        // QuasaVexInit must run before any of them.
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    public void create() {

        // Repeat calls from onCreate, the permission result and onResume all stop here once create
        // has finished.
        if(created){
            Log.d("UnityNativeActivityPico", "don't reinit return");
            return;
        }

        Log.i("UnityNativeActivityPico", "create enter");

        VRResUtils.loadRes(this);

        Log.d("UnityNativeActivityPico", VRConfigUtils.isBrightnessAdjustable() + " = SCRN_BRIGHTNESS");
        if (VRConfigUtils.isBrightnessAdjustable() && !VRDataUtils.isMirroringMode(this)) {

            SysActivity.Pvr_setAPPScreen_Brightness(this, 0);
        }

        // Config 62 equal to 1 turns on overlayTypeEnabled. This has to happen before any
        // presentation is created, because CreatePresentation reads it.
        if (1 == QuasavexSDK.GetIntConfig(62)) {
            Log.i("UnityNativeActivityPico", "EnableAppOverlayType = true");

            overlayTypeEnabled = true;
        }
        else{
            Log.i("UnityNativeActivityPico", "EnableAppOverlayType = false");
        }

        pvrClient = new PvrClient(this);
        pvrClient.initNative();
        Log.d("UnityNativeActivityPico", pvrClient + " PvrClient created");

        loadingUtils = new LoadingUtils(this);

        PLOG.I("UnityNativeActivityPico", "onCreate set cpu 9999");
        QuasavexSDK.SetCpuLevel(9999);

        // Outside VR9, a single-buffer flag read from file is applied only when it is 0 or 1 and
        // differs from the current setting. Any other value, such as -1, changes nothing.
        if (!VRConfigUtils.isVR9()) {

            int singlebuffer_from_file = VRDataUtils.getSingleBufferFlag(this);
            if (singlebuffer_from_file == 0 || singlebuffer_from_file == 1) {
                if (VRConfigUtils.getSingleBuffer() != singlebuffer_from_file) {
                    QuasavexSDK.setSingleBuffer(singlebuffer_from_file);
                }
            }
        }

        vrBoundary.checkDisableBoundary();

        // Passing null to takeSurface leaves the window surface to the view hierarchy. The pixel
        // format is set to RGBX_8888 before any content view is attached.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) || loadingUtils.isUserLoading() || VRConfigUtils.isVR9()) {
            // Create a view group and add a Unity player to the group

            loadingUtils.init1();

            // init1, executeLayout and init2 run in this order and build the root that holds the
            // Unity player. The animation and image layout are read only after init2. isunitylogo
            // and loadingPending stay true until handler message 1 clears them.
            rootLayout = loadingUtils.executeLayout(mUnityPlayer);

            loadingUtils.init2();

            frameAnimation = loadingUtils.getAnimation();

            loadingLayout = loadingUtils.getImagelayout();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            setContentView(rootLayout);
            QuasavexSDK.isunitylogo = true;
            loadingPending = true;
        }
        else {

            setContentView(mUnityPlayer);
        }

        // Check if the system as is empowered to external display
        Display[] presentationDisplays = displayManager.getDisplays("android.hardware.display.category.PRESENTATION");

        // The first presentation display whose description contains "type HDMI" is taken as the
        // HMD display. Mirroring mode skips the search, so the index stays -1 and no HMD
        // presentation is made.
        Log.i("UnityNativeActivityPico", "presentationDisplays.length " + presentationDisplays.length);

        int HmdpresentationDisplayIndex = -1;
        if (!VRDataUtils.isMirroringMode(this)) {//镜像模式时不遍历屏幕
            for (int i = 0; i < presentationDisplays.length; i++) {

                if (true == presentationDisplays[i].toString().contains("type HDMI")) {

                    HmdpresentationDisplayIndex = i;
                    Log.i("UnityNativeActivityPico", "found HmdpresentationDisplays, index is:" + HmdpresentationDisplayIndex);

                    break;
                }
            }

            // In phone HMD mode with no presentation display and launch-without-HMD configured,
            // the activity finishes and the process exits at once.
            if (VRConfigUtils.isPhoneHmdMode() && presentationDisplays.length <= 0 && VRConfigUtils.isLaunchAppNoHmd()) {//手机 HmdMode 下 HMD 未连接
                Log.e("UnityNativeActivityPico", "Finish!!,In PhoneHMDMode but does not connect to HMD");
                finish();
                System.gc();
                System.exit(0);
            }
        }

        // This replaces the content view set above, so the Unity player renders only through the
        // HMD presentation. The phone screen shows a main-screen type from resources: 0 black, 1 a
        // picture, 2 text, anything else a bare SurfaceView.
        if (VRConfigUtils.isPhoneHmdMode() && presentationDisplays.length > 0 && HmdpresentationDisplayIndex != -1) {

            Log.i("UnityNativeActivityPico", "phoneHmdmode && found hmdpresentationDisplays");

            int lgm_icon = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.ID_TYPE, 4);

            if (lgm_icon == 0) {//主界面默认黑屏

                LinearLayout lay = new LinearLayout(this);
                lay.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                setContentView(lay, layoutParams);
            }
            else if (lgm_icon == 1) {//主界面显示图片
                LinearLayout lay = new LinearLayout(this);
                lay.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;

                Bitmap bit = VRDataUtils.getLoacalBitmap();
                // When rotation is enabled, the picture is rotated 90 degrees into a new bitmap.
                // If that throws, mbitmap stays null and the image view gets no bitmap.
                if (VRConfigUtils.isActivityRotationEnable()) {//判断是否支持旋转，支持则对图片做操作
                    Bitmap mbitmap = null;
                    try {
                        Matrix m = new Matrix();
                        m.setRotate(90); // 顺时针旋转90度
                        mbitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
                    } catch (Exception e) {
                        Log.d("UnityNativeActivityPico", e.toString());
                    }
                    bit = mbitmap;
                }

                imageView = new ImageView(this);
                imageView.setImageBitmap(bit);
                FrameLayout fayout = new FrameLayout(this);
                FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                pp.gravity = Gravity.CENTER;
                fayout.addView(imageView, pp);
                lay.addView(fayout, layoutParams);
                setContentView(lay);
            }
            else if (lgm_icon == 2) {//主界面显示文字

                int nWidth = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_WIDTH, 4);

                int nHeight = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_HEIHGT, 4);

                backgroudcolor = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_BACKGROUND, 1);

                textcolor = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXTCOLOR, 1);

                int textsize = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXTSIZE, 0);

                String text = VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXT, 2);

                FrameLayout lay = new FrameLayout(this);
                FrameLayout fayout = new FrameLayout(this);
                lay.setBackgroundColor(backgroudcolor);
                fayout.setBackgroundColor(backgroudcolor);


                // The text box is rotated 270 degrees unless rotation is enabled, in which case it
                // is set back to 0.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nWidth, nHeight);
                fayout.setRotation(270.0F);

                if(VRConfigUtils.isActivityRotationEnable()){
                    fayout.setRotation(0);
                }

                layoutParams.gravity = Gravity.CENTER;

                tv = new TextView(this);
                tv.setTextSize(textsize);
                tv.setTextColor(textcolor);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(backgroudcolor);
                tv.setText(text);

                FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                pp.gravity = Gravity.CENTER;
                fayout.addView(tv, pp);
                lay.addView(fayout, layoutParams);
                setContentView(lay);
            }
            else {

                mHmdPresentationView = new SurfaceView(this);
                setContentView(mHmdPresentationView);
            }

            // Passing false creates the HMD presentation. In phone HMD mode CreatePresentation
            // does not show it, and onResume shows it.
            CreatePresentation(presentationDisplays[HmdpresentationDisplayIndex], false);

        }
        else {

            Log.i("UnityNativeActivityPico", "default");
        }

        mUnityPlayer.requestFocus();

        phoneMode = VRConfigUtils.isPhoneMode();

        if (VRConfigUtils.isVR9()) {

            Log.i("UnityNativeActivityPico", "onCreate get iLogicFlow = 1, VR9");

            // In VR9 mode, ATW is started and the MSAA value from the application meta-data is
            // passed to the SDK. A missing package name is logged.
            AvrAPI.initAtw(this, 0);

            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                int msaa = appInfo.metaData.getInt("MSAA");
                Log.d("UnityNativeActivityPico", "get metaData MSAA = " + msaa);
                VRDataUtils.initPortalSdk(msaa);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("UnityNativeActivityPico", "get metaData exception !");

            }

        }

        // Marked created before requestVrMdoe. A later call to create then returns early even if
        // VR mode setup fails.
        created = true;

        requestVrMdoe();
    }

    /**
     * Every added display triggers a mono presentation attempt, which may change currentDisplayId.
     * A removed display is handled only when its id matches currentDisplayId: the presentation is
     * dismissed first, then the native layer is told, then the id is reset to -1.
     */
    public DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Log.i("UnityNativeActivityPico", "onDisplayAdded displayId = " + displayId);
            currentDisplayId = displayId;
            Pvr_setMonoPresentation();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Log.i("UnityNativeActivityPico", "onDisplayRemoved displayId = " + displayId + " cur_displayID = " + currentDisplayId);
            if (currentDisplayId != displayId) {
                Log.i("UnityNativeActivityPico", "onDisplayRemoved Failed cur_displayID = " + currentDisplayId + " displayId = " + displayId);
                return;
            }

            Log.i("UnityNativeActivityPico", "onDisplayRemoved-firstly, release surfaceview");
            DismissPresentation();

            Log.i("UnityNativeActivityPico", "onDisplayRemoved-secondly, destroy surface");
            QuasavexSDK.nativeDisplayRemoved();

            currentDisplayId = -1;
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Log.i("UnityNativeActivityPico", "onDisplayChanged displayId = " + displayId);
        }
    };

    SurfaceHolder surfaceholder;
    /**
     * Added to the presentation's surface holder in CreatePresentation. surfaceCreated tells the
     * native layer a display surface exists, which pairs with nativeDisplayRemoved in the display
     * listener.
     */
    public SurfaceHolder.Callback surfaceCB = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("UnityNativeActivityPico", "surfaceCreated");

            QuasavexSDK.nativeDisplayAdded();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("UnityNativeActivityPico", "surfaceDestroyed");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("UnityNativeActivityPico", "surfaceChanged");

        }
    };

    /**
     * Built with the no-argument constructor inside QuasaVexInit, so it runs on the main thread's
     * looper. super.dispatchMessage runs first and then the switch, and a message code not listed
     * is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Sends the timeout code to Unity as "-5", and only when a target object name is
                // registered.
                case VERIFY_TIME_OUT:
                    if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                        Log.d("UnityNativeActivityPico", "callback verify result");
                        UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "verifyAPPCallback", VERIFY_TIME_OUT + "");
                    }
                    break;
                // Rebinds the verify connection five seconds after a disconnect.
                // onServiceConnected then verifies again because iserDied is set.
                case -6:
                    // 校验服务断开后重新绑定
                    Intent mintent = new Intent("com.prilevik.verify.VERIFY_APP");
                    mintent.setPackage("com.prilevik.verify");
                    try {
                        UnityPlayerNativeActivityPico.this.bindService(mintent, verifyConnection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        Log.d("UnityNativeActivityPico", "bind " + e.toString());
                    }

                    break;
                // Ends the loading screen. Phone HMD mode only clears the logo flag. VR9 frees the
                // animation and enables the device if it was deferred. The loading modes switch
                // features to VR with the same angle mapping as onResume. Every path finally
                // clears isunitylogo and LoadingUtils.shouldFinish, which turns off the exit check
                // in onPause.
                case 1:

                    if (VRConfigUtils.isPhoneHmdMode()) {

                        QuasavexSDK.isunitylogo = false;
                        Log.i("UnityNativeActivityPico", "PauseSurface, phoneHMD Platform, do nothing");
                    }
                    else{
                        if (VRConfigUtils.isVR9()) {

                            Log.d("UnityNativeActivityPico", "VR9 handle message 1, animation is " + frameAnimation);
                            QuasavexSDK.isunitylogo = false;
                            if (null != frameAnimation) {

                                frameAnimation.stop();
                                rootLayout.removeView(loadingLayout);
                                frameAnimation.bgrecyle();
                                frameAnimation = null;
                                System.gc();
                            }
                            else{
                                Log.d("UnityNativeActivityPico", "VR9 handle message 1, animation is null!");
                            }

                            if (loadingPending) {

                                QuasavexSDK.nativeEnableDevice();
                                loadingPending = false;
                            }
                        }
                        else if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) || loadingUtils.isUserLoading()) {

                            Log.i("UnityNativeActivityPico", " start setting vrmode VR ");

                            QuasavexSDK.isunitylogo = false;
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(0, "1," + getWindow().getAttributes().getTitle().toString());

                            int orientation = 0;
                            if (VRConfigUtils.isUseRenderAngle()) {
                                int renderAngle = VRConfigUtils.getRenderAngle();

                                if (renderAngle == 0) {
                                    orientation = 0;
                                } else if (renderAngle == 1) {
                                    orientation = 90;
                                } else if (renderAngle == 2) {
                                    orientation = 180;
                                } else if (renderAngle == 3) {
                                    orientation = 270;
                                }
                            } else {
                                int directionType = VRConfigUtils.getScreenSetupDirection();

                                if (directionType == 0) {
                                    orientation = 0;
                                } else if (directionType == 180) {
                                    orientation = 180;
                                }
                            }

                            Log.i("UnityNativeActivityPico", "start seting  ORIENTATION  " + orientation);
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(1, orientation + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(0, "1," + "SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                            Log.i("UnityNativeActivityPico", " end setting vrmode VR and ORIENTATION " + orientation);

                        }
                        else {

                            Log.i("LoadingDebug", "finish .....");
                        }

                        // In VR9 mode the animation was already freed above, so this check logs an
                        // error instead of freeing it a second time.
                        if (null != frameAnimation) {

                            frameAnimation.stop();
                            rootLayout.removeView(loadingLayout);
                            frameAnimation.bgrecyle();
                            frameAnimation = null;
                            System.gc();
                        }
                        else{
                            Log.e("UnityNativeActivityPico", "msg 1 received, but animation is null.");
                        }
                    }

                    QuasavexSDK.isunitylogo = false;
                    LoadingUtils.shouldFinish = false;
                    break;

                case 2:

                    // Adds the loading layout back to the root. rootLayout exists only on the
                    // loading path, which this same condition tests.
                    if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) || loadingUtils.isUserLoading()) {
                        rootLayout.addView(loadingLayout);
                    }
                    break;

                case 3:

                    // Messages 3 and 4 are forwarded to the boundary system's handler with the
                    // same code, when both the system and its handler exist.
                    if (vrBoundary != null) {
                        if (vrBoundary.getmHandler() != null)
                            vrBoundary.getmHandler().sendEmptyMessage(3);
                    }

                    break;

                case 4:
                    if (vrBoundary != null) {
                        if (vrBoundary.getmHandler() != null)
                            vrBoundary.getmHandler().sendEmptyMessage(4);
                    }

                    break;
            }
        }
    }

    public void requestVrMdoe() {
        // Only phone HMD mode without bypass asks for system VR mode, and only on N and later. If
        // the listener component is rejected and the app finds its own package installed, it opens
        // the VR listener settings screen and returns.
        if (VRConfigUtils.isPhoneHmdMode()) {

            if (bypass_presentation == 1) {
                return;
            }
            String packageName = getPackageName();

            ComponentName vrListener = new ComponentName(packageName, "com.psmart.vrlib.VrListener");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setVrModeEnabled(true, vrListener);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("UnityNativeActivityPico", "" + e.toString());

                List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);

                boolean isinstalled = false;
                for (ApplicationInfo app : apps) {

                    if (app.packageName.equals(packageName)) {

                        isinstalled = true;
                        break;
                    }
                }

                if (isinstalled) {

                    Intent intent = new Intent(Settings.ACTION_VR_LISTENER_SETTINGS);
                    startActivity(intent);
                }
                return;
            } catch (Exception e) {
                Log.d("UnityNativeActivityPico", "" + e.toString());
            }
        }
    }

    @Override
    public void finish() {

        Log.d("UnityNativeActivityPico", "finish");

        // In phone HMD mode the tear-down runs on the UI thread before super.finish. It hides the
        // text, marks the activity paused, hides the presentations and pauses Unity. runOnUiThread
        // runs the task at once when already on the UI thread.
        if (VRConfigUtils.isPhoneHmdMode()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tv != null) {
                        tv.setTextColor(backgroudcolor);
                    }
                    mainActivityPaused = true;
                    DismissPresentation();
                    if (mUnityPlayer != null) {
                        Log.d("UnityNativeActivityPico", "finish, dismiss & pause");
                        mUnityPlayer.pause();
                    }
                }
            });
        }

        super.finish();

    }

    //接收短信监听
    public void onSmsReceived(JSONObject data) {

        // Skipped in mirroring mode. Otherwise the JSON is sent unchanged as a string, only when
        // the Unity player exists and a target object name is registered.
        Log.d("UnityNativeActivityPico", "onSmsReceived " + data);
        Log.d("UnityNativeActivityPico", "" + HomeKeyReceiver.unityObjectName);

        if (VRDataUtils.isMirroringMode(this)) {//镜像显示时不回调
            Log.d("UnityNativeActivityPico", "mirroring return");
            return;
        }

        if (null != mUnityPlayer) {
            if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "smsReceivedCallback",
                            data.toString());
            }
        }

    }

    //状态、电话号码、还联系人姓名
    public void onPhoneStateChanged(int status, String phoneNumber, List<String> contactsName) {

        // Skipped in mirroring mode. Only the first contact name is sent, and the key is left out
        // when the list is empty. Status goes as a string, so a status of 1 becomes "1".
        Log.d("UnityNativeActivityPico", "onPhoneStateChanged " + status + phoneNumber);
        Log.d("UnityNativeActivityPico", "" + HomeKeyReceiver.unityObjectName);

        if (VRDataUtils.isMirroringMode(this)) {//镜像显示时不回调
            Log.d("UnityNativeActivityPico", "mirroring return");
            return;
        }

        Log.d("UnityNativeActivityPico", contactsName.size() > 0 ? contactsName.get(0) : "no name here");

        JSONObject object = new JSONObject();
        try {
            object.put("status", status + "");
            object.put("phoneNumber", phoneNumber);
            if (0 < contactsName.size()) {
                object.put("contactName", contactsName.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != mUnityPlayer) {
            if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "phoneStateCallback",
                            object.toString());
            }
        }
    }

    public static void startToastActivity(Activity activity, String ssid, String desc, String message, String title) {

        // Delegates to VRDataUtils. onResume passes null for every text field.
        VRDataUtils.startToastActivity(activity, ssid, desc, message, title);

    }

    public static void finishToastActivity(Activity activity) {

        VRDataUtils.finishToastActivity(activity);
    }

    public static void ipdRefreshNotify(float value) {

        // Sends the IPD as a decimal string, for example 0.063 becomes "0.063", to a fixed Unity
        // object's IpdRefreshCallBack.
        Log.i("UnityNativeActivityPico", "ipdRefreshNotify ipd = " + value);
        UnityPlayer.UnitySendMessage("Pvr_UnitySDK", "IpdRefreshCallBack", Float.toString(value));

    }

    // Wireless Display
    public void Pvr_setMonoPresentation() {

        // Picks the first presentation display without "type HDMI" in its description. With
        // displays [HDMI id 2, wireless id 5] it picks index 1 and sets currentDisplayId to 5.
        Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation begin");

        Display[] presentationDisplays = displayManager.getDisplays("android.hardware.display.category.PRESENTATION");

        Log.i("UnityNativeActivityPico", "Unity presentationDisplays.length = " + presentationDisplays.length);

        int virtualPresentationDisplayIndex = -1;

        for (int i = 0; i < presentationDisplays.length; i++) {
            Log.i("UnityNativeActivityPico", " presentationDisplay index: " + i + " presentation Display id: " + presentationDisplays[i].getDisplayId() + " presentation Display info: " + presentationDisplays[i].toString());

            if (false == presentationDisplays[i].toString().contains("type HDMI")) {

                virtualPresentationDisplayIndex = i;
                Log.i("UnityNativeActivityPico", "found virtual presentationDisplay, index:" + virtualPresentationDisplayIndex);

                break;
            }
        }

        // With WFD enabled and the window not secure, a presentation is made only if none exists
        // yet. If every display is HDMI, display 0 is used instead, and currentDisplayId is set
        // only while it is still -1.
        if (presentationDisplays.length > 0 && VRDataUtils.getWFDEnableStatus() == 1 && !VrActivity.secure) {

            // When the overlay permission is needed and missing, the settings screen opens as a
            // new task and no presentation is made.
            if (!overlayTypeEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {

                if (virtualPresentation != null) {

                    Log.d("UnityNativeActivityPico", "Unity wfd mPresentation already exist");
                }
                else {

                    Log.i("UnityNativeActivityPico", "DISFT MonoPresentation = Enable");
                    Log.i("UnityNativeActivityPico", "Unity will Create wfd Presentation");

                    if (virtualPresentationDisplayIndex == -1) {
                        Log.i("UnityNativeActivityPico", " presentationDisplay index = -1: presentation DisplayID: " + presentationDisplays[0].getDisplayId());
                        CreatePresentation(presentationDisplays[0], true);

                        if (currentDisplayId == -1) {
                            Log.i("UnityNativeActivityPico", "1 show Display id = " + presentationDisplays[0].getDisplayId());
                            currentDisplayId = presentationDisplays[0].getDisplayId();
                        }

                    }
                    else {

                        Log.i("UnityNativeActivityPico", " presentationDisplay index = " + virtualPresentationDisplayIndex + " presentation Display id: " + presentationDisplays[virtualPresentationDisplayIndex].getDisplayId());

                        CreatePresentation(presentationDisplays[virtualPresentationDisplayIndex], true); //用虚拟显示屏创建 Presentation

                        if (currentDisplayId == -1 || currentDisplayId != presentationDisplays[virtualPresentationDisplayIndex].getDisplayId()) {

                            Log.i("UnityNativeActivityPico", "2 show Display id=" + presentationDisplays[virtualPresentationDisplayIndex].getDisplayId());
                            currentDisplayId = presentationDisplays[virtualPresentationDisplayIndex].getDisplayId();
                        }
                    }
                }
            }
            else {
                Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation system mode");

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        else if (presentationDisplays.length > 0 && !VrActivity.secure && VRConfigUtils.isPhoneHmdMode() && virtualPresentationDisplayIndex != -1) {

            if (!overlayTypeEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                if (virtualPresentation != null) {
                    Log.d("UnityNativeActivityPico", "Unity castTv mPresentation already exist--phonehmd mode");
                }
                else {
                    Log.i("UnityNativeActivityPico", "Unity will Create castTv Presentation--phonehmd mode");
                    CreatePresentation(presentationDisplays[virtualPresentationDisplayIndex], true);
                }
            }
            else {
                Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation system mode--phonehmd mode");

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
        else {

            Log.i("UnityNativeActivityPico", "DISFT MonoPresentation = Disable");
            Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation failed");
        }

        Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation end");

    }

    protected void CreatePresentation(Display display, boolean isWfdOninit) {

        // Both kinds keep the screen on in phone HMD mode. On O and later the window type is
        // TYPE_APPLICATION_OVERLAY only when overlayTypeEnabled is true; before O it is always
        // TYPE_PHONE. A virtual presentation is shown at once and gets the surface callback.
        if (true == isWfdOninit) {

            Log.d("UnityNativeActivityPico", "Unity Create Virtual Presentation");

            virtualPresentation = new ExternalDislay(getApplicationContext(), display, mUnityPlayer, isWfdOninit);

            if(VRConfigUtils.isPhoneHmdMode()){
                virtualPresentation.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//手机 HmdMode 下屏幕常亮
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("UnityNativeActivityPico", "Unity Create Virtual Presentation TYPE_APPLICATION_OVERLAY ExternalDislay");
                if (overlayTypeEnabled)
                    virtualPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            else {
                virtualPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }

            if (true == isWfdOninit) {

                Log.i("UnityNativeActivityPico", "Unity Create Virtual Presentation mPresentation show");

                virtualPresentation.show();

                // surfaceholder is a single field shared by both presentations. It keeps the
                // holder registered most recently, and DismissPresentation removes the callback
                // from that holder only.
                surfaceholder = virtualPresentation.getSurfaceView().getHolder();
                surfaceholder.addCallback(surfaceCB);
                mPresentationView = virtualPresentation.getSurfaceView();

            }

        }
        else {

            Log.d("UnityNativeActivityPico", "Unity Create HMD Presentation");

            hmdPresentation = new ExternalDislay(getApplicationContext(), display, mUnityPlayer, isWfdOninit);

            if(VRConfigUtils.isPhoneHmdMode()){
                hmdPresentation.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//手机 HmdMode 下屏幕常亮
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("UnityNativeActivityPico", "Unity Create HMD Presentation TYPE_APPLICATION_OVERLAY ExternalDislay");
                if (overlayTypeEnabled)
                    hmdPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            else {
                hmdPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }

            // The HMD presentation is shown and given the surface callback here only outside phone
            // HMD mode. In phone HMD mode onResume shows it, and its holder is never registered.
            if (!VRConfigUtils.isPhoneHmdMode()) {

                Log.i("UnityNativeActivityPico", "Unity Create HMD Presentation mHmdPresentation show");

                hmdPresentation.show();

                surfaceholder = hmdPresentation.getSurfaceView().getHolder();
                surfaceholder.addCallback(surfaceCB);
                mHmdPresentationView = hmdPresentation.getSurfaceView();

            }

        }

    }

    protected void DismissPresentation() {

        Log.d("UnityNativeActivityPico", "Unity DismissPresentation enter");

        // In phone HMD mode presentations are only hidden, so onResume can show the same objects
        // again. Otherwise the callback is removed and the presentation is dismissed and set to
        // null, so the next Pvr_setMonoPresentation creates a new one.
        if (virtualPresentation != null) {
            if (VRConfigUtils.isPhoneHmdMode()) {//手机 HmdMode 下只隐藏，不销毁
                Log.i("UnityNativeActivityPico", "Unity Dismiss virtual Presentation hide");
                virtualPresentation.hide();
            }
            else {
                Log.i("UnityNativeActivityPico", "Unity Dismiss virtual Presentation");

                mPresentationView = null;
                surfaceholder.removeCallback(surfaceCB);
                virtualPresentation.dismiss();
                virtualPresentation = null;
            }
        }

        if (hmdPresentation != null) {
            if (VRConfigUtils.isPhoneHmdMode()) {//手机 HmdMode 下只隐藏，不销毁
                Log.i("UnityNativeActivityPico", "Unity Dismiss hmd Presentation hide");
                hmdPresentation.hide();
            }
            else {

                Log.i("UnityNativeActivityPico", "Unity Dismiss hmd Presentation");

                mHmdPresentationView = null;
                surfaceholder.removeCallback(surfaceCB);
                hmdPresentation.dismiss();
                hmdPresentation = null;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent so that getIntent returns it later. Nothing else reacts to it
        // here.
        setIntent(intent);
    }

    public boolean Pvr_getMainActivityPauseStatus() {

        return mainActivityPaused;
    }

    public boolean Pvr_isPresentationExisted() {

        // True when a presentation display exists and WFD is enabled. Whether a presentation
        // object has been created is not checked.
        Display[] presentationDisplays = displayManager.getDisplays("android.hardware.display.category.PRESENTATION");

        if (presentationDisplays.length > 0 && VRDataUtils.getWFDEnableStatus() == 1) {

            return true;
        }
        else {

            return false;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("UnityNativeActivityPico", "DIATW onLowMemory called");
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w("UnityNativeActivityPico", "DIATW onTrimMemory level=" + level);
        // Only the critical running level reaches Unity as low memory, and the other trim levels
        // are only logged.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    public void releaseHmdResources() {
        // Does nothing before Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later this runs on the UI thread: marks the activity paused, hides the
            // main-screen picture, dismisses or hides the presentations and pauses Unity.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("UnityNativeActivityPico", "releaseHmdResources");
                    mainActivityPaused = true;
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }

                    DismissPresentation();
                    if(mUnityPlayer != null){
                        mUnityPlayer.pause();
                    }
                }
            });
        }
    }

    public static void releaseMainScreenRes(){
        // Acts on activitypico, the first instance created in the process, and does nothing while
        // that instance has no main-screen picture.
        if(activitypico != null && activitypico.imageView != null){
            activitypico.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("UnityNativeActivityPico", "onPause set imageView gone 1");
                    activitypico.imageView.setVisibility(View.GONE);
                }
            });
        }
    }
}
