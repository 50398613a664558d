/*
 * Robolectric tests for UnityPlayerNativeActivityPico's lifecycle and its routing of input and
 * notices to Unity. Results are observed through HeadsetServices' simulated services and through
 * messages logged under the tags Unity, AvrAPI and VerifyService. setUp resets static fields
 * across the activity, SDK, config, verify and service-manager classes by reflection, since they
 * persist between tests in one JVM, then installs fresh services and grants storage permissions.
 * start builds and resumes an activity and runs 100 ms of main-looper time. meta edits manifest
 * meta-data and must be called before start, while feature reads what the activity stored on the
 * fake PvrManager.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.prilevik.PvrManager;
import com.prilevik.PvrManagerInternal;
import com.prilevik.pvrservice.PvrServiceManager;
import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.LoadingUtils;
import com.psmart.vrlib.PvrClient;
import com.psmart.vrlib.QuasavexSDK;
import com.psmart.vrlib.VRConfigUtils;
import com.psmart.vrlib.VerifyTool;
import com.psmart.vrlib.VrActivity;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityPicoTest {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String[] STORAGE = {READ, "android.permission.WRITE_EXTERNAL_STORAGE"};

    private final Application app = RuntimeEnvironment.getApplication();
    private HeadsetServices services;

    @Before
    public void setUp() throws Exception {
        set(UnityPlayerNativeActivityPico.class, "activitypico", null);
        set(UnityPlayerNativeActivityPico.class, "mhandler", null);
        set(UnityPlayerNativeActivityPico.class, "verify", null);
        // Each of these is changed by some test here, such as isunitylogo, cpuLevel, displayAdded
        // or pauseAtwThreadCount, so each test begins from the same values.
        UnityPlayerNativeActivityPico.isActivated = false;
        LoadingUtils.shouldFinish = true;
        QuasavexSDK.isunitylogo = false;
        QuasavexSDK.cpuLevel = 0;
        QuasavexSDK.deviceEnabled = false;
        QuasavexSDK.displayAdded = false;
        QuasavexSDK.msaa = 0;
        QuasavexSDK.pauseAtwThreadCount = 0;
        VerifyTool.iserDied = false;
        VerifyTool.myappID = null;
        VerifyTool.mypublicKey = null;
        HomeKeyReceiver.unityObjectName = "GameSDK";
        VrActivity.secure = false;
        set(VRConfigUtils.class, "savedCpuLevel", -1);
        set(VRConfigUtils.class, "savedGpuLevel", -1);
        set(PvrManager.class, "instance", null);
        set(PvrManager.class, "internalManager", null);
        set(PvrManagerInternal.class, "instance", null);
        set(PvrManagerInternal.class, "serviceBinder", null);
        set(PvrServiceManager.class, "mPvrServiceManager", null);
        set(PvrServiceManager.class, "mIPvrServiceInterface", null);
        set(PvrClient.class, "serviceManager", null);
        set(PvrClient.class, "trackingSourceSet", false);
        // A fresh set of simulated services per test; feature() reads from this instance's
        // pvrManager.
        services = new HeadsetServices(app);
        shadowOf(app).grantPermissions(STORAGE);
    }

    @Test
    public void startShowsUnityAndSetsVrFeatures() {
        // With both render-angle properties at 1, feature 1 starts with 90 and feature 0 with 1,
        // and cpuLevel becomes 9999.
        SystemProperties.set("pvr.config.use_render_angle", "1");
        SystemProperties.set("pvr.config.render_angle", "1");
        UnityPlayerNativeActivityPico a = start().get();
        // Without a loading phase, the Unity player is the content view itself.
        assertSame(a.mUnityPlayer, content(a));
        assertTrue(unity().contains("resume"));
        assertEquals(9999, QuasavexSDK.cpuLevel);
        assertTrue(feature(0).startsWith("1,SurfaceView--"));
        assertTrue(feature(1).startsWith("90,SurfaceView--"));
    }

    @Test
    public void storagePermissionGatesCreate() {
        // With storage denied, create stops at the permission request, leaving no content and
        // cpuLevel at 0.
        shadowOf(app).denyPermissions(STORAGE);
        UnityPlayerNativeActivityPico a = start().get();
        assertEquals(READ, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, QuasavexSDK.cpuLevel);
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        // Grant results of 0 complete the setup. In the second activity, results of -1 finish it
        // and leave the first untouched.
        a.onRequestPermissionsResult(0, STORAGE, new int[] {0, 0});
        assertSame(a.mUnityPlayer, content(a));
        assertEquals(9999, QuasavexSDK.cpuLevel);

        UnityPlayerNativeActivityPico b = start().get();
        b.onRequestPermissionsResult(0, STORAGE, new int[] {-1, -1});
        assertTrue(b.isFinishing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loadingPhaseEndsWithMessage1() {
        // These meta-data flags add a loading phase. rootLayout holds two children, isunitylogo is
        // set and feature 0 starts with 0.
        meta("loading_enable", 1);
        meta("pico_loading", 1);
        UnityPlayerNativeActivityPico a = start().get();
        String title = a.getWindow().getAttributes().getTitle().toString();
        assertSame(a.rootLayout, content(a));
        assertEquals(2, a.rootLayout.getChildCount());
        assertTrue(QuasavexSDK.isunitylogo);
        assertEquals("0,SurfaceView--" + title, feature(0));

        // After 2 s only the Unity player remains, both flags are false, and features 0 and 1 read
        // 1 and 0.
        idle(2000);
        assertFalse(QuasavexSDK.isunitylogo);
        assertFalse(LoadingUtils.shouldFinish);
        assertEquals(1, a.rootLayout.getChildCount());
        assertSame(a.mUnityPlayer, a.rootLayout.getChildAt(0));
        assertEquals("1,SurfaceView--" + title, feature(0));
        assertEquals("0,SurfaceView--" + title, feature(1));
    }

    @Test
    public void vr9StartsAvrAndDefersDeviceUntilLoadingEnds() {
        // With vr9 set, the AvrAPI log starts with initAtw and ends with enable=true, and msaa
        // becomes 2. deviceEnabled turns true only after 2 s of looper time.
        SystemProperties.set("pvr.config.vr9", "1");
        start();
        List<String> avr = logs("AvrAPI");
        assertTrue(avr.get(0).startsWith("initAtw"));
        assertTrue(avr.get(avr.size() - 1).endsWith("enable=true"));
        assertEquals(2, QuasavexSDK.msaa);
        assertFalse(QuasavexSDK.deviceEnabled);
        idle(2000);
        assertTrue(QuasavexSDK.deviceEnabled);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void phoneHmdShowsTextPlaceholderAndSwallowsTouch() {
        SystemProperties.set("pvr.config.phone_hmd_mode", "1");
        // An external display with this name is added before start. With phone_hmd_mode on, the
        // activity shows hmdPresentation and white placeholder text on black.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setName("HMD, type HDMI");
        ActivityController<UnityPlayerNativeActivityPico> c = start();
        UnityPlayerNativeActivityPico a = c.get();
        assertEquals("Put on the headset", a.tv.getText().toString());
        assertEquals(48f, a.tv.getTextSize(), 0f);
        assertEquals(0xFFFFFFFF, a.tv.getCurrentTextColor());
        assertEquals(0xFF000000, ((ColorDrawable) a.tv.getBackground()).getColor());
        assertTrue(a.hmdPresentation.isShowing());
        ShadowLog.clear();
        // In this mode touches are consumed without any Unity log.
        assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(List.of(), unity());

        // Pausing turns the text black and dismisses the presentation.
        c.pause();
        assertEquals(0xFF000000, a.tv.getCurrentTextColor());
        assertFalse(a.hmdPresentation.isShowing());
    }

    @Test
    public void pauseRulesForUnity() {
        ActivityController<UnityPlayerNativeActivityPico> c = start();
        ShadowLog.clear();
        // A normal pause logs pause to Unity and drops cpuLevel to 0; resume restores 9999.
        c.pause();
        assertTrue(unity().contains("pause"));
        assertEquals(0, QuasavexSDK.cpuLevel);
        c.resume();
        assertEquals(9999, QuasavexSDK.cpuLevel);

        // The meta-data must be set before the activity is built, so a second activity is started.
        meta("force_cancel_unity_pause", 1);
        c = start();
        ShadowLog.clear();
        c.pause();
        assertFalse(unity().contains("pause"));
    }

    @Test
    public void shellModePausesUnityAfterTwiceBackExitAndOnStop() {
        ActivityController<UnityPlayerNativeActivityPico> c = start();
        UnityPlayerNativeActivityPico a = c.get();
        // In shell mode a plain pause does not pause Unity. After twiceBackExit the next pause
        // does, the following one again does not, and onStop pauses Unity, leaving
        // pauseAtwThreadCount at 1.
        a.shell_mode = 1;
        ShadowLog.clear();
        c.pause().resume();
        assertFalse(unity().contains("pause"));
        a.twiceBackExit();
        c.pause();
        assertTrue(unity().contains("pause"));
        c.resume();
        ShadowLog.clear();
        c.pause();
        assertFalse(unity().contains("pause"));
        c.stop();
        assertTrue(unity().contains("pause"));
        assertEquals(1, QuasavexSDK.pauseAtwThreadCount);
    }

    @Test
    public void destroyQuitsUnityThenExits() {
        ActivityController<UnityPlayerNativeActivityPico> c = start();
        // destroy ends in System.exit. This manager turns the exit into an exception carrying the
        // status and allows every other permission; it is removed in finally so later tests can
        // exit normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, c::destroy).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(unity().contains("quit"));
    }

    @Test
    public void keysGoToUnityUnlessBoundarySettingHoldsThem() {
        UnityPlayerNativeActivityPico a = start().get();
        ShadowLog.clear();
        // Key code 1001 reaches Unity as KEYCODE_BUTTON_A, and the touch adds the second Unity
        // line.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1001)));
        assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        List<String> u = unity();
        assertEquals(2, u.size());
        assertTrue(u.get(0).contains("action=ACTION_DOWN, keyCode=" + KeyEvent.KEYCODE_BUTTON_A + ","));

        // After message 3, BUTTON_B down and up are still reported handled but reach no Unity log;
        // after message 4, keys go to Unity again.
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(3);
        idle(10);
        ShadowLog.clear();
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));
        assertEquals(List.of(), unity());

        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(4);
        idle(10);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(1, unity().size());
    }

    @Test
    public void addedDisplayGetsPresentationUntilRemoved() {
        // With wfd_enable, an added external display gets a showing virtualPresentation.
        SystemProperties.set("pvr.config.wfd_enable", "1");
        UnityPlayerNativeActivityPico a = start().get();
        assertFalse(a.Pvr_isPresentationExisted());
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        idle(10);
        ExternalDislay p = a.virtualPresentation;
        assertTrue(p.isShowing());
        assertTrue(a.Pvr_isPresentationExisted());
        // Callbacks registered on the fake holder are called by hand to simulate the surface being
        // created, which sets displayAdded.
        for (SurfaceHolder.Callback cb : holder(p).getCallbacks()) {
            cb.surfaceCreated(p.getSurfaceView().getHolder());
        }
        assertTrue(QuasavexSDK.displayAdded);

        // Removing the display dismisses the presentation, clears the field, unregisters its
        // surface callbacks and resets displayAdded.
        ShadowDisplayManager.removeDisplay(id);
        idle(10);
        assertNull(a.virtualPresentation);
        assertFalse(p.isShowing());
        assertTrue(holder(p).getCallbacks().isEmpty());
        assertFalse(QuasavexSDK.displayAdded);
    }

    @Test
    public void licenceRefusalsAndTimeoutsReachUnity() {
        UnityPlayerNativeActivityPico a = start().get();
        // Right after start verifyAPPExt returns -1.
        assertEquals(-1, VerifyTool.verifyAPPExt(a, "app", "key"));

        // Once the service is reported disconnected, verifyAPPExt returns -5 and posts
        // verifyAPPCallback(-5). After 5 s more a -1 callback follows, the VerifyService log shows
        // app2, and iserDied stays false.
        a.verifyConnection.onServiceDisconnected(null);
        ShadowLog.clear();
        assertEquals(-5, VerifyTool.verifyAPPExt(a, "app2", "key2"));
        idle(10);
        assertEquals(List.of("UnitySendMessage GameSDK.verifyAPPCallback(-5)"), unity());

        idle(5000);
        assertEquals(List.of("UnitySendMessage GameSDK.verifyAPPCallback(-5)",
                "UnitySendMessage GameSDK.verifyAPPCallback(-1)"), unity());
        assertTrue(logs("VerifyService").get(0).contains("appId=app2"));
        assertFalse(VerifyTool.iserDied);
    }

    @Test
    public void paymentResultGoesToUnityAndOverlayRefusalFinishes() throws Exception {
        UnityPlayerNativeActivityPico a = start().get();
        ShadowLog.clear();
        // The result for request 32973 goes to PicoPayment as JSON holding requestCode, resultCode
        // (RESULT_OK is -1) and the user_token extra.
        a.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("user_token", "tok"));
        String msg = unity().get(0);
        assertTrue(msg.startsWith("UnitySendMessage PicoPayment.ActivityForResultCallback("));
        JSONObject json = new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
        assertEquals(32973, json.getInt("requestCode"));
        assertEquals(-1, json.getInt("resultCode"));
        assertEquals("tok", json.getString("user_token"));

        // For request 110 the activity finishes only when drawing overlays is not allowed.
        ShadowSettings.setCanDrawOverlays(true);
        a.onActivityResult(110, 0, null);
        assertFalse(a.isFinishing());
        ShadowSettings.setCanDrawOverlays(false);
        a.onActivityResult(110, 0, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void smsPhoneAndIpdNoticesReachUnityUnlessMirroring() throws Exception {
        UnityPlayerNativeActivityPico a = start().get();
        ShadowLog.clear();
        a.onSmsReceived(new JSONObject().put("body", "hi"));
        a.onPhoneStateChanged(1, "123", List.of("Ann", "Bo"));
        UnityPlayerNativeActivityPico.ipdRefreshNotify(0.064f);
        // The phone notice sends status as a string and only the first contact name, Ann.
        assertEquals(List.of("UnitySendMessage GameSDK.smsReceivedCallback({\"body\":\"hi\"})",
                "UnitySendMessage GameSDK.phoneStateCallback({\"status\":\"1\",\"phoneNumber\":\"123\",\"contactName\":\"Ann\"})",
                "UnitySendMessage Pvr_UnitySDK.IpdRefreshCallBack(0.064)"), unity());

        // With mirroring_mode set, SMS and phone notices reach Unity no more.
        SystemProperties.set("pvr.config.mirroring_mode", "1");
        ShadowLog.clear();
        a.onSmsReceived(new JSONObject().put("body", "hi"));
        a.onPhoneStateChanged(1, "123", List.of("Ann"));
        assertEquals(List.of(), unity());
    }

    @Test
    public void releaseHmdResourcesPausesUntilResume() {
        ActivityController<UnityPlayerNativeActivityPico> c = start();
        UnityPlayerNativeActivityPico a = c.get();
        ShadowLog.clear();
        // releaseHmdResources logs pause to Unity and sets the main-activity pause status, which a
        // pause and resume cycle clears.
        a.releaseHmdResources();
        assertTrue(a.Pvr_getMainActivityPauseStatus());
        assertEquals(List.of("pause"), unity());
        c.pause().resume();
        assertFalse(a.Pvr_getMainActivityPauseStatus());
    }

    private ActivityController<UnityPlayerNativeActivityPico> start() {
        // setup drives create through resume; the extra 100 ms runs messages posted during
        // start-up.
        ActivityController<UnityPlayerNativeActivityPico> c =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        idle(100);
        return c;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(ExternalDislay p) {
        return shadowOf(p.getSurfaceView()).getFakeSurfaceHolder();
    }

    private void meta(String key, int value) {
        // Changes the application meta-data stored for this package, so only activities built
        // afterwards see it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(key, value);
    }

    private String feature(int id) {
        // Returns the feature string the activity stored for this id on the fake PvrManager.
        return services.pvrManager.getSystemFeatures(id, null);
    }

    private static Object content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> unity() {
        return logs("Unity");
    }

    private static List<String> logs(String tag) {
        // Collects only the message text for one tag, in logged order.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // Writes a static field by reflection, private ones included.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
