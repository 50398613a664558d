// Binder contract of the headset's system service "pvr_manager".
package com.prilevik;

import com.prilevik.IPvrCallback;

interface IPvrManagerService {
    boolean setSystemFeatures(int feature, String prop, IBinder token);
    boolean addSystemService(String serviceName, IBinder application, IBinder token);
    String getSystemFeatures(int feature, IBinder token);

    void addPvrCallback(String handleName, IPvrCallback callback, int type);
    void removePvrCallback(String handleName);
    void sendPvrMessage(String targetService, String message, int eventType);

    void addPvrCallbacks(IPvrCallback callback);
    void removePvrCallbacks(int driverType);
    void sendPvrMessages(String targetService, String message);

    void updateUserSettings(String settings, boolean force);
    void updateDistributionChannel(String distributionChannel, boolean isTest);

    int[] getScreenBrightnessLevel();
    void setCurrentScreenBrightnessLevel(int defaultLevel, int autoOrManual);

    int setLedStatus(int ledStatus, int red, int green, int blue, int brightness);
    int getHeadstrapStatus();
}
