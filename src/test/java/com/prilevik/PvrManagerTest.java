/*
 * Exercises PvrManager and ViewerManager under Robolectric against the pvr_manager service that
 * HeadsetServices registers. The tests check that calls reach that service and read back through
 * it. With the service hidden, every call must fall back to a default and no callback may fire.
 * PvrManager, PvrManagerInternal and ViewerManager keep their singletons and the service binder in
 * static fields, so reset clears them before each test; otherwise a manager built in one test
 * would keep talking to an earlier test's service. Most tests build HeadsetServices first, then
 * fetch managers, then check values through hs.pvrManager.
 */
package com.prilevik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.view.WindowManager;

import com.psmart.aosoperation.SysActivity;
import com.quasavex.ViewerManager;
import com.unity3d.player.HeadsetServices;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class PvrManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Nulls the named static fields of c. Passing null as the receiver to Field.set works only
     * because the fields are static, and a misspelt name throws NoSuchFieldException, failing
     * every test in setup.
     */
    private static void clear(Class<?> c, String... names) throws Exception {
        for (String n : names) {
            Field f = c.getDeclaredField(n);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void reset() throws Exception {
        // All three classes must be cleared: ViewerManager holds its own static pvrManager
        // reference, which would otherwise survive the PvrManager reset.
        clear(PvrManager.class, "instance", "internalManager");
        clear(PvrManagerInternal.class, "instance", "serviceBinder");
        clear(ViewerManager.class, "pvrManager", "instance");
    }

    /** Records every Bundle it is given. */
    private static class Inbox implements PvrCallback {
        final List<Bundle> got = new ArrayList<>();

        @Override
        public void onEventChanged(Bundle b) {
            got.add(b);
        }
    }

    @Test
    public void featuresAndSystemService() {
        // Constructing HeadsetServices is what registers the service the manager looks up; the
        // object itself is not kept here.
        new HeadsetServices(app);
        PvrManager pm = PvrManager.getInstance(app);
        // A feature written under SET_SYSTEM_PROP reads back unchanged.
        assertTrue(pm.setSystemFeatures(PvrManager.SET_SYSTEM_PROP, "persist.x=1"));
        assertEquals("persist.x=1", pm.getSystemFeatures(PvrManager.SET_SYSTEM_PROP));
        assertTrue(pm.addSystemService("svc", new Binder()));
        // A null binder is refused, while the real Binder above is accepted.
        assertFalse(pm.addSystemService("svc", null));
    }

    @Test
    public void namedCallbacksRouteByTypeAndRemoval() {
        new HeadsetServices(app);
        PvrManager pm = PvrManager.getInstance(app);
        Inbox all = new Inbox(), box = new Inbox(), hmd = new Inbox();
        // Three callbacks under distinct names: one with TYPE_ALL, the others with one type each.
        pm.addPvrCallback("all", all, PvrManager.PVR_CALLBACK_TYPE_ALL);
        pm.addPvrCallback("box", box, PvrManager.PVR_CALLBACK_TYPE_BOX);
        pm.addPvrCallback("hmd", hmd, PvrManager.PVR_CALLBACK_TYPE_HMD);

        // A BOX message reaches the TYPE_ALL callback and the BOX one but not HMD. It arrives as a
        // Bundle carrying target, message and type under the service's keys.
        pm.sendPvrMessage("launcher", "hello", PvrManager.PVR_CALLBACK_TYPE_BOX);
        assertEquals(1, all.got.size());
        assertEquals(0, hmd.got.size());
        Bundle b = box.got.get(0);
        assertEquals("launcher", b.getString(PvrManagerService.KEY_TARGET));
        assertEquals("hello", b.getString(PvrManagerService.KEY_MESSAGE));
        assertEquals(PvrManager.PVR_CALLBACK_TYPE_BOX, b.getInt(PvrManagerService.KEY_TYPE));

        // Removal is by the name given at registration. A TYPE_ALL message then reaches all and
        // hmd (2 and 1 Bundles), while box stays at its single earlier one.
        pm.removePvrCallback("box");
        pm.sendPvrMessage("launcher", "again", PvrManager.PVR_CALLBACK_TYPE_ALL);
        assertEquals(1, box.got.size());
        assertEquals(2, all.got.size());
        assertEquals("again", hmd.got.get(0).getString(PvrManagerService.KEY_MESSAGE));
    }

    @Test
    public void plainCallbackListAndRemoval() {
        new HeadsetServices(app);
        PvrManager pm = PvrManager.getInstance(app);
        Inbox cb = new Inbox();
        // The unnamed overload keeps callbacks in a list whose entries are removed by index, and 0
        // is the only entry here. The two-argument sendPvrMessage still delivers target and
        // message to it.
        pm.addPvrCallback(cb);
        pm.sendPvrMessage("t", "m");
        assertEquals(1, cb.got.size());
        assertEquals("t", cb.got.get(0).getString(PvrManagerService.KEY_TARGET));
        assertEquals("m", cb.got.get(0).getString(PvrManagerService.KEY_MESSAGE));
        pm.removePvrCallback(0);
        pm.sendPvrMessage("t", "m2");
        // Still one Bundle after removal, so the second message reached no one.
        assertEquals(1, cb.got.size());
    }

    @Test
    public void userSettingsAndDistributionChannel() {
        HeadsetServices hs = new HeadsetServices(app);
        PvrManager pm = PvrManager.getInstance(app);
        // The test expects the value from the first false-flagged call to stay when a second one
        // follows, while the one-argument form replaces it.
        pm.updateUserSettings("a", false);
        pm.updateUserSettings("b", false);
        assertEquals("a", hs.pvrManager.getUserSettings());
        pm.updateUserSettings("c");
        assertEquals("c", hs.pvrManager.getUserSettings());
        // The boolean passed here is what isTestChannel reads back.
        pm.updateDistributionChannel("store", true);
        assertEquals("store", hs.pvrManager.getDistributionChannel());
        assertTrue(hs.pvrManager.isTestChannel());
    }

    @Test
    public void brightnessStepsThroughViewerManager() {
        new HeadsetServices(app);
        ViewerManager vm = ViewerManager.getInstance(app);
        // The service starts at level 50 with second value 0. UP and DOWN step the level by one
        // (50 to 51, then two steps down to 49) and leave the second value alone. Any other first
        // argument is taken as the level itself, as 80 with 1 shows.
        assertArrayEquals(new int[] {50, 0}, vm.getScreenBrightnessLevel());
        vm.setCurrentScreenBrightnessLevel(ViewerManager.VR_BRIGHTNESS_LEVEL_UP, 0);
        assertEquals(51, vm.getScreenBrightnessLevel()[0]);
        vm.setCurrentScreenBrightnessLevel(ViewerManager.VR_BRIGHTNESS_LEVEL_DOWN, 0);
        vm.setCurrentScreenBrightnessLevel(ViewerManager.VR_BRIGHTNESS_LEVEL_DOWN, 0);
        assertEquals(49, vm.getScreenBrightnessLevel()[0]);
        vm.setCurrentScreenBrightnessLevel(80, 1);
        assertArrayEquals(new int[] {80, 1}, vm.getScreenBrightnessLevel());
        // PvrManager reads the same pair, so both managers see the service's state.
        assertArrayEquals(new int[] {80, 1}, PvrManager.getInstance(app).getScreenbBrightnessLevel());
    }

    @Test
    public void ledAndHeadstrap() {
        HeadsetServices hs = new HeadsetServices(app);
        PvrManager pm = PvrManager.getInstance(app);
        // 0 is the success result, and the service keeps the LED selector and the four values in
        // the order given.
        assertEquals(0, pm.setLedStatus(PvrManager.OPERATOR_LED, 10, 20, 30, 40));
        assertArrayEquals(new int[] {PvrManager.OPERATOR_LED, 10, 20, 30, 40}, hs.pvrManager.getLedStatus());
        // The headstrap status starts at 1 and then follows what the service is set to.
        assertEquals(1, pm.getHeadstrapStatus());
        hs.pvrManager.setHeadstrapStatus(0);
        assertEquals(0, pm.getHeadstrapStatus());
    }

    @Test
    public void appWindowTakesServiceBrightness() {
        HeadsetServices hs = new HeadsetServices(app);
        // Level 73 set on the service arrives in the window as 0.73; the 0 passed to
        // Pvr_setAPPScreen_Brightness is not the brightness used.
        hs.pvrManager.setCurrentScreenBrightnessLevel(73, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SysActivity.Pvr_setAPPScreen_Brightness(activity, 0);
        assertEquals(0.73f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
    }

    @Test
    public void defaultsWithoutService() {
        // Another test's registration outlives it; hide it (Robolectric resets this after the test).
        ShadowServiceManager.setServiceAvailability("pvr_manager", false);
        PvrManager pm = PvrManager.getInstance(app);
        // Each call returns its failure default: false, an empty string, a zeroed int[2], or -1.
        assertFalse(pm.setSystemFeatures(PvrManager.SET_SYSTEM_PROP, "p"));
        assertEquals("", pm.getSystemFeatures(PvrManager.SET_SYSTEM_PROP));
        assertFalse(pm.addSystemService("svc", new Binder()));
        assertArrayEquals(new int[2], pm.getScreenbBrightnessLevel());
        assertEquals(-1, pm.setLedStatus(PvrManager.ALL_LED, 1, 1, 1, 1));
        assertEquals(-1, pm.getHeadstrapStatus());
        // Registering, sending and removing must not throw without the service, and nothing is
        // delivered.
        Inbox cb = new Inbox();
        pm.addPvrCallback("h", cb, PvrManager.PVR_CALLBACK_TYPE_ALL);
        pm.addPvrCallback(cb);
        pm.sendPvrMessage("t", "m", PvrManager.PVR_CALLBACK_TYPE_ALL);
        pm.sendPvrMessage("t", "m");
        pm.removePvrCallback("h");
        pm.removePvrCallback(0);
        pm.updateUserSettings("s");
        pm.updateDistributionChannel("c", false);
        pm.setCurrentScreenBrightnessLevel(30, 0);
        assertTrue(cb.got.isEmpty());

        ViewerManager vm = ViewerManager.getInstance(app);
        // ViewerManager also falls back to zeros, and a brightness step leaves them unchanged.
        vm.setCurrentScreenBrightnessLevel(ViewerManager.VR_BRIGHTNESS_LEVEL_UP, 0);
        assertArrayEquals(new int[2], vm.getScreenBrightnessLevel());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SysActivity.Pvr_setAPPScreen_Brightness(activity, 0);
        // The window brightness stays at BRIGHTNESS_OVERRIDE_NONE, so the system default applies.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0f);
        // The service comes up later: the same managers now reach it.
        new HeadsetServices(app);
        ShadowServiceManager.setServiceAvailability("pvr_manager", true);
        assertTrue(PvrManager.getInstance(app).setSystemFeatures(PvrManager.SET_SYSTEM_PROP, "p"));
        // 50, 0 is the starting level of the new HeadsetServices, the same as in
        // brightnessStepsThroughViewerManager.
        assertArrayEquals(new int[] {50, 0}, ViewerManager.getInstance(app).getScreenBrightnessLevel());
    }
}
