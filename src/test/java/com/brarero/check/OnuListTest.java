package com.brarero.check;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.bluetooth.ConnectBluetoothActivity;
import com.brarero.foh_100.mvp.check.CheckActivity;
import com.brarero.foh_100.mvp.file.FileManagerActivity;
import com.brarero.foh_100.mvp.otdr.OTDRActivity;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.mvp.ponmode.SetPonModeActivity;
import com.brarero.foh_100.mvp.setting.OpticalPowerSettingActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.common.CommonPatternFragment;
import com.brarero.foh_100.ui.upgrade.UpgradeActivity;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.testing.DeviceRig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import standin.StandInDevice;

/**
 * N1-N3: the live ONU list on its tab, an ONU's details with its QR code and port number, and the
 * two ONU-list exports.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuListTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own rig, and setUp
     * seeds its device before start().
     */
    private final DeviceRig rig = new DeviceRig();
    /**
     * Rows, the QR text and the exports are all expected to show this SN as "ABCD0000a1b2", with
     * its last four characters in lower case; the second SN is expected exactly as given.
     */
    private final StandInDevice.Onu first = new StandInDevice.Onu(1, "ABCD0000A1B2");
    private final StandInDevice.Onu second = new StandInDevice.Onu(2, "WXYZ12345678");
    private ActivityController<MainActivity> hostScreen;
    private MainActivity host;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        first.loid = "loid-one";
        first.pppoe = new String[]{"user1@isp", "", ""};
        first.onuRx = -18.4;
        first.oltRx = -21.7;
        StandInDevice.Onu unconfigured = new StandInDevice.Onu(7, "QRST00000007");
        // An unregistered ONU is listed under "Unconfigured ONUs" with both power texts empty, so
        // its row reads "QRST00000007" followed by two spaces.
        unconfigured.registered = false;
        rig.device.onus.add(first);
        rig.device.onus.add(second);
        rig.device.onus.add(unconfigured);
        rig.start();
        assertTrue(rig.connect());
        hostScreen = Screens.show(MainActivity.class, null);
        host = hostScreen.get();
        // Idling after the tab click lets the tab switch run, so Screens.screen can find the
        // CommonPatternFragment instead of failing with "not hosted".
        host.findViewById(R.id.tab_common).performClick();
        shadowOf(getMainLooper()).idle();
        // The list is looked up once and reused by every helper, so it still points at the old
        // view after hostScreen.recreate().
        list = Screens.screen(host, CommonPatternFragment.class).findViewById(R.id.common_recycler_view);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        rig.close();
    }

    /** Each row as shown: a group title, or an ONU's SN and its 1490 nm and 1310 nm powers. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position instead of reading laid-out
            // children, so every row is read even when the RecyclerView has not been measured or
            // scrolled.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Group headers are the only rows with an R.id.title view; ONU rows join three texts
            // with single spaces, so an empty power leaves a trailing space, e.g. "WXYZ12345678
            // -18.00dBm " for an offline ONU with only its 1490 nm value.
            TextView title = holder.itemView.findViewById(R.id.title);
            rows.add(title != null ? title.getText().toString()
                    : ((TextView) holder.itemView.findViewById(R.id.common_show_sn_tv)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.common_show_1490_r_optical_power_tv)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.common_show_1310_s_optical_power_tv)).getText());
        }
        return rows;
    }

    private void awaitRows(String... shown) {
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, shown);
        // The whole list must match, in order, so a wrong group count, a wrong group order or an
        // extra row all keep the wait going until DeviceRig.idleUntil gives up after 60000.
        assertTrue(rows().toString(), DeviceRig.idleUntil(() -> rows().equals(expected), 60000));
    }

    @Test
    public void listShowsOfflineJustOnlineUnconfiguredAndOnlineOnus() {
        // Groups with no members do not appear, which is why no "Offline" or "Just online" header
        // shows at first; unconfigured ONUs come before online ones.
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2 -18.40dBm -21.70dBm",
                "WXYZ12345678 -18.00dBm -20.00dBm");
        // Taking the second ONU off the device moves it into an "Offline ONUs" group listed first,
        // keeping its 1490 nm value but not its 1310 nm one.
        rig.device.onus.remove(second);
        awaitRows("Offline ONUs:1", "WXYZ12345678 -18.00dBm ", "Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:1",
                "ABCD0000a1b2 -18.40dBm -21.70dBm");
        // When it comes back, it shows both under "Just online" and in "Online ONUs:2", and the
        // offline group is gone.
        rig.device.onus.add(second);
        awaitRows("Just online:1", "WXYZ12345678 -18.00dBm -20.00dBm", "Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2",
                "ABCD0000a1b2 -18.40dBm -21.70dBm", "WXYZ12345678 -18.00dBm -20.00dBm");
        // made again by the system, the screen holds the three tabs once
        hostScreen.recreate();
        // Three fragments after recreate means restoring the screen does not add the tabs a second
        // time.
        assertEquals(3, hostScreen.get().getSupportFragmentManager().getFragments().size());
        // check mode closed: the updates that go on reach no screen
        hostScreen.pause().stop().destroy();
        // The condition is never true, so this only lets 6000 of device updates run with the host
        // destroyed; the test fails only if something throws meanwhile.
        DeviceRig.idleUntil(() -> false, 6000);
    }

    @Test
    public void menuOpensTheDeviceScreensSystemInfoWithTheListsCardInfo() {
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2 -18.40dBm -21.70dBm",
                "WXYZ12345678 -18.00dBm -20.00dBm");
        // The system-info item starts a screen carrying the card info as a serializable extra
        // keyed by CardInfo's class name; "PON0001" is what the rig's device reports when the test
        // sets no ponId.
        shadowOf(host).clickMenuItem(R.id.system_info);
        CardInfo card = (CardInfo) shadowOf(host).getNextStartedActivity().getSerializableExtra(CardInfo.class.getName());
        assertEquals("PON0001", card.getPonId());
        // items and screens are paired by index; getNextStartedActivity removes the intent it
        // returns, so each pass checks only the screen that its own click started.
        int[] items = {R.id.connect_blue, R.id.pon_mode, R.id.optical_power, R.id.version_check, R.id.otdr_legacy,
                R.id.upgrade};
        Class<?>[] screens = {ConnectBluetoothActivity.class, SetPonModeActivity.class,
                OpticalPowerSettingActivity.class, CheckActivity.class, OTDRActivity.class, UpgradeActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(host).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void opticalPowerDisplayOffKeepsTheOnusWithoutTheirPowers() {
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2 -18.40dBm -21.70dBm",
                "WXYZ12345678 -18.00dBm -20.00dBm");
        // Clicking the item only records the intent; the host is then paused and stopped as
        // Android would do before the settings screen appears.
        shadowOf(host).clickMenuItem(R.id.optical_power);
        hostScreen.pause().stop();
        // The settings screen is built from that recorded intent, so it sees the same extras the
        // host sent.
        ActivityController<OpticalPowerSettingActivity> setting = Robolectric.buildActivity(OpticalPowerSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // One click on the switch turns the power display off; closing the screen and resuming the
        // host are what carry the change back.
        setting.get().findViewById(R.id.setting_optical_power_switch).performClick();
        setting.pause().stop().destroy();
        hostScreen.restart().resume();
        // The ONUs and group counts stay the same, but both power texts are empty, so each ONU row
        // is its SN followed by two spaces.
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2  ", "WXYZ12345678  ");
    }

    @Test
    public void everyUpdateOfASteadyFibreListsAllOnlineOnus() {
        // the card's PON ID as eight characters of text
        rig.device.ponIdHex = false;
        rig.device.ponId = "PON00012";
        rig.device.onus.add(new StandInDevice.Onu(3, "EFGH00000003"));
        // First wait until the third ONU is counted, so the sampling below starts from a steady
        // list of three.
        assertTrue(DeviceRig.idleUntil(() -> rows().contains("Online ONUs:3"), 20000));
        // Every sample taken over 60000 must still say three online, so a single update that drops
        // or loses an ONU fails the test.
        for (List<String> sample : DeviceRig.sample(this::rows, 60000)) {
            assertTrue(sample.toString(), sample.contains("Online ONUs:3"));
        }
    }

    @Test
    public void onuDetailsShowItsQrCodeAndItsPortNumberGoesIntoTheExport() throws Exception {
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2 -18.40dBm -21.70dBm",
                "WXYZ12345678 -18.00dBm -20.00dBm");
        // Position 3 is the first ONU's row: 0 is "Unconfigured ONUs:1", 1 its ONU, 2 "Online
        // ONUs:2", 3 "ABCD0000a1b2".
        Screens.clickRow(list, 3);
        hostScreen.pause().stop();
        ActivityController<LoidItemActivity> details = Robolectric.buildActivity(LoidItemActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The QR code is read as a bitmap from the details screen's image view, and its pixels are
        // handed to ZXing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) details.get().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, with no surrounding picture
        // to search.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The QR text is a JSON object whose keys are "SN", "LOID" and the pppoe_account_1 string
        // resource, holding the first account.
        JSONObject json = new JSONObject(text);
        assertEquals("ABCD0000a1b2", json.getString("SN"));
        assertEquals("loid-one", json.getString("LOID"));
        assertEquals("user1@isp", json.getString(host.getString(R.string.pppoe_account_1)));
        ((EditText) details.get().findViewById(R.id.common_number_value)).setText("5");
        details.pause().stop().destroy();
        hostScreen.restart().resume();
        awaitRows("Unconfigured ONUs:1", "QRST00000007  ", "Online ONUs:2", "ABCD0000a1b2 -18.40dBm -21.70dBm",
                "WXYZ12345678 -18.00dBm -20.00dBm");

        shadowOf(host).clickMenuItem(R.id.export_table);
        // The export item starts the file manager for a result, so the intent is taken from the
        // for-result queue.
        FileManagerActivity files = Screens.started(host, FileManagerActivity.class, true);
        files.findViewById(R.id.file_new_folder_floating).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.file_name_value)).setText("onus");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The file manager's result is handed back to the host by hand; the host then opens the
        // dialog asking for model and other names.
        shadowOf(host).receiveResult(new android.content.Intent(host, FileManagerActivity.class),
                shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) names.findViewById(R.id.model_value)).setText("FPON-100");
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The path of the written file comes from the file manager's result intent under "path".
        Sheet sheet = Workbook.getWorkbook(new File(shadowOf(files).getResultIntent().getStringExtra("path"))).getSheet(0);
        // Four rows: the first ONU is on row 2, so two rows come before the ONU rows; columns 2,
        // 5, 11, 12 and 13 hold SN, port, both powers and LOID.
        assertEquals(4, sheet.getRows());
        assertEquals("ABCD0000a1b2", sheet.getCell(2, 2).getContents());
        assertEquals("OUT/5", sheet.getCell(5, 2).getContents());
        assertEquals("-18.40", sheet.getCell(11, 2).getContents());
        assertEquals("-21.70", sheet.getCell(12, 2).getContents());
        assertEquals("loid-one", sheet.getCell(13, 2).getContents());

        // The online export writes straight away without a file screen, and the check expects
        // exactly one .xls in the app's file root.
        shadowOf(host).clickMenuItem(R.id.export_online);
        File[] saved = new File(FileManagerUtils.getOurFileRootPath()).listFiles((dir, file) -> file.endsWith(".xls"));
        assertEquals(1, saved.length);
        sheet = Workbook.getWorkbook(saved[0]).getSheet(0);
        // Row 0 is a header and the first ONU is on row 1, so three rows are that header and the
        // two online ONUs; column 5 holds the 1490 nm power here.
        assertEquals(3, sheet.getRows());
        assertEquals("ABCD0000a1b2", sheet.getCell(2, 1).getContents());
        assertEquals("-18.40", sheet.getCell(5, 1).getContents());
    }
}
