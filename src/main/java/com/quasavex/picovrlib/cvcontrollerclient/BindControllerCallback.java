package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * Told by ControllerClient of the controller service's binding and of its feedback events.
 */
public interface BindControllerCallback {
    void bindSuccess();

    void unbindSuccess();

    void controllerConnectStateChanged(int index, int state);

    void onMainControllerSerialNumChanged(int index);

    void onControllerThreadStarted();

    void onHandNessChanged(int handNess);

    void onCVChannelChanged(int index, int channel);
}
