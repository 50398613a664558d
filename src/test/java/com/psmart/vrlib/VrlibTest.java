/*
 * Robolectric tests for two vrlib pieces. The first checks that a PvrClient.CheckThread waiting on
 * a shared lock finishes the activity only after waiting is switched off while the simulated
 * headset reports no HMD. The second checks that VRConfigUtils saves, zeroes and restores the CPU
 * and GPU levels held in QuasavexSDK.
 */
package com.psmart.vrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.HeadsetServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrlibTest {

    @Test
    public void checkThreadFinishesActivityOnlyWhenAwakeAndHeadsetGone() throws Exception {
        HeadsetServices services = new HeadsetServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PvrClient(activity).initNative();
        // Runs anything queued on the main looper by initNative before the headset is marked
        // absent.
        shadowOf(Looper.getMainLooper()).idle();
        services.device.setHmdExist(false);
        Object lock = new Object();
        PvrClient.CheckThread thread = new PvrClient.CheckThread(activity, lock);
        thread.start();

        // While the thread still waits, 300 ms of wake-ups must not finish the activity; once
        // waiting is turned off it must finish within 5 s.
        assertFalse(finishedWithin(activity, lock, 300));
        thread.setNeedWait(false);
        assertTrue(finishedWithin(activity, lock, 5000));

        // Even with 0 ms, finishedWithin makes one notify, sleep and idle round, which wakes the
        // thread so it sees the quit request and join can return.
        thread.setNeedQuit(true);
        finishedWithin(activity, lock, 0);
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void cpuGpuLevelsSavedResetAndRestored() {
        QuasavexSDK.cpuLevel = 4;
        QuasavexSDK.gpuLevel = 2;
        // Restoring before any save must leave the current levels alone.
        VRConfigUtils.restoreCpuGpuLevel();
        assertEquals(4, QuasavexSDK.cpuLevel);
        VRConfigUtils.saveCpuGpuLevel();
        VRConfigUtils.resetCpuGpuLevel();
        assertEquals(0, QuasavexSDK.cpuLevel);
        assertEquals(0, QuasavexSDK.gpuLevel);
        VRConfigUtils.restoreCpuGpuLevel();
        assertEquals(4, QuasavexSDK.cpuLevel);
        assertEquals(2, QuasavexSDK.gpuLevel);
    }

    /** Wakes the thread on its lock every 20 ms, running the main looper, until the activity finishes. */
    private static boolean finishedWithin(Activity activity, Object lock, long millis) throws InterruptedException {
        // The do-while always makes at least one pass, so a zero budget still notifies the lock
        // once.
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (lock) {
                lock.notifyAll();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!activity.isFinishing() && System.currentTimeMillis() < end);
        return activity.isFinishing();
    }
}
