package com.prilevik;

import android.os.Bundle;

/**
 * Receives the events that the system service sends to a registered callback.
 */
public interface PvrCallback {
    void onEventChanged(Bundle pvrInfoMap);
}
