// Binder contract of the headset's device service (com.prilevik.pvrservice.PvrService).
package com.prilevik.pvrservice;

import com.prilevik.pvrservice.BatteryInfo;
import com.prilevik.pvrservice.DeviceInfo;
import com.prilevik.pvrservice.DisplayInfo;
import com.prilevik.pvrservice.IClientListener;
import com.prilevik.pvrservice.IClientStatusCallback;
import com.prilevik.pvrservice.IDisplayInterruptCallback;
import com.prilevik.pvrservice.LensParameters;
import com.prilevik.pvrservice.TrackingData;
import com.prilevik.pvrservice.VersionInfo;

interface IPvrServiceInterface {
    void registerListener(IClientListener listener);
    void unregisterListener(IClientListener listener);
    int setClientStatusCallback(IClientStatusCallback callback);
    int setDisplayInterruptCallback(IDisplayInterruptCallback callback);

    DeviceInfo getDeviceInfo();
    DisplayInfo getDisplayInfo();
    LensParameters getLensInfo();

    int getVRMode();
    TrackingData getTrackingDataExt(long predictionTimeNs);
    int hasFeature(String name);
    int startVRMode();
    int stopVRMode();

    int setThreadPriority(int tid, int prio, int policy);
    int setThreadAffinity(int tid, int mask, boolean isExplicit);

    int getSupportedTrackingMode();
    int setTrackingMode(int trackingMode);

    int setParameter(String key, String value);
    String getParameter(String key);

    int hmdIsExist();
    int hmdGetProximitySensorStatus();
    int hmdSetProximitySensorStatus(int enable);
    int hmdGetProximitySensorDelayTime();
    int hmdSetProximitySensorDelayTime(int delay);
    int hmdGetScreenBrightness();
    int hmdSetScreenBrightness(int bright);
    int hmdSetFeature(in byte[] data);
    byte[] hmdGetFeature(in byte[] data);

    int resetTracking(int option);

    BatteryInfo getBatteryInfo();
    VersionInfo getVersionInfo();

    int hmdSetAudioStatus(int status);
    int hmdGetAudioStatus();
    int hmdSetMouseStatus(int status);
    int hmdGetMouseStatus();
    int hmdSetMouseControl(int action, int x, int y);
    int touchControl(int action, int x, int y);

    ParcelFileDescriptor getShareMemoryFd();

    void onPause();
    void onResume();
}
