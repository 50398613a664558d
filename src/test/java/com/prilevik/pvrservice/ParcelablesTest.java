/*
 * Round-trips each pvrservice Parcelable through a Parcel and checks that every getter reads back
 * what was written, so a field written and read in different orders fails. Int and float fields
 * are gathered into arrays so one assertion compares a whole group, and floats are compared
 * exactly, with zero tolerance.
 */
package com.prilevik.pvrservice;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /**
     * Writes p and rewinds to position 0 so the creator reads from the start rather than from the
     * end of the written data. The Parcel is recycled even if reading throws.
     */
    private static <T> T trip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            p.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void deviceDisplayAndLensRoundTrip() {
        // The first three arguments are null, so platform and product name are compared with the
        // original's getters rather than literals. The check then holds whatever the constructor
        // does with null, and the model set afterwards must survive too.
        DeviceInfo dev = new DeviceInfo(null, null, null, 7, 5, new int[] {1, 2, 3, 4});
        dev.setModel("M1");
        DeviceInfo d = trip(dev, DeviceInfo.CREATOR);
        assertEquals(dev.getPlatform(), d.getPlatform());
        assertEquals("M1", d.getModel());
        assertEquals(dev.getProductName(), d.getProductName());
        assertEquals(7, d.getMaxCpuLevel());
        assertEquals(5, d.getMaxGpuLevel());
        assertArrayEquals(new int[] {1, 2, 3, 4}, d.getReserved());

        DisplayInfo di = trip(new DisplayInfo(1, 2, 1920, 1080, 3.5f, 4.5f, 72f, 6, 7, 0.12f, 0.07f,
                55, 0.01f, new int[] {9}, "vend", 1, 0.02f, new float[] {1f, 2f, 3f, 4f}), DisplayInfo.CREATOR);
        assertArrayEquals(new int[] {1, 2, 1920, 1080, 6, 7, 55, 1},
                new int[] {di.getType(), di.getDisplayId(), di.getResolutionX(), di.getResolutionY(),
                        di.getRefreshDirection(), di.getOrientation(), di.getBrightnessLevel(), di.getHasPredictInfo()});
        assertArrayEquals(new float[] {3.5f, 4.5f, 72f, 0.12f, 0.07f, 0.01f, 0.02f},
                new float[] {di.getDpiX(), di.getDpiY(), di.getRefreshRate(), di.getPhysicalWidth(),
                        di.getPhysicalHeight(), di.getScreenGap(), di.getAppPredictTime()}, 0f);
        assertArrayEquals(new int[] {9}, di.getReserved());
        assertEquals("vend", di.getVendor());
        assertArrayEquals(new float[] {1f, 2f, 3f, 4f}, di.getDisplayPredictTime(), 0f);

        // Twenty coefficients 0, 0.5, … 9.5, each distinct, so a shifted or truncated array fails.
        float[] coef = new float[20];
        for (int i = 0; i < 20; i++) coef[i] = i * 0.5f;
        LensParameters l = trip(new LensParameters(0.064f, 101f, 1.2f, 3, coef,
                new float[] {-1f, 1f, -2f, 2f}, new int[] {5, 6, 7, 8}), LensParameters.CREATOR);
        assertArrayEquals(new float[] {0.064f, 101f, 1.2f},
                new float[] {l.getLensSeparation(), l.getFOV(), l.getMetersPerTanAngleAtCenter()}, 0f);
        assertEquals(3, l.getDistortionEqnType());
        assertArrayEquals(coef, l.getDistortionCoefficients(), 0f);
        assertArrayEquals(new float[] {-1f, 1f, -2f, 2f}, l.getChromaticAberration(), 0f);
        assertArrayEquals(new int[] {5, 6, 7, 8}, l.getReserve());
    }

    @Test
    public void trackingBatteryAndVersionRoundTrip() {
        byte[] buf = new byte[128];
        // Values i*3 wrap past 127 when cast to byte; for example i = 43 gives 129, stored as
        // -127, so negative bytes are covered too.
        for (int i = 0; i < 128; i++) buf[i] = (byte) (i * 3);
        TrackingData t = trip(new TrackingData(new float[] {0.1f, 0.2f, 0.3f, 0.9f},
                new float[] {1f, 1.6f, -2f}, 4, buf), TrackingData.CREATOR);
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.9f}, t.getRotation(), 0f);
        assertArrayEquals(new float[] {1f, 1.6f, -2f}, t.getPosition(), 0f);
        assertEquals(4, t.getType());
        assertArrayEquals(buf, t.getBuffer());

        // Temperature is BatteryInfo's one float among ints and is checked on its own.
        BatteryInfo b = trip(new BatteryInfo(2, 87, 36.5f, 11, 12, 13), BatteryInfo.CREATOR);
        assertArrayEquals(new int[] {2, 87, 11, 12, 13},
                new int[] {b.getStatus(), b.getLevel(), b.getReserved_1(), b.getReserved_2(), b.getReserved_3()});
        assertEquals(36.5f, b.getTemperature(), 0f);

        // A null among the strings must come back as null, not as an empty string.
        VersionInfo v = trip(new VersionInfo("fw1", 3, "SN9", "r1", null, "r3"), VersionInfo.CREATOR);
        assertEquals("fw1", v.getFirmwareVersion());
        assertEquals(3, v.getHardwareVersion());
        assertEquals("SN9", v.getSerialNumber());
        assertEquals("r1", v.getReserved_1());
        assertNull(v.getReserved_2());
        assertEquals("r3", v.getReserved_3());
    }
}
