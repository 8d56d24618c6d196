package com.brarero.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Firmware upgrade as the upgrade screens run it: download mode, then the YModem transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final DeviceRig rig = new DeviceRig();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        DeviceUpgradeOperation.getInstance().close();
        rig.close();
    }

    private DeviceUpgradeOperation.EnterUpgradeCallBack enter(final Runnable onSuccess) {
        return new DeviceUpgradeOperation.EnterUpgradeCallBack() {
            public void onSuccess() {
                events.add("entered");
                if (onSuccess != null && events.indexOf("entered") == events.size() - 1) {
                    onSuccess.run();
                }
            }

            public void onFaile(int code, String errorMsg) {
                events.add("fail " + code);
            }

            public void bluetoothDisconnect() {
            }
        };
    }

    @Test
    public void firmwareFileReachesTheDeviceIntact() throws Exception {
        final byte[] image = new byte[2500];
        new Random(7).nextBytes(image);
        final File file = new File(rig.start().app.getCacheDir(), "fw.bin");
        Files.write(file.toPath(), image);
        assertTrue(rig.connect());
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        DeviceUpgradeOperation.getInstance().openUpgradeMode(enter(new Runnable() {
            public void run() {
                DeviceUpgradeOperation.getInstance().startUpgrade(file.getPath(), new DeviceUpgradeOperation.StartUpgradeCallBack() {
                    public void startConnect() {
                    }

                    public void startSend() {
                    }

                    public void progress(int value) {
                        progress.add(value);
                    }

                    public void finish() {
                        events.add("finished");
                    }

                    public void onFail(int code, String errorMsg) {
                        events.add("fail " + code + " " + errorMsg);
                    }
                });
            }
        }));
        assertTrue(events.toString(), DeviceRig.idleUntil(() -> events.contains("finished"), 30000));
        assertArrayEquals(image, rig.device.firmware);
        assertEquals(3, progress.size());
    }

    @Test
    public void downloadModeNeedsUsbPowerAndTimesOutOnADeviceWithoutIt() throws Exception {
        rig.device.usbPowered = false;
        rig.start();
        assertTrue(rig.connect());
        DeviceUpgradeOperation.getInstance().openUpgradeMode(enter(null));
        assertTrue(DeviceRig.idleUntil(() -> events.contains("fail 2"), 3000));

        rig.device.bluetoothUpgrade = false;
        DeviceUpgradeOperation.getInstance().openUpgradeMode(enter(null));
        DeviceRig.idleUntil(() -> false, 300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.toString(), events.contains("fail 1"));
    }
}
