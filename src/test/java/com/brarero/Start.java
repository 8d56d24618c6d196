/*
 * Runs the app once on the JVM. A DeviceRig reports two ONUs and a FirmwareServer serves
 * target/start/firmware, whose URL goes into the preferences. Robolectric then builds the
 * manifest's launcher activity and idles half a second. The visible text of the screen is printed
 * and a PNG of its decor view is saved. The rig and server close only after the picture is
 * written.
 */
package com.brarero;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.testing.DeviceRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.FirmwareServer;
import standin.StandInDevice;

/**
 * The start: `mvn -B test -Dtest=Start`. Pairs the stand-in device (two ONUs on its fibre), then
 * starts the app from its manifest as Android does (MyApplication, then the launcher activity),
 * prints the visible text of the screen and saves a picture of it as target/start/hub.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        DeviceRig rig = new DeviceRig();
        StandInDevice.Onu first = new StandInDevice.Onu(1, "ABCD0000A1B2");
        first.loid = "loid-0001";
        rig.device.onus.add(first);
        rig.device.onus.add(new StandInDevice.Onu(2, "ABCD0000A1B3"));
        rig.start();
        // the online upgrade reads the firmware server stand-in on this machine
        File firmware = new File("target/start/firmware");
        firmware.mkdirs();
        FirmwareServer server = new FirmwareServer(firmware, 0);
        // Set before the activity is built, so screens that read firmwareUrl while being created
        // already find the server.
        SharedPreferenceUtils.setString("firmwareUrl", server.url());

        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's MAIN/LAUNCHER entry, and its class is
        // loaded by name, so no activity class is named here.
        android.content.Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity from create to resume and makes it visible, which gives the
        // decor view a measured size; Bitmap.createBitmap throws on a zero width or height.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // The condition never holds, so this idles the full 500 ms and lets work posted during
        // start-up run before the screen is read.
        DeviceRig.idleUntil(() -> false, 500);

        System.out.println("=== " + launcher.getName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("[title] " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        View root = activity.getWindow().getDecorView();
        printText(root);

        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, "hub.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved as " + png.getAbsolutePath());
        rig.close();
        server.close();
    }

    /**
     * Walks the tree depth first and prints the text of each shown TextView in tree order, buttons
     * included. isShown() is false when the view or an ancestor is not VISIBLE, so a hidden branch
     * is skipped whole.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
