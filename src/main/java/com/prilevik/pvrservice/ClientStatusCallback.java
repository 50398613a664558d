/*
 * An interface for listeners that are told when the client status changes, along with a reserved
 * array.
 */
package com.prilevik.pvrservice;

/**
 * 客户端状态变化回调
 */
public interface ClientStatusCallback {
    void onClientStatusChanged(int status, int[] reserved);
}
