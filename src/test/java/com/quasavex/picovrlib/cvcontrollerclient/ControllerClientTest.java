/*
 * Robolectric tests for ControllerClient's decoding of controller 0's raw key frames into the
 * Unity key-event array. They cover app-key edges and timing flags, the trigger threshold, rocker
 * regions, swipe codes, defaults before binding, and the boundary flag read from system
 * properties. setUp resets the static binding, last key states, press times and swipe helpers,
 * because all of them persist across tests. Each poll writes one raw frame and reads one event
 * frame, so edges are judged against the previous poll.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;

import com.unity3d.player.HeadsetServices;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerClientTest {
    private HeadsetServices services;

    @Before
    public void setUp() throws Exception {
        Field bound = ControllerClient.class.getDeclaredField("serviceBound");
        bound.setAccessible(true);
        bound.set(null, false);
        ControllerClient.msCVService = null;
        // Fresh arrays stop a press or press time from an earlier test from turning the first poll
        // into an up edge or a long press.
        ControllerClient.lastKeyStates = new int[2][13];
        ControllerClient.pressTimes = new long[2][13];
        for (Utils.SwipeDataHelper h : ControllerClient.swipeHelpers) {
            h.reset();
        }
    }

    private void bind() {
        services = new HeadsetServices(RuntimeEnvironment.getApplication());
        ControllerClient.bindControllerService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets touch x/y, the app key (3), the click key (4) and the trigger (7) of controller 0, then polls. */
    private int[] poll(int x, int y, int app, int click, int trigger) {
        // Index 8 is fixed at 80 in every frame these tests send.
        services.controllers.setKeys(0, new int[] {x, y, 0, app, click, 0, 0, trigger, 80});
        return ControllerClient.getControllerKeyEventUnityExt(0);
    }

    /** pressed, down, up, long, click of the app key. */
    private static int[] app(int[] ev) {
        return new int[] {ev[15], ev[16], ev[17], ev[18], ev[19]};
    }

    @Test
    public void appKeyDownUpClickAndLongPress() throws Exception {
        bind();
        // First held poll: pressed and down. After 300 ms still held: pressed only. Release: up
        // plus click, since the hold stayed short.
        assertArrayEquals(new int[] {1, 1, 0, 0, 0}, app(poll(0, 0, 1, 0, 0)));
        Thread.sleep(300);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, app(poll(0, 0, 1, 0, 0)));
        assertArrayEquals(new int[] {0, 0, 1, 0, 1}, app(poll(0, 0, 0, 0, 0)));

        // After a hold past 550 ms the next held poll sets long once, the following one clears it,
        // and the release gives up without a click.
        poll(0, 0, 1, 0, 0);
        Thread.sleep(550);
        assertArrayEquals(new int[] {1, 0, 0, 1, 0}, app(poll(0, 0, 1, 0, 0)));
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, app(poll(0, 0, 1, 0, 0)));
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, app(poll(0, 0, 0, 0, 0)));
    }

    @Test
    public void triggerCountsAsPressedAbove170() {
        bind();
        // 171 counts as pressed with a down edge at index 36; 170 does not, and falling to it sets
        // the up flag at 37.
        int[] ev = poll(0, 0, 0, 0, 171);
        assertEquals(1, ev[35]);
        assertEquals(1, ev[36]);
        ev = poll(0, 0, 0, 0, 170);
        assertEquals(0, ev[35]);
        assertEquals(1, ev[37]);
    }

    @Test
    public void rockerRegionFromTouchWhileClickActive() {
        bind();
        // With the click key down, the four points give regions 1 to 4, while 120,120 and 200,200
        // give 0. Without the click key the region is always 0.
        assertEquals(1, poll(172, 172, 0, 1, 0)[66]);
        assertEquals(2, poll(82, 82, 0, 1, 0)[66]);
        assertEquals(3, poll(172, 1, 0, 1, 0)[66]);
        assertEquals(4, poll(82, 255, 0, 1, 0)[66]);
        assertEquals(0, poll(120, 120, 0, 1, 0)[66]);
        assertEquals(0, poll(200, 200, 0, 1, 0)[66]);
        assertEquals(0, poll(200, 120, 0, 0, 0)[66]);
    }

    @Test
    public void edgeSwipeRepeatsWhileHeldAndReportsLatchedDirectionOnRelease() {
        bind();
        // With type 4 and touch held at x 240, index 65 stays 0 for 33 polls and is 1 on the 34th.
        // Moving to the centre gives 0, the release reports 1 once more, and then it is back to 0.
        services.controllers.setType(4);
        int[] swipes = new int[34];
        for (int i = 0; i < 34; i++) {
            swipes[i] = poll(240, 128, 0, 0, 0)[65];
        }
        int[] expected = new int[34];
        expected[33] = 1;
        assertArrayEquals(expected, swipes);
        assertEquals(0, poll(128, 128, 0, 0, 0)[65]);
        assertEquals(1, poll(0, 0, 0, 0, 0)[65]);
        assertEquals(0, poll(0, 0, 0, 0, 0)[65]);
    }

    private int gesture(int x0, int y0, int x1, int y1, long holdMillis) throws Exception {
        // Touch down at the first point, wait, move to the second point, then release; the swipe
        // code is read from the release poll.
        poll(x0, y0, 0, 0, 0);
        Thread.sleep(holdMillis);
        poll(x1, y1, 0, 0, 0);
        return poll(0, 0, 0, 0, 0)[65];
    }

    @Test
    public void gestureSwipeOnQuickRelease() throws Exception {
        bind();
        // Quick moves of 60 along x give 1 when x grows and 2 when it shrinks; along y they give 3
        // when y falls and 4 when it rises.
        assertEquals(1, gesture(100, 120, 160, 120, 0));
        assertEquals(3, gesture(120, 160, 135, 100, 0));
        assertEquals(4, gesture(135, 100, 120, 160, 0));
        assertEquals(2, gesture(160, 120, 100, 120, 0));
        assertEquals(3, gesture(120, 160, 120, 100, 0));
        // A tap after a swipe moves too little to classify.
        assertEquals(0, gesture(120, 120, 125, 124, 0));
        // The same move made after a 300 ms hold gives 0.
        assertEquals(0, gesture(100, 120, 160, 135, 300));
    }

    @Test
    public void unboundDefaults() {
        // Before any bind: zero sensor state, connection -1, unit-rotation head pose and an
        // all-zero key event.
        assertArrayEquals(new float[7], ControllerClient.getControllerSensorState(0), 0f);
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0}, ControllerClient.getHeadSensorState(), 0f);
        assertArrayEquals(new int[9], ControllerClient.getControllerKeyEvent(0));
    }

    @Test
    public void boundaryEnabledUnlessAPropertyIsZero() {
        // With neither property set the boundary is enabled. Setting
        // persist.pvrcon.seethrough.enable to 0 disables it, and so does
        // pvr.config.seethrough.enable at 0 even while the first is 1.
        assertTrue(ControllerClient.getBoundaryEnableStatus());
        SystemProperties.set("persist.pvrcon.seethrough.enable", "0");
        assertFalse(ControllerClient.getBoundaryEnableStatus());
        SystemProperties.set("persist.pvrcon.seethrough.enable", "1");
        SystemProperties.set("pvr.config.seethrough.enable", "0");
        assertFalse(ControllerClient.getBoundaryEnableStatus());
    }
}
