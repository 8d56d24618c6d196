package com.brarero.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.upgrade.DownloadActivity;
import com.brarero.foh_100.ui.upgrade.UpgradeActivity;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import standin.FirmwareServer;

/**
 * Online upgrade as a user runs it: from the local upgrade screen to the list of this model's
 * images on the firmware server stand-in, download, MD5 check, upgrade on the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpgradeTest {
    @Rule
    public final TemporaryFolder serverFolder = new TemporaryFolder();
    private final DeviceRig rig = new DeviceRig();
    private FirmwareServer server;

    @After
    public void tearDown() throws Exception {
        DeviceUpgradeOperation.getInstance().close();
        rig.close();
        server.close();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String item(String name, String type, String md5) {
        return "<item><name>" + name + "</name><type>" + type + "</type><desc>" + type + " firmware</desc><url>images/"
                + name + "</url><log>fixes\\nfaster OTDR</log><md5>" + md5 + "</md5></item>";
    }

    /** Serves the index of the given items and each image under images/; the screen opened on it. */
    private DownloadActivity serveAndOpen(String items, String name, byte[] image) throws Exception {
        Files.write(serverFolder.newFile("FOH-100Pro_firmware.xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?><firmware>" + items + "</firmware>").getBytes("UTF-8"));
        Files.write(new File(serverFolder.newFolder("images"), name).toPath(), image);
        server = new FirmwareServer(serverFolder.getRoot(), 0);
        SharedPreferenceUtils.setString("firmwareUrl", server.url());

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.bt_download).performClick();
        Intent started = shadowOf(upgrade).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        ListView list = download.findViewById(R.id.lv_list);
        assertTrue(DeviceRig.idleUntil(() -> list.getChildCount() > 0, 10000));
        return download;
    }

    private static Button rowButton(DownloadActivity download) {
        return ((ListView) download.findViewById(R.id.lv_list)).getChildAt(0).findViewById(R.id.btn_download);
    }

    /** Taps the row's button to download and waits until the progress dialog is gone. */
    private static ProgressDialog downloadFirst(DownloadActivity download) {
        rowButton(download).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(DeviceRig.idleUntil(() -> !progress.isShowing(), 10000));
        DeviceRig.idleUntil(() -> false, 100);
        return progress;
    }

    @Test
    public void thisModelsImageIsListedDownloadedCheckedAndUpgraded() throws Exception {
        byte[] image = new byte[3000];
        new Random(3).nextBytes(image);
        rig.start();
        assertTrue(rig.connect());
        DownloadActivity download = serveAndOpen(item("FOH-100_v2.bin", "FOH-100", md5(new byte[1]))
                + item("FOH-100Pro_v3.bin", "FOH-100Pro", md5(image)), "FOH-100Pro_v3.bin", image);

        ListView list = download.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("FOH-100Pro_v3.bin", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("fixes\nfaster OTDR", ((TextView) list.getChildAt(0).findViewById(R.id.tv_log)).getText().toString());
        assertEquals("下载", rowButton(download).getText().toString());

        assertEquals(100, downloadFirst(download).getProgress());
        assertEquals("升级", rowButton(download).getText().toString());

        rowButton(download).performClick();
        assertTrue(DeviceRig.idleUntil(() -> "升级完成".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertArrayEquals(image, rig.device.firmware);
    }

    @Test
    public void imageWhoseMd5DoesNotMatchIsNotOfferedForUpgrade() throws Exception {
        byte[] image = new byte[2000];
        new Random(5).nextBytes(image);
        byte[] damaged = image.clone();
        damaged[1000] ^= 1;
        DownloadActivity download = serveAndOpen(item("FOH-100Pro_v3.bin", "FOH-100Pro", md5(image)),
                "FOH-100Pro_v3.bin", damaged);

        downloadFirst(download);
        assertArrayEquals(damaged, Files.readAllBytes(new File(download.getCacheDir(), "FOH-100Pro_v3.bin").toPath()));
        assertEquals("下载", rowButton(download).getText().toString());
    }
}
