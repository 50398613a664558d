package com.prilevik.pvrservice;

/**
 * 显示屏中断回调
 */
public interface DisplayInterruptCallback {
    /**
     * timeNanos is a time in nanoseconds.
     */
    void onDisplayInterrupt(long timeNanos);
}
