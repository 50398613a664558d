package com.quasavex.cvclient;

/**
 * Told by CVControllerManager of binding, connection and main-controller changes.
 */
public interface CVControllerListener {
    void onBindSuccess();

    void onBindFail();

    void onThreadStart();

    void onConnectStateChanged(int serialNum, int state);

    void onMainControllerChanged(int serialNum);

    void onChannelChanged(int serialNum, int channel);
}
