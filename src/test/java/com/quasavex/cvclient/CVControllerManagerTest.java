/*
 * Robolectric tests for CVControllerManager against the simulated controller service from
 * HeadsetServices. They cover binding, handness assignment, the choice of main controller, pose
 * and key data reaching QuasavexSDK, and the home and volume-up key actions. setUp clears
 * ControllerClient's static binding state and the head tracking source so each test binds from
 * scratch, then records each listener callback as a string so tests can check their order. Tests
 * call start to configure the fake controllers and bind, then drive key state through setKeys
 * followed by updateControllerData.
 */
package com.quasavex.cvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.prilevik.pvrservice.PvrServiceManager;
import com.psmart.vrlib.QuasavexSDK;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.unity3d.player.HeadsetServices;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CVControllerManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order, for example "state 1 0" when controller 1 goes to state
     * 0.
     */
    private final List<String> events = new ArrayList<>();
    private HeadsetServices services;
    private CVControllerManager manager;

    @Before
    public void setUp() throws Exception {
        // ControllerClient keeps its binding in static fields that outlive a test, so serviceBound
        // goes back to false and the other three to null.
        for (String name : new String[] {"serviceBound", "msCVService", "bindCallback", "audioManager"}) {
            Field f = ControllerClient.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("serviceBound") ? (Object) false : null);
        }
        // Without a head source getDataPredict returns all zeros, as dataPredictUsesTheHeadPose
        // checks first, so a source left by an earlier test must be cleared.
        QuasavexSDK.headTrackingSource = null;
        manager = new CVControllerManager(app);
        manager.setListener(new CVControllerListener() {
            public void onBindSuccess() { events.add("bind"); }
            public void onBindFail() { events.add("fail"); }
            public void onThreadStart() { events.add("thread"); }
            public void onConnectStateChanged(int n, int s) { events.add("state " + n + " " + s); }
            public void onMainControllerChanged(int n) { events.add("main " + n); }
            public void onChannelChanged(int n, int c) { events.add("channel " + n + " " + c); }
        });
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs every message due in that span;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Installs the services with the given type and system handness, connects, then binds. */
    private void start(int type, int handness, boolean... connected) {
        // Reuses services a test made earlier, so settings applied before start, such as the main
        // serial number, are kept.
        if (services == null) {
            services = new HeadsetServices(app);
        }
        services.controllers.setType(type);
        // The system handness goes into settings before binding; with type 4, handness 1 makes the
        // left controller main.
        Settings.System.putInt(app.getContentResolver(), "pvr_handness", handness);
        for (int i = 0; i < connected.length; i++) {
            services.controllers.connect(i, connected[i]);
        }
        manager.bindService();
        // Runs the posted bind work, so on return events already hold "bind" and "thread".
        idle(0);
    }

    private void keys(int home, int volumeUp) {
        // Index 2 of the raw key frame is home and index 5 is volume up. updateControllerData is
        // what turns the frame into key actions, here with a unit rotation and zero position.
        services.controllers.setKeys(0, new int[] {0, 0, home, 0, 0, volumeUp, 0, 0, 80});
        manager.updateControllerData(new float[] {0, 0, 0, 1, 0, 0, 0});
    }

    private void assertHandness(int left, int right) {
        assertEquals(left, manager.getLeftController().getHandness());
        assertEquals(right, manager.getRightController().getHandness());
    }

    @Test
    public void bindStartsTheControllerThread() {
        start(3, 0);
        assertTrue(services.controllers.isThreadRunning());
        assertEquals(List.of("bind", "thread"), events);
    }

    @Test
    public void cv2HandnessFollowsConnections() {
        // Type 4 with handness 1 and both connected: left is main and reports handness 1, right
        // reports 0.
        start(4, 1, true, true);
        assertSame(manager.getLeftController(), manager.getMainController());
        assertHandness(1, 0);

        // When controller 1 drops, the right controller reports state 0 and handness 1;
        // reconnecting brings it back to 0, and each change adds one state event.
        services.controllers.connect(1, false);
        idle(50);
        assertEquals(0, manager.getRightController().getConnectState());
        assertHandness(1, 1);
        services.controllers.connect(1, true);
        idle(50);
        assertHandness(1, 0);
        assertEquals(List.of("bind", "thread", "state 1 0", "state 1 1"), events);
    }

    @Test
    public void mainIndexPicksMainAndHandnessAndMapsKeys() {
        // Services are created before start so main serial number 1 is in place at bind time,
        // which makes the right controller main with type 3.
        services = new HeadsetServices(app);
        services.controllers.setMainControllerSerialNum(1);
        start(3, 0, true, true);
        assertSame(manager.getRightController(), manager.getMainController());
        assertHandness(1, 0);
        services.controllers.setKeys(1, new int[] {0, 0, 0, 1, 0, 0, 0, 0, 80});
        // Index 15 is the app key's pressed flag. With type 3, UE slot 0 follows the main
        // controller, so controller 1's press shows in slot 0; with type 4 the slots are not
        // swapped.
        assertEquals(1, manager.getControllerKeyEventUEExt(0)[15]);
        assertEquals(0, manager.getControllerKeyEventUEExt(1)[15]);
        services.controllers.setType(4);
        assertEquals(0, manager.getControllerKeyEventUEExt(0)[15]);

        services.controllers.setType(3);
        // Moving the main role to controller 0 posts a change: idle(0) delivers "main 0" and swaps
        // main, sub, handness and the UE slots.
        ControllerClient.setMainController(0);
        idle(0);
        assertSame(manager.getLeftController(), manager.getMainController());
        assertSame(manager.getRightController(), manager.getSubController());
        assertHandness(0, 1);
        assertEquals(0, manager.getControllerKeyEventUEExt(0)[15]);
        assertEquals(1, manager.getControllerKeyEventUEExt(1)[15]);
        assertTrue(events.contains("main 0"));
    }

    @Test
    public void updateControllerDataReachesTheRuntime() {
        start(3, 0);
        services.controllers.setAbility(1, 0);
        services.controllers.connect(0, true);
        services.controllers.connect(1, true);
        idle(50);
        float[] rot0 = {0.1f, 0.2f, 0.3f, 0.9f};
        float[] rot1 = {0.5f, 0f, 0f, 0.8f};
        // Controller 1's position 400,500,600 comes out as 0.4,0.5,0.6. Controller 0 instead takes
        // the position passed to updateControllerData, 1,2,3, with 0.15 taken off z.
        services.controllers.move(0, rot0, new float[] {100, 200, 300});
        services.controllers.move(1, rot1, new float[] {400, 500, 600});
        services.controllers.setKeys(0, new int[] {0, 0, 0, 1, 1, 0, 0, 0, 80});

        manager.updateControllerData(new float[] {0, 0, 0, 1, 1f, 2f, 3f});
        CVController left = manager.getLeftController();
        CVController right = manager.getRightController();
        assertArrayEquals(rot0, left.getOrientation(), 0f);
        assertArrayEquals(new float[] {1f, 2f, 3f - 0.15f}, left.getPosition(), 1e-5f);
        assertArrayEquals(rot1, right.getOrientation(), 0f);
        assertArrayEquals(new float[] {0.4f, 0.5f, 0.6f}, right.getPosition(), 1e-5f);
        // reinPoses keeps controller 0's raw rotation and unscaled position 100,200,300.
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.9f, 100, 200, 300}, QuasavexSDK.reinPoses[0], 0f);
        assertTrue(QuasavexSDK.reinValid[0]);
        assertEquals(12, QuasavexSDK.reinKeyType[0]);
        assertTrue(QuasavexSDK.reinValid[1]);

        // Once controller 1 disconnects, its rein slot falls back to a unit-rotation,
        // zero-position pose and is marked invalid.
        services.controllers.connect(1, false);
        idle(50);
        manager.updateControllerData(new float[] {0, 0, 0, 1, 0, 0, 0});
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0}, QuasavexSDK.reinPoses[1], 0f);
        assertFalse(QuasavexSDK.reinValid[1]);
    }

    @Test
    public void homeClickOpensLauncherAndLongPressResetsSensor() throws Exception {
        // A quick home press and release counts as a click and starts the home activity with
        // EXTRA_FROM_HOME_KEY set.
        start(3, 0, true);
        keys(1, 0);
        keys(0, 0);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.getBooleanExtra(ControllerClient.EXTRA_FROM_HOME_KEY, false));

        // A non-identity rotation makes the later reset visible as a return to unit rotation.
        services.controllers.move(0, new float[] {0.5f, 0, 0, 0.8f}, new float[3]);
        int resets = QuasavexSDK.resetSensorCount;
        // Holding home across a real 550 ms sleep makes the release a long press. The sensor is
        // reset once, controller 0's state becomes identity, and no home activity starts.
        keys(1, 0);
        Thread.sleep(550);
        keys(1, 0);
        keys(0, 0);
        assertEquals(resets + 1, QuasavexSDK.resetSensorCount);
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0}, ControllerClient.getControllerSensorState(0), 0f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void volumeUpHeldTenUpdatesRaisesMusicVolume() {
        start(3, 0, true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Nine updates with volume up held leave music volume at 5; the tenth raises it to 6.
        for (int i = 0; i < 9; i++) {
            keys(0, 1);
        }
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        keys(0, 1);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dataPredictUsesTheHeadPose() {
        start(4, 0, true);
        services.controllers.move(0, new float[] {0, 0.6f, 0, 0.8f}, new float[] {1500, 0, -250});
        CVController main = manager.getMainController();
        // With no head tracking source the prediction is all zeros even though the controller has
        // moved.
        assertArrayEquals(new float[7], main.getDataPredict(0.02f), 0f);

        PvrServiceManager head = PvrServiceManager.getInstance(app, new Handler(Looper.getMainLooper()));
        // Runs the main-looper work started by getInstance before the head pose is set.
        idle(50);
        services.device.moveHead(new float[] {0, 0, 0.6f, 0.8f}, new float[] {0.1f, 1.6f, 0.2f});
        QuasavexSDK.setHeadTrackingSource(head);
        // With the source set, prediction returns the controller rotation and its position
        // 1500,0,-250 scaled to 1.5,0,-0.25. getHeadSensorState returns the head pose unchanged.
        assertArrayEquals(new float[] {0, 0.6f, 0, 0.8f, 1.5f, 0, -0.25f}, main.getDataPredict(0.02f), 1e-6f);
        assertArrayEquals(new float[] {0, 0, 0.6f, 0.8f, 0.1f, 1.6f, 0.2f}, ControllerClient.getHeadSensorState(), 1e-6f);
        manager.updateControllerData(new float[] {0, 0, 0, 1, 0, 0, 0});
        assertArrayEquals(new float[] {0, 0.6f, 0, 0.8f}, main.getOrientation(), 1e-6f);
    }

    @Test
    public void unboundManagerDoesNothing() {
        // With no HeadsetServices installed the bind finds no service, so the connection state
        // reads -1.
        manager.bindService();
        idle(50);
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));

        services = new HeadsetServices(app);
        // Binding through ControllerClient directly does not bind the manager, so
        // startControllerThread starts nothing and no callback fires.
        ControllerClient.bindControllerService(app);
        idle(0);
        manager.startControllerThread();
        idle(50);
        assertFalse(services.controllers.isThreadRunning());
        assertTrue(events.isEmpty());
    }
}
