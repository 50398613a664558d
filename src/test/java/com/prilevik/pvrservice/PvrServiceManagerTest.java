/*
 * Tests PvrServiceManager, the client that binds PvrService through a service connection, against
 * the service HeadsetServices sets up under Robolectric. setUp nulls the static instance,
 * interface and handler, and bound() runs the main looper so the connection completes before any
 * call. The tests follow each request to the service and back, the callbacks in both directions,
 * and teardown by onDestroy or binder death. They also cover the error codes the manager returns:
 * -1 without a connection, -2 and -3 from setClientStatusCallback before and after a throwing
 * service connects, and -4 from queries when binding fails.
 */
package com.prilevik.pvrservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.unity3d.player.HeadsetServices;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PvrServiceManagerTest {
    private static final String PKG = "com.prilevik.pvrservice";
    private static final String CLS = PKG + ".PvrService";
    /**
     * Collects the what code of every message the manager sends to handler.
     */
    private final List<Integer> messages = new ArrayList<>();
    private Application app;
    private Handler handler;
    private HeadsetServices services;

    @Before
    public void setUp() throws Exception {
        // Each test must start with no instance; otherwise getInstance would hand back the manager
        // bound in an earlier test.
        for (String name : new String[] {"mPvrServiceManager", "mIPvrServiceInterface", "mHandler"}) {
            Field f = PvrServiceManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        messages.clear();
        app = RuntimeEnvironment.getApplication();
        // The handler runs on the main looper, so messages are recorded only when a test idles
        // that looper.
        handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what));
    }

    private PvrServiceManager bound() {
        // Kept in a field so tests can drive the service side through services.device.
        services = new HeadsetServices(app);
        PvrServiceManager m = PvrServiceManager.getInstance(app, handler);
        idle();
        return m;
    }

    private static void idle() {
        // Runs main-looper tasks due within 50 ms, which covers both the service connection and
        // the constructor's message delayed by 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<String> log(String tag) {
        // Message text of every log line written under tag, in order.
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void bindsAndReportsBoundByHandlerMessage() {
        services = new HeadsetServices(app);
        PvrServiceManager m = PvrServiceManager.getInstance(app, handler);
        // idle() runs the connection but not the constructor's message delayed by 20 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains(Constants.MESSAGE_REMOTE_SERVICE_BOUND));
        assertTrue(log("PvrServiceManager").contains("A new client Client is Arrived: "));
        // While bound, getInstance returns the same instance.
        assertSame(m, PvrServiceManager.getInstance(app, handler));
    }

    @Test
    public void infoQueriesAnswerTheServiceValues() {
        PvrServiceManager m = bound();
        // Each answer comes from the service: the model and screen width follow the Robolectric
        // device, and the rest are the service's own values.
        assertEquals(Build.MODEL, m.getDeviceInfo().getModel());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, m.getDisplayInfo().getResolutionX());
        assertEquals(128, m.getDisplayInfo().getBrightnessLevel());
        assertEquals(90f, m.getLensInfo().getFOV(), 0f);
        assertEquals(100, m.getBatteryInfo().getLevel());
        assertEquals("1.0.0", m.getVersionInfo().getFirmwareVersion());
    }

    @Test
    public void vrModeStartsAndStops() {
        PvrServiceManager m = bound();
        // 0 is success for both transitions, and getVRMode reports the matching state.
        assertEquals(0, m.startVRMode());
        assertEquals(Constants.PVR_VRMODE_STARTED, m.getVRMode());
        assertEquals(0, m.stopVRMode());
        assertEquals(Constants.PVR_VRMODE_STOPPED, m.getVRMode());
    }

    @Test
    public void headTrackingReadsSharedMemoryAndResets() {
        PvrServiceManager m = bound();
        TrackingData t = m.getTrackingDataExt(0);
        // Before any head movement the rotation is {0, 0, 0, 1} and the position is zero.
        assertArrayEquals(new float[] {0, 0, 0, 1}, t.getRotation(), 0f);
        assertArrayEquals(new float[3], t.getPosition(), 0f);

        // The pose written through the device is read back through shared memory. 0.6 squared plus
        // 0.8 squared is 1, so the rotation is a unit quaternion, and the type reads 1 once data
        // has been written.
        services.device.moveHead(new float[] {0, 0.6f, 0, 0.8f}, new float[] {0.1f, 1.6f, -0.2f});
        t = m.getTrackingDataExt(16_000_000L);
        assertArrayEquals(new float[] {0, 0.6f, 0, 0.8f}, t.getRotation(), 0f);
        assertArrayEquals(new float[] {0.1f, 1.6f, -0.2f}, t.getPosition(), 0f);
        assertEquals(1, t.getType());

        // resetTracking brings back the starting pose.
        assertEquals(0, m.resetTracking(0));
        t = m.getTrackingDataExt(0);
        assertArrayEquals(new float[] {0, 0, 0, 1}, t.getRotation(), 0f);
        assertArrayEquals(new float[3], t.getPosition(), 0f);

        // Setting mode 1 succeeds, and the service reports 3 as its supported modes.
        assertEquals(0, m.setTrackingMode(1));
        assertEquals(3, m.getSupportedTrackingMode());
    }

    @Test
    public void parametersFeaturesAndHmdControlsReachTheService() {
        PvrServiceManager m = bound();
        // A parameter reads back as set. A feature counts as present (1) only after the device
        // adds it, and as absent (0) before.
        assertEquals(0, m.setParameter("k", "v"));
        assertEquals("v", m.getParameter("k"));
        assertEquals(0, m.hasFeature("f"));
        services.device.addFeature("f");
        assertEquals(1, m.hasFeature("f"));

        // hmdIsExist starts at 1 and follows the device. Each HMD setter returns 0, and its getter
        // then reads the stored value.
        assertEquals(1, m.hmdIsExist());
        services.device.setHmdExist(false);
        assertEquals(0, m.hmdIsExist());
        assertEquals(0, m.hmdSetProximitySensorStatus(0));
        assertEquals(0, m.hmdGetProximitySensorStatus());
        assertEquals(0, m.hmdSetProximitySensorDelayTime(300));
        assertEquals(300, m.hmdGetProximitySensorDelayTime());
        assertEquals(0, m.hmdSetScreenBrightness(200));
        assertEquals(200, m.hmdGetScreenBrightness());
        assertEquals(0, m.hmdSetFeature(new byte[] {1, 2}));
        // The empty array passed to hmdGetFeature does not limit the result; the bytes set earlier
        // come back.
        assertArrayEquals(new byte[] {1, 2}, m.hmdGetFeature(new byte[0]));
    }

    @Test
    public void usbInputAndThreadCallsReachTheService() {
        PvrServiceManager m = bound();
        assertEquals(0, m.setUsbAudioStatus(1));
        assertEquals(1, m.getUsbAudioStatus());
        assertEquals(0, m.setUsbMouseStatus(2));
        assertEquals(2, m.getUsbMouseStatus());
        // Mouse and touch events reach the device as the triple action, x, y, which lastInput
        // returns for the most recent one.
        assertEquals(0, m.UsbMouseControl(1, 10, 20));
        assertArrayEquals(new int[] {1, 10, 20}, services.device.lastInput());
        assertEquals(0, m.TouchControl(2, 30, 40));
        assertArrayEquals(new int[] {2, 30, 40}, services.device.lastInput());
        assertEquals(0, m.setThreadPriority(1, -19, 1));
        assertEquals(0, m.setThreadAffinity(1, 0xf0, true));
    }

    @Test
    public void callbacksAreSetAndDispatched() {
        PvrServiceManager m = bound();
        List<String> seen = new ArrayList<>();
        // Callbacks fire both when the service notifies and when the manager's dispatch methods
        // are called directly, in call order. Arrays.toString renders the null reserved array as
        // null.
        assertEquals(0, m.setClientStatusCallback((s, r) -> seen.add("status " + s + Arrays.toString(r))));
        assertEquals(0, m.setDisplayInterruptCallback(t -> seen.add("interrupt " + t)));
        services.device.notifyClientStatus(3, new int[] {7});
        services.device.notifyDisplayInterrupt(99);
        m.dispatchClientStatus(4, null);
        m.dispatchDisplayInterrupt(100);
        assertEquals(Arrays.asList("status 3[7]", "interrupt 99", "status 4null", "interrupt 100"), seen);
    }

    @Test
    public void pauseAndResumeReachTheService() {
        PvrServiceManager m = bound();
        // onPause and onResume are forwarded to the service, which tracks the paused state.
        m.onPause();
        assertTrue(services.device.isPaused());
        m.onResume();
        assertFalse(services.device.isPaused());
    }

    @Test
    public void destroyAndBinderDeathDropTheBinding() {
        PvrServiceManager m = bound();
        String registered = null;
        // Takes the last registerListener line logged, so the matching unregister line can be
        // expected after onDestroy.
        for (String msg : log("PvrService")) {
            if (msg.startsWith("registerListener ")) {
                registered = msg;
            }
        }
        m.onDestroy();
        // onDestroy unregisters that same listener, unbinds the connection and leaves the manager
        // answering -1.
        assertTrue(log("PvrService").contains("un" + registered));
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(m.serviceConnection));
        assertEquals(-1, m.startVRMode());

        // A later getInstance makes and binds a new manager instead of returning the destroyed
        // one.
        PvrServiceManager again = PvrServiceManager.getInstance(app, handler);
        idle();
        assertNotSame(m, again);
        assertEquals(0, again.startVRMode());

        // Binder death drops the connection as onDestroy does: calls give -1 or null, and
        // getInstance makes yet another instance.
        again.binderDied();
        assertEquals(-1, again.getVRMode());
        assertNull(again.getDeviceInfo());
        assertNotSame(again, PvrServiceManager.getInstance(app, handler));
    }

    @Test
    public void withoutHandlerReturnsOnTheMainThreadAndWhenBindFails() throws Exception {
        services = new HeadsetServices(app);
        // With no handler on the main thread, getInstance returns before the connection arrives,
        // so the first call gives -1 and the same call succeeds after idling.
        PvrServiceManager m = PvrServiceManager.getInstance(app, null);
        assertEquals(-1, m.startVRMode());
        idle();
        assertEquals(0, m.startVRMode());

        // Starts again with no instance and the service made unbindable.
        setUp();
        shadowOf(app).declareComponentUnbindable(new ComponentName(PKG, CLS));
        PvrServiceManager[] got = new PvrServiceManager[1];
        // From a background thread getInstance must also return when binding fails. The daemon
        // thread and the 5 s join keep a hang from stalling the run; a hang shows up as a null
        // result.
        Thread t = new Thread(() -> got[0] = PvrServiceManager.getInstance(app, null));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertNotNull(got[0]);
        // Clears the failed instance so the next getInstance tries again; with the component still
        // unbindable, a query gets -4.
        got[0].onDestroy();
        assertEquals(-4, PvrServiceManager.getInstance(app, handler).startVRMode());
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }

    @Test
    public void errorCodes() throws Exception {
        PvrService throwing = new PvrService(app) {
            @Override
            public int setClientStatusCallback(IClientStatusCallback callback) {
                // The stand-in declares no RemoteException; throw it unchecked as a binder would.
                throw PvrServiceManagerTest.<RuntimeException>sneaky(new RemoteException());
            }
        };
        // Binding the PvrService intent now yields the throwing subclass.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(PKG, CLS), new ComponentName(PKG, CLS), throwing);
        ClientStatusCallback cb = (s, r) -> { };
        PvrServiceManager m = PvrServiceManager.getInstance(app, handler);
        // Before idling nothing is connected: tracking gives null with fd -1,
        // setClientStatusCallback gives -2, and other calls give -1 or null.
        m.setShareMemoryFd(-1);
        assertNull(m.getTrackingDataExt(0));
        assertEquals(-2, m.setClientStatusCallback(cb));
        assertEquals(-1, m.hasFeature("f"));
        assertNull(m.getDeviceInfo());
        idle();
        // Once connected, the RemoteException from the service becomes -3.
        assertEquals(-3, m.setClientStatusCallback(cb));

        setUp();
        shadowOf(app).declareComponentUnbindable(new ComponentName(PKG, CLS));
        PvrServiceManager none = PvrServiceManager.getInstance(app, handler);
        idle();
        // With binding refused, queries give -4 or null, setClientStatusCallback gives -1, and no
        // bound message reaches the handler.
        assertEquals(-4, none.hasFeature("f"));
        assertEquals(-4, none.startVRMode());
        assertNull(none.getDeviceInfo());
        assertEquals(-1, none.setClientStatusCallback(cb));
        assertTrue(messages.isEmpty());
    }
}
