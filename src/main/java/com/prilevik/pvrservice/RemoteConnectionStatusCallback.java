package com.prilevik.pvrservice;

/**
 * Callback interface with one hook for connection and one for disconnection.
 */
public interface RemoteConnectionStatusCallback {
    void onRemoteServiceConnected();
    void onRemoteServicDisconnected();
}
