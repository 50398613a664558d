// Host launcher: does what the device and a Unity game do around this SDK, on the stand-in
// services, and prints what Unity was told, what the services received and what came back.
// Run with: mvn -B test -Pstart
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.QuasavexSDK;
import com.psmart.vrlib.VerifyTool;
import com.quasavex.ViewerManager;
import com.quasavex.cvclient.CVController;
import com.quasavex.cvclient.CVControllerManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeadsetLauncher {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        HeadsetServices services = new HeadsetServices(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        UnityPlayerNativeActivityPico activity =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        idle(100);
        print("Unity", "activity started, paused = " + activity.Pvr_getMainActivityPauseStatus());

        // What a Unity game's scripts do for a few frames.
        HomeKeyReceiver.unityObjectName = "GameSDK";
        int status = VerifyTool.verifyAPPExt(activity, "sample-app-id", "sample-key");
        print("Game", "verifyAPPExt answered " + status);

        CVControllerManager controllers = new CVControllerManager(activity);
        controllers.bindService();
        idle(100);
        services.controllers.connect(0, true);
        services.controllers.connect(1, true);
        idle(100);

        for (int frame = 0; frame < 4; frame++) {
            float angle = 0.1f * frame;
            services.device.moveHead(new float[] {0, (float) Math.sin(angle / 2), 0, (float) Math.cos(angle / 2)},
                    new float[] {0, 1.6f, 0.01f * frame});
            services.controllers.move(0, new float[] {(float) Math.sin(angle / 2), 0, 0, (float) Math.cos(angle / 2)},
                    new float[] {200, -300, -400 - 10 * frame});
            // The trigger is pulled on frame 1 and let go on frame 2.
            services.controllers.setKeys(0, new int[] {0, 0, 0, 0, 0, 0, 0, frame == 1 ? 255 : 0, 80});

            float[] head = QuasavexSDK.GetMainSensor();
            controllers.updateControllerData(head);
            int[] keys = controllers.getControllerKeyEventUEExt(0);
            CVController main = controllers.getMainController();
            print("Game", "frame " + frame + " head " + Arrays.toString(head));
            print("Game", "frame " + frame + " main controller orientation "
                    + Arrays.toString(main.getOrientation()) + " position " + Arrays.toString(main.getPosition()));
            print("Game", "frame " + frame + " trigger (pressed, down, up, long, click) "
                    + Arrays.toString(Arrays.copyOfRange(keys, 7 * 5, 8 * 5)));
            idle(20);
        }

        ViewerManager viewer = ViewerManager.getInstance(activity);
        viewer.setCurrentScreenBrightnessLevel(ViewerManager.VR_BRIGHTNESS_LEVEL_UP, 0);
        print("Game", "brightness after one step up " + Arrays.toString(viewer.getScreenBrightnessLevel()));

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.endsWith("Service") || item.tag.equals("QuasavexSDK")
                    && item.type >= android.util.Log.INFO) {
                print(item.tag, item.msg);
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(String who, String what) {
        System.out.println("[" + who + "] " + what);
    }
}
