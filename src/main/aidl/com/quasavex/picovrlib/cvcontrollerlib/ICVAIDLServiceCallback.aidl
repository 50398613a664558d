// Binder contract of the callback the hand-controller service reports its events through.
package com.quasavex.picovrlib.cvcontrollerlib;

interface ICVAIDLServiceCallback {
    void feedbackControllerThreadStarted();
    void feedbackMainControllerSerialNumChanged(int index);
    void feedbackDeviceInfo(String devModuleName, String devProductName, int channel);
    void feedbackConnectStatus(int index, int state);
    void feedbackControllerDeviceVersion(int index, String deviceVersion);
    void feedbackControllerControllerSn(int index, String snCode);
    void feedbackControllerUnbind(int index);
    void feedbackHandNessSerialNumChanged(int index);
    void feedbackControllerStatus(int pairState);
    void feedbackControllerDeviceBleMac(int index, String devBleMacName);
    void feedbackControllerDeviceVersionSN(int index, String deviceVersionAndSN);
    void feedbackControllerNDIVersion(int index, String ndiVersion);
    void feedbackControllerBusyStatus(int isBusy);
    void feedbackControllerOTAStatusCode(int status, int erroCode);
    void feedbackControllerUniqueIdentifier(String uoid);
    void feedbackControllerCombinedKeyUnbind(int ctrlerIndex);
    void feedbackStationOTAProgress(int progress);
    void feedbackStationOTAErroCode(int erroCode);
    void feedbackControllerOTAProgress(int index, int otaProgress, int otaErroCode);
    void feedbackControllerOTAErroCode(int index, int otaState, int otaErroCode);
    void feedbackOTAComplete(int otaResult);
    void feedbackControllerBlePacketLossRate(int index, float packetLossRate);
    void feedbackDeviceChannel(int ctrlerIndex, int channel);
}
