/*
 * Each test writes a firmware file, starts and connects the rig, then drives the upgrade screen
 * under Robolectric and reads the outcome from views, toasts, dialogs and the rig's device fields.
 * The success path opens UpgradeActivity from MainActivity's menu. The refusal path builds
 * UpgradeActivity directly. The upgrade operation comes from a getInstance singleton that outlives
 * each test object, so tearDown closes it as well as the rig.
 */
package com.brarero.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.king.fileselector.FileSelectorActivity;
import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.upgrade.UpgradeActivity;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * Local firmware upgrade as a user runs it: check-mode menu, file picked under
 * devicetool/firmware, upgrade mode, YModem transfer to the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUpgradeTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own rig, and
     * device flags set by one test do not carry into the next.
     */
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so an operation left open by a timed-out
        // transfer does not reach the next test.
        DeviceUpgradeOperation.getInstance().close();
        rig.close();
    }

    /** A firmware file of size bytes in the folder the picker opens. */
    static byte[] firmwareFile(String name, int size) throws Exception {
        byte[] image = new byte[size];
        // Seeding with the size makes the content repeatable: 2500 always gives the same 2500
        // bytes, so a failing comparison can be rerun.
        new Random(size).nextBytes(image);
        File folder = new File(Environment.getExternalStorageDirectory(), "devicetool/firmware");
        // The result of mkdirs is ignored because it is false when the folder already exists; a
        // missing folder would surface as an IOException from the write.
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), image);
        // Returned so the caller can compare it byte for byte with what the device received.
        return image;
    }

    /** Taps "select", then the first file the picker lists, and hands the pick back. */
    private static void pickFirstFile(UpgradeActivity upgrade) {
        upgrade.findViewById(R.id.bt_select).performClick();
        // Consumes the request the click queued. Its intent carries the picker's extras and is
        // handed back unchanged to receiveResult so Robolectric can match the result to this
        // request.
        ShadowActivity.IntentForResult request = shadowOf(upgrade).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(FileSelectorActivity.class, request.intent).setup().get();
        // Child 0 of the content frame is the picker's vertical layout: child 0 is the path text
        // and child 1 the list. Position 0 is the first file, because the picker starts at its
        // root, where no ".." row is added, and the folder holds only the file just written.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) content.getChildAt(1)).performItemClick(null, 0, 0);
        // The picker has already set RESULT_OK and the path list and finished. Passing that code
        // and intent delivers them to UpgradeActivity's onActivityResult.
        shadowOf(upgrade).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedFileReachesTheDeviceWhole() throws Exception {
        byte[] image = firmwareFile("fw_3.4.7.bin", 2500);
        rig.start();
        assertTrue(rig.connect());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.upgrade);
        // The intent the menu started is reused to build the activity, so any extras MainActivity
        // put in it reach UpgradeActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        // no file chosen yet: the device stays out of upgrade mode
        upgrade.findViewById(R.id.bt_upgrade).performClick();
        assertTrue(DeviceRig.idleUntil(() -> "请先选择固件文件".equals(ShadowToast.getTextOfLatestToast()), 2000));

        pickFirstFile(upgrade);
        assertTrue(((TextView) upgrade.findViewById(R.id.tv_path)).getText().toString().endsWith("fw_3.4.7.bin"));
        upgrade.findViewById(R.id.bt_upgrade).performClick();
        TextView log = upgrade.findViewById(R.id.tv_log);
        String completed = upgrade.getString(R.string.tip_send_completed);
        // The log text is the failure message, so a timeout shows how far the transfer got. This
        // wait is the longest in the class because it covers the whole file transfer.
        assertTrue(log.getText().toString(), DeviceRig.idleUntil(() -> completed.contentEquals(log.getText()), 30000));
        // Any missing, extra or reordered byte fails here, not just a wrong length.
        assertArrayEquals(image, rig.device.firmware);
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.pb_progress)).getProgress());
        assertEquals("100%", ((TextView) upgrade.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void nothingIsSentToADeviceThatRefusesUpgradeMode() throws Exception {
        firmwareFile("fw.bin", 1000);
        // With USB power off, the first upgrade press must end in the tip dialog instead of a
        // transfer.
        rig.device.usbPowered = false;
        rig.start();
        assertTrue(rig.connect());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();

        pickFirstFile(upgrade);
        upgrade.findViewById(R.id.bt_upgrade).performClick();
        // Waits until the newest dialog is one that has a tv_msg view, not merely any dialog,
        // before reading its text.
        assertTrue(DeviceRig.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null, 3000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("请插入USB供电后，才能进行固件升级", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());

        // a device without Bluetooth upgrade does not answer: the app gives up after its retries
        rig.device.bluetoothUpgrade = false;
        upgrade.findViewById(R.id.bt_upgrade).performClick();
        assertTrue(DeviceRig.idleUntil(() -> "进入固件模式失败，请确认设备是否支持蓝牙升级".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // An empty log and no received firmware show that neither refused attempt began a
        // transfer.
        assertEquals("", ((TextView) upgrade.findViewById(R.id.tv_log)).getText().toString());
        assertNull(rig.device.firmware);
    }
}
