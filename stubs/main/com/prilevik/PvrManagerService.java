// Stand-in for the headset's system service "pvr_manager": a plain binder that keeps what the
// client tells it (system features, added services, callbacks, user settings, distribution channel,
// screen brightness, LED status) and delivers messages to the registered callbacks. Every incoming
// call is logged with tag "PvrManagerService". The host sets the headstrap status and reads back
// what the contract has no getter for.
package com.prilevik;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PvrManagerService extends IPvrManagerService.Stub {
    private static final String TAG = "PvrManagerService";

    /** Bundle keys of a delivered message. */
    public static final String KEY_TARGET = "target";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TYPE = "type";

    private static final int START_BRIGHTNESS_LEVEL = 50;

    /** A callback registered under a handle name, with the event type it listens to. */
    private static final class NamedCallback {
        final IPvrCallback callback;
        final int type;

        NamedCallback(IPvrCallback callback, int type) {
            this.callback = callback;
            this.type = type;
        }
    }

    private final Object lock = new Object();

    private final Map<Integer, String> systemFeatures = new HashMap<>();
    private final Map<String, IBinder> systemServices = new HashMap<>();
    private final Map<String, NamedCallback> namedCallbacks = new LinkedHashMap<>();
    private final List<IPvrCallback> plainCallbacks = new ArrayList<>();

    private String userSettings = null;
    private String distributionChannel = null;
    private boolean testChannel = false;

    private int brightnessLevel = START_BRIGHTNESS_LEVEL;
    private int brightnessMode = 0;
    private boolean screenOff = false;

    private final int[] ledStatus = new int[5];

    private volatile int headstrapStatus = 1;

    @Override
    public boolean setSystemFeatures(int feature, String prop, IBinder token) {
        Log.i(TAG, "setSystemFeatures feature=" + feature + " prop=" + prop);
        synchronized (lock) {
            if (prop == null) {
                systemFeatures.remove(feature);
            } else {
                systemFeatures.put(feature, prop);
            }
        }
        return true;
    }

    @Override
    public boolean addSystemService(String serviceName, IBinder application, IBinder token) {
        Log.i(TAG, "addSystemService name=" + serviceName + " binder=" + application);
        if (serviceName == null || application == null) {
            return false;
        }
        synchronized (lock) {
            systemServices.put(serviceName, application);
        }
        return true;
    }

    @Override
    public String getSystemFeatures(int feature, IBinder token) {
        Log.i(TAG, "getSystemFeatures feature=" + feature);
        synchronized (lock) {
            String prop = systemFeatures.get(feature);
            return prop == null ? "" : prop;
        }
    }

    @Override
    public void addPvrCallback(String handleName, IPvrCallback callback, int type) {
        Log.i(TAG, "addPvrCallback handle=" + handleName + " type=" + type);
        if (handleName == null || callback == null) {
            Log.w(TAG, "addPvrCallback ignored: null handle name or callback");
            return;
        }
        synchronized (lock) {
            // A second registration under the same name replaces the first.
            namedCallbacks.put(handleName, new NamedCallback(callback, type));
        }
    }

    @Override
    public void removePvrCallback(String handleName) {
        Log.i(TAG, "removePvrCallback handle=" + handleName);
        synchronized (lock) {
            namedCallbacks.remove(handleName);
        }
    }

    @Override
    public void sendPvrMessage(String targetService, String message, int eventType) {
        Log.i(TAG, "sendPvrMessage target=" + targetService + " message=" + message + " type=" + eventType);
        List<IPvrCallback> receivers = new ArrayList<>();
        synchronized (lock) {
            for (NamedCallback named : namedCallbacks.values()) {
                if (eventType == PvrManager.PVR_CALLBACK_TYPE_ALL
                        || named.type == PvrManager.PVR_CALLBACK_TYPE_ALL
                        || named.type == eventType) {
                    receivers.add(named.callback);
                }
            }
        }
        Bundle info = new Bundle();
        info.putString(KEY_TARGET, targetService);
        info.putString(KEY_MESSAGE, message);
        info.putInt(KEY_TYPE, eventType);
        deliver(receivers, info);
    }

    @Override
    public void addPvrCallbacks(IPvrCallback callback) {
        Log.i(TAG, "addPvrCallbacks");
        if (callback == null) {
            Log.w(TAG, "addPvrCallbacks ignored: null callback");
            return;
        }
        synchronized (lock) {
            for (IPvrCallback known : plainCallbacks) {
                if (known.asBinder() == callback.asBinder()) {
                    return;
                }
            }
            plainCallbacks.add(callback);
        }
    }

    @Override
    public void removePvrCallbacks(int driverType) {
        // The driver type only shows in the log: every callback of the plain list goes.
        Log.i(TAG, "removePvrCallbacks driverType=" + driverType);
        synchronized (lock) {
            plainCallbacks.clear();
        }
    }

    @Override
    public void sendPvrMessages(String targetService, String message) {
        Log.i(TAG, "sendPvrMessages target=" + targetService + " message=" + message);
        List<IPvrCallback> receivers;
        synchronized (lock) {
            receivers = new ArrayList<>(plainCallbacks);
        }
        Bundle info = new Bundle();
        info.putString(KEY_TARGET, targetService);
        info.putString(KEY_MESSAGE, message);
        deliver(receivers, info);
    }

    /**
     * Called outside the lock, so a callback may call back into this service.
     */
    private void deliver(List<IPvrCallback> receivers, Bundle info) {
        for (IPvrCallback callback : receivers) {
            try {
                callback.onEventChanged(info);
            } catch (RemoteException e) {
                Log.e(TAG, "could not deliver message: " + e);
            }
        }
    }

    @Override
    public void updateUserSettings(String settings, boolean force) {
        Log.i(TAG, "updateUserSettings settings=" + settings + " force=" + force);
        synchronized (lock) {
            if (force || userSettings == null) {
                userSettings = settings;
            }
        }
    }

    @Override
    public void updateDistributionChannel(String distributionChannel, boolean isTest) {
        Log.i(TAG, "updateDistributionChannel channel=" + distributionChannel + " isTest=" + isTest);
        synchronized (lock) {
            this.distributionChannel = distributionChannel;
            this.testChannel = isTest;
        }
    }

    @Override
    public int[] getScreenBrightnessLevel() {
        Log.i(TAG, "getScreenBrightnessLevel");
        synchronized (lock) {
            return new int[] {brightnessLevel, brightnessMode};
        }
    }

    @Override
    public void setCurrentScreenBrightnessLevel(int defaultLevel, int autoOrManual) {
        Log.i(TAG, "setCurrentScreenBrightnessLevel level=" + defaultLevel + " mode=" + autoOrManual);
        synchronized (lock) {
            if (defaultLevel >= PvrManager.VR_BRIGHTNESS_LEVEL_MIN
                    && defaultLevel <= PvrManager.VR_BRIGHTNESS_LEVEL_MAX) {
                brightnessLevel = defaultLevel;
                screenOff = false;
            } else if (defaultLevel == PvrManager.VR_BRIGHTNESS_LEVEL_UP) {
                brightnessLevel = Math.min(brightnessLevel + 1, PvrManager.VR_BRIGHTNESS_LEVEL_MAX);
                screenOff = false;
            } else if (defaultLevel == PvrManager.VR_BRIGHTNESS_LEVEL_DOWN) {
                brightnessLevel = Math.max(brightnessLevel - 1, PvrManager.VR_BRIGHTNESS_LEVEL_MIN);
                screenOff = false;
            } else if (defaultLevel == PvrManager.VR_BRIGHTNESS_LEVEL_SCREEN_OFF) {
                // The level is kept, so the screen comes back at it with the next level set.
                screenOff = true;
            } else {
                Log.w(TAG, "setCurrentScreenBrightnessLevel ignored: level " + defaultLevel + " out of range");
                return;
            }
            brightnessMode = autoOrManual;
        }
    }

    @Override
    public int setLedStatus(int ledStatus, int red, int green, int blue, int brightness) {
        Log.i(TAG, "setLedStatus status=" + ledStatus + " rgb=" + red + "," + green + "," + blue
                + " brightness=" + brightness);
        synchronized (lock) {
            this.ledStatus[0] = ledStatus;
            this.ledStatus[1] = red;
            this.ledStatus[2] = green;
            this.ledStatus[3] = blue;
            this.ledStatus[4] = brightness;
        }
        return 0;
    }

    @Override
    public int getHeadstrapStatus() {
        Log.i(TAG, "getHeadstrapStatus");
        return headstrapStatus;
    }

    /** Host hook: what getHeadstrapStatus answers from now on (1 = connected, the default). */
    public void setHeadstrapStatus(int status) {
        headstrapStatus = status;
    }

    /** Host getter: the last setLedStatus values {status, red, green, blue, brightness}. */
    public int[] getLedStatus() {
        synchronized (lock) {
            return ledStatus.clone();
        }
    }

    /** Host getter: the kept user settings, or null when none were sent. */
    public String getUserSettings() {
        synchronized (lock) {
            return userSettings;
        }
    }

    /** Host getter: the kept distribution channel, or null when none was sent. */
    public String getDistributionChannel() {
        synchronized (lock) {
            return distributionChannel;
        }
    }

    /** Host getter: the isTest flag sent with the distribution channel. */
    public boolean isTestChannel() {
        synchronized (lock) {
            return testChannel;
        }
    }

    /** Host getter: true after VR_BRIGHTNESS_LEVEL_SCREEN_OFF until the next level set. */
    public boolean isScreenOff() {
        synchronized (lock) {
            return screenOff;
        }
    }
}
