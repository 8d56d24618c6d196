/*
 * Runs install mode end to end under Robolectric. openFromHub starts and connects the rig, grants
 * storage and phone permissions, opens the hub, clicks its install button and builds the host
 * MainActivity from the intent it started. The host holds three fragments, read through
 * page(index): live check, ONU list and details. Tests change the ONU or the received power and
 * wait for verdict panels, gauges, list counts or drawn text to follow. Menu items lead to the
 * measuring point, threshold settings, PDF report and .xls exports, whose files are read back with
 * jxl, while two shadow classes record web view and print calls for the PDF test.
 */
package com.brarero.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.combine.CombineActivity;
import com.brarero.foh_100.mvp.file.FileManagerActivity;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.device.DeviceScreensTest;
import com.brarero.foh_100_fr.DataUtil;
import com.brarero.foh_100_fr.mvp.point.MeasuringPointActivity;
import com.brarero.foh_100_fr.ui.MainActivity;
import com.brarero.foh_100_fr.ui.pdf.PdfActivity;
import com.brarero.foh_100_fr.ui.setting.ThresholdSettingActivity;
import com.brarero.foh_100_fr.widget.test.ItemTestPowerView;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.testing.DeviceRig;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;
import standin.StandInDevice;

/**
 * Install mode from the hub on the stand-in device: the live check of one ONU, thresholds, the
 * PDF report, both .xls exports and the ONU list.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallModeTest {
    /**
     * setUp configures this rig's device, and openFromHub starts it.
     */
    private final DeviceRig rig = new DeviceRig();
    /**
     * The ONU under test, with id 1. Tests change its fields before opening the host, or through
     * receive while the check runs.
     */
    private StandInDevice.Onu onu;
    /**
     * Null until openFromHub runs, which is why tearDown checks it before destroying.
     */
    private ActivityController<MainActivity> host;
    /**
     * The current host activity. It is reassigned after recreate() because the controller then
     * holds a new instance.
     */
    private MainActivity a;

    @Before
    public void setUp() {
        // OLT TX 3.0 dBm, ONU receiving -18 dBm: ODN loss 21 dB, class B+ allows 13..28
        rig.device.classicType = 2;
        rig.device.txPower = 330;
        onu = new StandInDevice.Onu(1, "ABCD0000A1B2");
        onu.loid = "loid-one";
        onu.snPassword = "pw1";
        onu.pppoe = new String[]{"user1@isp", "", ""};
        // Sets -18 dBm on both the ONU and the tester, a reading inside -28..-12 at the ONU.
        receive(-18.0);
        // upstream as the tester sees it next to the ONU
        onu.oltRx = 2.0;
        rig.device.onus.add(onu);
        // DataUtil is reached through a singleton, so it is cleared before each test to start with
        // no kept ONU data.
        DataUtil.getInstance().clear();
    }

    /** Downstream power at the ONU, which the tester next to it receives too. */
    private void receive(double dbm) {
        // Keeps the ONU's reported 1490 nm power and the tester's reading equal. For example,
        // receive(-30) moves both below the -28 lower limit.
        onu.onuRx = dbm;
        rig.device.rxPower = dbm;
    }

    @After
    public void tearDown() {
        if (host != null) {
            // The host is destroyed before the rig closes. If a test failed before openFromHub,
            // host is null and there is nothing to destroy.
            host.pause().stop().destroy();
        }
        rig.close();
    }

    private void openFromHub() throws Exception {
        rig.start();
        assertTrue(rig.connect());
        // granted at the hub's request
        shadowOf(rig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The hub is built directly as CombineActivity, and only its install button and the intent
        // it starts are used.
        CombineActivity hub = Robolectric.buildActivity(CombineActivity.class).setup().get();
        hub.findViewById(R.id.ll_install).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the hub's intent, so the host receives whatever extras the hub passed.
        host = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = host.get();
    }

    /** The view of the live check, the ONU list or the detail (the host adds them in this order). */
    private View page(int index) {
        // Index 0 is the live check, 1 the ONU list and 2 the details. getView() is null until a
        // fragment's view exists.
        return a.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private String text(int id) {
        // Reads from the live-check page only.
        return ((TextView) page(0).findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page(0).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void awaitResult(boolean pass) {
        // A pass waits for ll_all_result and a fail waits for ll_all_result_fail, each for up to
        // 20000. The other panel is not checked here.
        assertTrue(DeviceRig.idleUntil(() -> shown(pass ? R.id.ll_all_result : R.id.ll_all_result_fail), 20000));
    }

    /** The screen that from has just started, created as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is taken at once, with no waiting, so the screen must already have been
        // started. A null intent fails on getComponent().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Sheet sheet(File file) throws Exception {
        // Only sheet 0 is read, which is where the exports below are checked.
        return Workbook.getWorkbook(file).getSheet(0);
    }

    @Test
    public void passingOnuShowsItsDataAndPass() throws Exception {
        openFromHub();
        // Waits for the pass panel before reading the fields that come with it.
        awaitResult(true);
        assertEquals("PON ID:504F4E30303031", text(R.id.tv_ponid));
        assertEquals("ODN Class B+", text(R.id.tv_odn_class));
        assertEquals("OLT TX Power: 3.0dBm", text(R.id.tv_tx_power));
        assertEquals("SN :414243440000a1b2", text(R.id.tv_sn));
        assertEquals("Password :pw1", text(R.id.tv_password));
        assertEquals("PPPOE :user1@isp", text(R.id.tv_pppoe));
        assertEquals("Online", text(R.id.tv_onu_status));
        // All three icons are shown for a passing reading, and the -40 step below hides the ODN
        // one.
        assertTrue(shown(R.id.iv_olt_icon) && shown(R.id.iv_onu_icon) && shown(R.id.iv_odn_icon));
        // the Details tab's 1490 nm gauge: the live reading against -28..-12
        ItemTestPowerView gauge = page(2).findViewById(R.id.itpv_1);
        // 1 is the gauge's in-range result for -18 measured against -28..-12.
        assertEquals(1, gauge.getResult());
        receive(-30);
        // -30 is below -28, so the result turns to -1 once a new reading arrives.
        assertTrue(DeviceRig.idleUntil(() -> gauge.getResult() == -1, 20000));
        // below -35 dBm there is no reading, so no ODN loss either
        receive(-40);
        assertTrue(DeviceRig.idleUntil(() -> !shown(R.id.iv_odn_icon), 20000));
        // made again by the system, the screen holds the three tabs once
        host.recreate();
        // a must be refreshed here, because page() reads fragments from the new instance.
        a = host.get();
        assertEquals(3, a.getSupportFragmentManager().getFragments().size());
        // The live check keeps running after recreation, so the ONU shows Online again.
        assertTrue(DeviceRig.idleUntil(() -> "Online".equals(text(R.id.tv_onu_status)), 20000));
    }

    @Test
    public void measuringPointShowsTheOnuOnTheTestTabAndTheLiveCheckResumesAfter() throws Exception {
        // A second ONU with other powers, 2.6 and -19.9, so drawn text from the wrong ONU would be
        // caught.
        StandInDevice.Onu other = new StandInDevice.Onu(9, "WXYZ12345678");
        other.oltRx = 2.6;
        other.onuRx = -19.9;
        rig.device.onus.add(other);
        openFromHub();
        awaitResult(true);
        shadowOf(a).clickMenuItem(R.id.measuring_point);
        // The host is paused and stopped, as it is when another screen covers it.
        host.pause().stop();
        // the system starts the screen a moment later
        DeviceRig.idleUntil(() -> false, 300);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The extra's sn belongs to the ONU under test, not to ONU 9.
        assertEquals("ABCD0000a1b2", ((UserInfo) intent.getParcelableExtra("userinfo")).sn);
        ActivityController<MeasuringPointActivity> point = Robolectric.buildActivity(MeasuringPointActivity.class, intent).setup();
        View powers = point.get().findViewById(R.id.measuring_measuring_point_view);
        boolean read = false;
        // Every sample over 20000 is checked, not only the last one.
        for (String text : DeviceRig.sample(() -> DeviceScreensTest.drawn(powers), 20000)) {
            // nothing, or this ONU's OLT-RX and ONU-RX
            assertTrue(text, !text.contains("dBm") || text.contains("|2.00dBm|-18.00dBm|"));
            // Records whether any sample showed a reading; this is asserted after the loop.
            read |= text.contains("dBm");
        }
        assertTrue(read);
        point.pause().stop().destroy();

        // Back on the host, -11 is above the -12 upper limit at the ONU, so the resumed check must
        // fail.
        host.restart().resume();
        receive(-11);
        awaitResult(false);
    }

    @Test
    public void everyUpdateOfASteadyFibreKeepsTheVerdictAndTheOnlineOnus() throws Exception {
        // Three ONUs in all, so the list shows a title row plus one row for each.
        rig.device.onus.add(new StandInDevice.Onu(2, "WXYZ12345678"));
        rig.device.onus.add(new StandInDevice.Onu(3, "EFGH00000003"));
        openFromHub();
        awaitResult(true);
        RecyclerView list = page(1).findViewById(R.id.common_recycler_view);
        // the title and the three ONUs
        assertTrue(DeviceRig.idleUntil(() -> list.getAdapter().getItemCount() == 4, 20000));
        // Each sample over 60000 must read "4 true", meaning four list items and the pass panel
        // shown. No update may drop an ONU or the verdict.
        for (String sample : DeviceRig.sample(() -> list.getAdapter().getItemCount() + " " + shown(R.id.ll_all_result), 60000)) {
            assertEquals("4 true", sample);
        }
        shadowOf(a).clickMenuItem(R.id.export_online);
        // The export goes to the devicetool folder of external storage, and only .xls files are
        // picked up.
        File[] files = new File(Environment.getExternalStorageDirectory(), "devicetool").listFiles((d, n) -> n.endsWith(".xls"));
        // One header row plus one row per online ONU gives 1 + 3 = 4.
        assertEquals(4, sheet(files[0]).getRows());
    }

    @Test
    public void onuTooStrongAtTheOnuFailsButPassesAtTheSplitter() throws Exception {
        // -11 dBm is above -12 (at ONU) but within -26..-10 (at splitter)
        receive(-11);
        openFromHub();
        awaitResult(false);
        ((Spinner) page(0).findViewById(R.id.sp_location)).setSelection(1);
        awaitResult(true);
        // The fail panel must be gone, not just the pass panel shown.
        assertTrue(!shown(R.id.ll_all_result_fail));
    }

    @Test
    public void withOpticalPowerDisplayOffTheOnuIsShownBeforeAnyReading() throws Exception {
        // as the optical power screen stores it: updates then come without "onurxpwr"
        SharedPreferenceUtils.setOpticalPower(false);
        openFromHub();
        // The SN must appear even though no update carries the ONU's received power.
        assertTrue(DeviceRig.idleUntil(() -> text(R.id.tv_sn).equals("SN :414243440000a1b2"), 10000));
        assertEquals("OLT TX Power: 3.0dBm", text(R.id.tv_tx_power));
    }

    @Test
    public void unregisteredOnuTryingAgainIsShownAsUnregistered() throws Exception {
        // The device reports this ONU but as not registered.
        onu.registered = false;
        openFromHub();
        // the first list is the baseline; the ONU's next attempt flags it
        assertTrue(DeviceRig.idleUntil(() -> shown(R.id.tv_onu_status), 15000));
        // The status text is read only once it is shown.
        assertEquals("Unregistered", text(R.id.tv_onu_status));
        assertEquals("SN :414243440000a1b2", text(R.id.tv_sn));
    }

    @Test
    public void rogueOnuFailsDespiteGoodPowers() throws Exception {
        // The good powers from setUp stay, and only the rogue error count changes, so the fail
        // verdict comes from the status.
        onu.rogueErrors = 480;
        openFromHub();
        // The rogue status is given up to 30000, longer than the verdict wait.
        assertTrue(DeviceRig.idleUntil(() -> text(R.id.tv_onu_status).equals("Rogue ONU"), 30000));
        awaitResult(false);
        // The icons stay shown because the power checks still pass.
        assertTrue(shown(R.id.iv_olt_icon) && shown(R.id.iv_onu_icon) && shown(R.id.iv_odn_icon));
    }

    @Test
    public void changedThresholdIsStoredAndAppliedToTheLiveCheck() throws Exception {
        openFromHub();
        awaitResult(true);
        shadowOf(a).clickMenuItem(R.id.threshold_setting);
        // The settings screen is built from the intent the menu item started.
        ThresholdSettingActivity settings = next(a, ThresholdSettingActivity.class);
        // OLT power at the ONU: lower -28.0 becomes -16.0, above the -18 dBm received
        settings.findViewById(R.id.btn_olt_onu_lower).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.number_picker1)).setValue(6);
        // The pickers set to 1 and 6 read back as -16.0 dBm once the positive button applies them
        // and the looper idles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-16.0 dBm", ((TextView) settings.findViewById(R.id.tv_olt_onu_lower)).getText().toString());
        // The stored JSON keeps all four ranges in the same order. Only the lower bound of OLT,ONU
        // has moved, giving -16.0..-12.0, while OLT,SPL stays at -26.0..-10.0.
        assertEquals("[{\"type\":\"ONU,ONU\",\"lower\":-0.5,\"upper\":5.0},{\"type\":\"ONU,SPL\",\"lower\":-2.5,\"upper\":3.0},"
                        + "{\"type\":\"OLT,ONU\",\"lower\":-16.0,\"upper\":-12.0},{\"type\":\"OLT,SPL\",\"lower\":-26.0,\"upper\":-10.0}]",
                SharedPreferenceUtils.getString("ThresholdSetting"));

        // After a pause and resume the host applies the new range. -18 dBm is below -16, so the
        // fail panel is expected without polling.
        host.pause().resume();
        assertTrue(shown(R.id.ll_all_result_fail) && !shown(R.id.ll_all_result));
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();
        /**
         * A single adapter whose methods do nothing, returned on every request, so the test can
         * check that the print manager received that same object.
         */
        final PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            public void onLayout(PrintAttributes o, PrintAttributes n, android.os.CancellationSignal c,
                                 LayoutResultCallback r, android.os.Bundle b) {
            }

            public void onWrite(android.print.PageRange[] p, android.os.ParcelFileDescriptor d,
                                android.os.CancellationSignal c, WriteResultCallback r) {
            }
        };

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            return adapter;
        }
    }

    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String job;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            job = printJobName;
            adapter = documentAdapter;
            attributes = printAttributes;
            return null;
        }
    }

    @Test
    @Config(shadows = {RecordingWebView.class, RecordingPrintManager.class})
    public void pdfReportFillsThePageAndGoesToThePrintService() throws Exception {
        openFromHub();
        awaitResult(true);
        shadowOf(a).clickMenuItem(R.id.pdf_report);
        // Waits up to 2000 for the PDF screen to be started, and the report files are checked
        // after that.
        assertTrue(DeviceRig.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 2000));
        // The report files sit in a pdf folder under the app's external files dir, and each must
        // be non-empty.
        File dir = new File(a.getExternalFilesDir(""), "pdf");
        for (String name : new String[]{"pdf.html", "image1.jpg", "image2.jpg", "image3.jpg"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }

        PdfActivity pdf = next(a, PdfActivity.class);
        WebView webView = pdf.findViewById(R.id.webview);
        RecordingWebView shadow = Shadow.extract(webView);
        // The page is loaded from that folder, not from the assets.
        assertEquals("file://" + dir + "/pdf.html", shadow.getLastLoadedUrl());
        // the page reports 100 % twice; the second fills it
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        // The recorded URLs are joined by newlines, so consecutive calls such as the three addimg
        // calls can be matched in order.
        String calls = String.join("\n", shadow.urls);
        assertTrue(calls, calls.contains("javascript:judge('true', 'PASS')"));
        assertTrue(calls, calls.contains("javascript:addimg1()\njavascript:addimg2()\njavascript:addimg3()"));
        // The top-table arguments are JSON arrays passed as escaped strings inside the call.
        assertTrue(calls, calls.contains("javascript:addTopTable1(\"OLT\",\"[\\\"PON ID\\\",\\\"ODN CLASS\\\",\\\"OLT TX Power\\\"]\","
                + "\"[\\\"504F4E30303031\\\",\\\" B+\\\",\\\" 3.0dBm\\\"]\")"));
        assertTrue(calls, calls.contains("javascript:addTable1(\"SETTINGS\",\"[\\\"Location\\\""));

        InputStream in = pdf.getAssets().open("pdf.html");
        // The \A delimiter makes Scanner return the whole asset as a single token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Every javascript:name( in the recorded calls must have a matching function in the asset
        // page.
        Matcher call = Pattern.compile("javascript:(\\w+)\\(").matcher(calls);
        int count = 0;
        while (call.find()) {
            assertTrue(call.group(1), page.contains("function " + call.group(1) + "("));
            count++;
        }
        // Twelve calls in all across the recorded URLs.
        assertEquals(12, count);

        // The button sends the page's adapter to the print service with an A4 page size.
        pdf.findViewById(R.id.button).performClick();
        assertEquals("FOH-100 Document", RecordingPrintManager.job);
        assertSame(shadow.adapter, RecordingPrintManager.adapter);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
    }

    @Test
    public void onlineOnusAreExportedToTheAppFolder() throws Exception {
        openFromHub();
        // "SN :" is 4 characters, so a length above 4 means a value has followed the label.
        assertTrue(DeviceRig.idleUntil(() -> text(R.id.tv_sn).length() > 4, 10000));
        shadowOf(a).clickMenuItem(R.id.export_online);
        File[] files = new File(Environment.getExternalStorageDirectory(), "devicetool").listFiles((d, n) -> n.endsWith(".xls"));
        assertEquals(1, files.length);
        Sheet sheet = sheet(files[0]);
        // One header row plus the one ONU.
        assertEquals(2, sheet.getRows());
        // number, LOID, SN, password, MAC (none in GPON), 1490 nm, 1310 nm, PPPoE
        String[] row = {"1", "loid-one", "ABCD0000a1b2", "pw1", "", "-18.00", "2.00", "user1@isp"};
        for (int i = 0; i < row.length; i++) {
            // Each of the eight columns of row 1 is compared in order.
            assertEquals(row[i], sheet.getCell(i, 1).getContents());
        }
    }

    @Test
    public void templateExportListsOfflineThenOnlineOnus() throws Exception {
        StandInDevice.Onu second = new StandInDevice.Onu(2, "WXYZ12345678");
        second.loid = "loid-two";
        rig.device.onus.add(second);
        openFromHub();
        // The list shows a title and two ONUs while both are online.
        assertTrue(DeviceRig.idleUntil(() -> ((RecyclerView) page(1).findViewById(R.id.common_recycler_view)).getAdapter().getItemCount() == 3, 15000));
        // Removing ONU 2 while the list runs makes it offline, and it is then listed under its own
        // title.
        rig.device.onus.remove(second);
        // title + offline ONU, title + online ONU
        assertTrue(DeviceRig.idleUntil(() -> ((RecyclerView) page(1).findViewById(R.id.common_recycler_view)).getAdapter().getItemCount() == 4, 15000));

        shadowOf(a).clickMenuItem(R.id.export_table);
        // The template export asks for a target file through FileManagerActivity, started for a
        // result.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), request.getComponent().getClassName());
        File file = new File(Environment.getExternalStorageDirectory(), "site 7.xls");
        // The result's path extra names the file, and its name without .xls, "site 7", becomes the
        // first column.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.model_value)).setText("HG8245");
        ((EditText) dialog.findViewById(R.id.olt_value)).setText("MA5800");
        ((EditText) dialog.findViewById(R.id.pon_value)).setText("0/1/3");
        // The dialog's three fields fill their columns, and idle() lets the write finish before
        // the file is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Sheet sheet = sheet(file);
        // The offline ONU is in row 2, ahead of the online one in row 3.
        assertEquals(4, sheet.getRows());
        assertEquals("WXYZ12345678", sheet.getCell(2, 2).getContents());
        assertEquals("ABCD0000a1b2", sheet.getCell(2, 3).getContents());
        String[] row = {"site 7", "HG8245", "ABCD0000a1b2", "", "pw1", "", "MA5800", "0/1/3", "user1@isp"};
        for (int i = 0; i < row.length; i++) {
            assertEquals(row[i], sheet.getCell(i, 3).getContents());
        }
        // Column 13 holds the LOID.
        assertEquals("loid-one", sheet.getCell(13, 3).getContents());
    }

    @Test
    public void onuListRowOpensItsDetailWhereANumberIsKept() throws Exception {
        openFromHub();
        a.findViewById(R.id.tab_onu_list).performClick();
        RecyclerView list = page(1).findViewById(R.id.common_recycler_view);
        // a title row and the ONU's row
        assertTrue(DeviceRig.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 10000));
        // The empty view is hidden once a row exists.
        assertEquals(View.GONE, page(1).findViewById(R.id.ll_empty).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_root).performClick();

        ActivityController<LoidItemActivity> detail = Robolectric.buildActivity(LoidItemActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        LoidItemActivity d = detail.get();
        assertEquals("loid-one", ((TextView) d.findViewById(R.id.common_show_loid_tv)).getText().toString());
        assertEquals("ABCD0000a1b2", ((TextView) d.findViewById(R.id.common_show_sn_tv)).getText().toString());
        ((EditText) d.findViewById(R.id.common_number_value)).setText(" 12 ");
        UserInfo shown = d.getIntent().getParcelableExtra("userinfo");
        // The number is read back only after the detail screen has been destroyed.
        detail.pause().stop().destroy();
        // DataUtil keeps the entry under the hashCode of the UserInfo the screen was given.
        UserInfo kept = DataUtil.getInstance().getUserInfo(shown.hashCode());
        assertNotNull(kept);
        assertEquals("12", kept.number);
    }
}
