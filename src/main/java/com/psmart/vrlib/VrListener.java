package com.psmart.vrlib;

/**
 * The VR listener service named when the activity enables VR mode; it adds no behaviour.
 */
public class VrListener extends android.service.vr.VrListenerService {
}
