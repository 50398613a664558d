// Host side of the stand-ins: registers the headset's stand-in services with Robolectric, the way
// the device would serve them, for the launcher and the tests.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.prilevik.IPvrManagerService;
import com.prilevik.PvrManagerService;
import com.prilevik.pvrservice.PvrService;
import com.prilevik.verify.VerifyService;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.cvcontrollerlib.CVControllerService;

import org.robolectric.shadows.ShadowServiceManager;

public class HeadsetServices {
    public final PvrManagerService pvrManager = new PvrManagerService();
    public final PvrService device;
    public final CVControllerService controllers = new CVControllerService();
    public final VerifyService verify = new VerifyService();

    /**
     * Registers "pvr_manager", serves the device, controller and licence services to bindService
     * and installs their packages.
     */
    public HeadsetServices(Application app) {
        device = new PvrService(app);
        ShadowServiceManager.addBinderService("pvr_manager", IPvrManagerService.class, pvrManager);

        Intent deviceIntent = new Intent();
        deviceIntent.setClassName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService");
        serve(app, deviceIntent, device.asBinder());

        Intent controllerIntent = new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE);
        controllerIntent.setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME);
        serve(app, controllerIntent, controllers.asBinder());

        Intent verifyIntent = new Intent("com.prilevik.verify.VERIFY_APP");
        verifyIntent.setPackage("com.prilevik.verify");
        serve(app, verifyIntent, verify.asBinder());
    }

    private static void serve(Application app, Intent intent, android.os.IBinder binder) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(pkg, cls), binder);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
