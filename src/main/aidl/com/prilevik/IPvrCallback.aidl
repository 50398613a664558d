// Binder contract of the callback the "pvr_manager" system service calls back on.
package com.prilevik;

import android.os.Bundle;

interface IPvrCallback {
    void onEventChanged(in Bundle info);
}
