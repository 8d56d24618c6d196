/*
 * Drives the device screens of both app modes under Robolectric, reaching each one the way a user
 * does. After the rig starts and connects, a host MainActivity is launched. A menu item, tab or
 * button is clicked, and the activity the host started is rebuilt from the host's own intent.
 * Every controller goes into opened in launch order, and tearDown destroys them newest first
 * before it closes the rig. Assertions poll the main looper through DeviceRig.idleUntil, then
 * compare view text, drawn canvas text, dialogs, toasts and stored preferences with the fields of
 * rig.device.
 */
package com.brarero.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.mvp.point.MeasuringPointActivity;
import com.brarero.foh_100.widget.MeasuringPointView;
import com.brarero.foh_100_fr.mvp.always.AlwaysActivity;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.StringUtil;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInDevice;

/**
 * The device screens of both modes, opened from the mode hosts as a user does, against the
 * stand-in device: system info, PON mode switch, optical-power display, version check, measuring
 * point and rogue-ONU detection.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Tests set its device fields, such as temperature, ponIdHex or refusePonMode, before the host
     * is launched.
     */
    private final DeviceRig rig = new DeviceRig();
    /**
     * Holds controllers in launch order, host first. tearDown walks the list backwards, and the
     * optical-power test removes and cycles entries by index, so the order matters.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every test starts with ONUs 1 and 2 on the device, and some tests add or remove one
        // before opening a host.
        rig.device.onus.add(new StandInDevice.Onu(1, "GOOD00000001"));
        rig.device.onus.add(new StandInDevice.Onu(2, "GOOD00000002"));
    }

    @After
    public void tearDown() throws Exception {
        // screens first, then the hosts, as the user leaves them
        for (int i = opened.size() - 1; i >= 0; i--) {
            // For [host, settings screen] the loop destroys index 1 and then index 0, and the rig
            // is closed only after that.
            opened.get(i).pause().stop().destroy();
        }
        rig.close();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned. Recording the controller here is what gets the activity destroyed in
        // tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Activity checkHost() throws Exception {
        // The rig is started, then connected, and only then is the host created. A failed
        // connect() ends the test here.
        rig.start();
        assertTrue(rig.connect());
        return launch(com.brarero.foh_100.ui.MainActivity.class, null);
    }

    private Activity installHost() throws Exception {
        rig.start();
        assertTrue(rig.connect());
        // Same steps as checkHost, but for the host of the foh_100_fr package.
        return launch(com.brarero.foh_100_fr.ui.MainActivity.class, null);
    }

    /** The screen the host has just started, created from the host's intent. */
    private <T extends Activity> T opened(Activity host, Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, so the wait can poll for up to 5000
        // while the host may still be starting the screen. getNextStartedActivity then takes the
        // intent off the queue.
        assertTrue(DeviceRig.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails as soon as the host has opened a different screen, before the wrong activity is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the host's intent keeps its extras, so the screen sees what the host
        // passed.
        return launch(type, intent);
    }

    private <T extends Activity> T fromMenu(Activity host, int item, Class<T> type) {
        // The shadow delivers the item to the host as a menu selection without any menu being
        // drawn.
        shadowOf(host).clickMenuItem(item);
        return opened(host, type);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) {
        // Each wait gets 15000 of looper time, and the assertion fails if the condition is still
        // false after that.
        assertTrue(DeviceRig.idleUntil(condition, 15000));
    }

    private static boolean shows(View view, String part) {
        // Depth-first search of the view tree. A TextView whose text contains part ends the search
        // at once, so a warning message that includes 85.5 matches the part "85.5". Otherwise each
        // child of a ViewGroup is searched in index order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void systemInfoShowsTheCardAndWarnsOfAnOverheatedBoard() throws Exception {
        // Set before the host exists, so the card reading the screen gets already carries the high
        // temperature.
        rig.device.temperature = 85.5;
        Activity host = checkHost();
        Activity screen = fromMenu(host, R.id.system_info, com.brarero.foh_100.mvp.system.SystemActivity.class);
        // Only the version field is waited for. The other fields are read straight after, on the
        // expectation that the screen fills them from the same reading.
        await(() -> text(screen, R.id.system_show_version_tv).equals(rig.device.version));
        assertEquals("192.168.1.100", text(screen, R.id.system_show_card_ip_tv));
        assertEquals("GPON", text(screen, R.id.system_show_card_pon_type_tv));
        assertEquals("F2.1.0", text(screen, R.id.system_show_fpga_version_tv));
        assertEquals("150", text(screen, R.id.system_show_voa_version_tv));
        // getLatestDialog returns the most recent dialog created, which here is the temperature
        // warning.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(shows(warning.getWindow().getDecorView(), "85.5"));
    }

    @Test
    public void ponIdDisplayChosenOnTheSystemScreenIsSentToTheDevice() throws Exception {
        // The device starts in string display, so the screen's switch to hex shows up in the
        // device flag.
        rig.device.ponIdHex = false;
        Activity host = installHost();
        Activity screen = fromMenu(host, R.id.system_info, com.brarero.foh_100_fr.mvp.system.SystemActivity.class);
        // nothing stored: the screen selects Hex and tells the device
        await(() -> rig.device.ponIdHex);
        // The expected text is built with the app's own StringUtil from the string the display
        // later shows in String mode.
        String hex = StringUtil.bytesToHexString("PON0001".getBytes());
        await(() -> text(screen, R.id.system_show_pon_id_version_tv).equals(hex));
        // Choosing String must both clear the device flag and store "String" under the PonId key.
        screen.findViewById(R.id.item_string).performClick();
        await(() -> !rig.device.ponIdHex);
        assertEquals("String", SharedPreferenceUtils.getString("PonId"));
        // trim() allows padding around the string form of the ID.
        await(() -> text(screen, R.id.system_show_pon_id_version_tv).trim().equals("PON0001"));
        // The SN display choice is only checked in preferences; no device flag is read for it.
        screen.findViewById(R.id.item_sn_string).performClick();
        assertEquals("String", SharedPreferenceUtils.getString("ONUID"));
    }

    @Test
    public void ponModeSwitchThatTheDeviceTakes() throws Exception {
        Activity host = installHost();
        Activity screen = fromMenu(host, R.id.pon_mode, com.brarero.foh_100_fr.mvp.ponmode.SetPonModeActivity.class);
        // The current mode is read before the set button is used, so the switch starts from GPON.
        await(() -> text(screen, R.id.pon_mode_show).endsWith("GPON"));
        screen.findViewById(R.id.pon_mode_set).performClick();
        // The cast holds only if the last dialog is a ProgressDialog. Its message is read again on
        // each poll until it becomes the success tip.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> screen.getString(R.string.tip_success_restart).equals(shadowOf(progress).getMessage().toString()));
        // The device now holds mode 1, which the display reports as EPON after the re-read below.
        assertEquals(1, rig.device.ponMode);
        // 8 s later the screen reads the card again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        await(() -> text(screen, R.id.pon_mode_show).endsWith("EPON"));
        // the screen sends the request 100 times
        await(() -> rig.device.ponModeRequests == 100);
    }

    @Test
    public void ponModeSwitchThatTheDeviceRefuses() throws Exception {
        // The device refuses every mode request, so its mode must still be 0 after all of them.
        rig.device.refusePonMode = true;
        Activity host = checkHost();
        Activity screen = fromMenu(host, R.id.pon_mode, com.brarero.foh_100.mvp.ponmode.SetPonModeActivity.class);
        await(() -> text(screen, R.id.pon_mode_show).endsWith("GPON"));
        screen.findViewById(R.id.pon_mode_set).performClick();
        // On this path the failure is reported by a toast, while the success path above used the
        // progress dialog.
        await(() -> screen.getString(R.string.tip_pon_failed).equals(ShadowToast.getTextOfLatestToast()));
        // all 100 requests refused
        await(() -> rig.device.ponModeRequests == 100);
        // 0 is the GPON mode read at the start, left unchanged.
        assertEquals(0, rig.device.ponMode);
    }

    @Test
    public void opticalPowerSwitchedOffLeavesTheOnuListWithoutPowers() throws Exception {
        rig.device.onus.remove(1);   // one ONU, listed under its title
        Activity host = installHost();
        // Selecting the ONU list tab brings up its list. getFragments().get(1) relies on that
        // fragment being the second one the host added.
        host.findViewById(R.id.tab_onu_list).performClick();
        RecyclerView list = ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager()
                .getFragments().get(1).getView().findViewById(R.id.common_recycler_view);
        // a title row and the ONU's row
        await(() -> list.findViewHolderForAdapterPosition(1) != null && power(list).equals("-18.00dBm"));
        Activity screen = fromMenu(host, R.id.optical_power, com.brarero.foh_100_fr.mvp.setting.OpticalPowerSettingActivity.class);
        Switch power = screen.findViewById(R.id.setting_optical_power_switch);
        // The optical-power display starts on, matching the -18.00dBm already seen in the list.
        assertTrue(power.isChecked());
        power.performClick();
        // The switch label follows its state, so the off label is checked straight after the
        // click.
        assertEquals(screen.getString(R.string.setting_optical_power_off), power.getText().toString());
        // back in install mode, which starts its polling again
        opened.remove(1).pause().stop().destroy();
        // The host was still resumed, so it is paused and stopped before restart() runs the
        // callbacks of returning from another screen. Index 1, the settings screen, was taken out
        // of opened above so tearDown does not destroy it twice.
        opened.get(0).pause().stop().restart().start().resume();
        // An empty power cell means the row is still listed but shows no reading.
        await(() -> list.findViewHolderForAdapterPosition(1) != null && power(list).isEmpty());
    }

    private static String power(RecyclerView list) {
        // Position 1 is the ONU row, because position 0 is the title row. The method returns that
        // row's 1490 nm receive-power text.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        return ((TextView) row.findViewById(R.id.common_show_1490_r_optical_power_tv)).getText().toString();
    }

    /**
     * Fills in the three expected versions and presses compare. The caller then polls for the
     * result colour.
     */
    private void compare(Activity screen, String software, String fpga, String voa) {
        ((EditText) screen.findViewById(R.id.check_input_software_value)).setText(software);
        ((EditText) screen.findViewById(R.id.check_input_fpga_value)).setText(fpga);
        ((EditText) screen.findViewById(R.id.check_input_voa_value)).setText(voa);
        screen.findViewById(R.id.check_compare).performClick();
    }

    private static int background(Activity screen, int id) {
        // Works only with a plain colour background; any other drawable type throws
        // ClassCastException.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void versionCheckMatchingDeviceTurnsGreen() throws Exception {
        Activity host = checkHost();
        Activity screen = fromMenu(host, R.id.version_check, com.brarero.foh_100.mvp.check.CheckActivity.class);
        // All three values equal what the device reports, so both the result bar and the input
        // panel turn green.
        compare(screen, "V3.4.6_2003151", "F2.1.0", "150");
        int green = ContextCompat.getColor(screen, R.color.colorGreen);
        await(() -> background(screen, R.id.check) == green);
        assertEquals(green, background(screen, R.id.check_input));
        assertEquals("150", text(screen, R.id.check_voa_value));
        // Comparing also stores the FPGA version under the fpgaVersion key.
        assertEquals("F2.1.0", SharedPreferenceUtils.getString("fpgaVersion"));
    }

    @Test
    public void versionCheckDifferingDeviceTurnsRed() throws Exception {
        Activity host = installHost();
        Activity screen = fromMenu(host, R.id.version_check, com.brarero.foh_100_fr.mvp.check.CheckActivity.class);
        // Only the VOA value differs, 149 against the device's 150, and that alone turns the
        // result red.
        compare(screen, "V3.4.6_2003151", "F2.1.0", "149");
        int red = ContextCompat.getColor(screen, R.color.colorRed);
        await(() -> background(screen, R.id.check) == red);
        // The screen shows the device's VOA value of 150, not the 149 that was typed.
        assertEquals("150", text(screen, R.id.check_voa_value));
    }

    @Test
    public void measuringPointOfAPickedOnuShowsItsPowersThoughAReplyIsLost() throws Exception {
        // ONU 3 is added next to the two from setUp with its own powers, so the drawn text can
        // only match this ONU.
        StandInDevice.Onu onu = new StandInDevice.Onu(3, "PICK00000003");
        onu.oltRx = -22.3;
        onu.onuRx = -19.5;
        rig.device.onus.add(onu);
        // No host is launched here. The rig is started and connected, and the details screen is
        // opened directly.
        rig.start();
        assertTrue(rig.connect());
        // as the ONU lists open the details of a picked row
        UserInfo picked = new UserInfo();
        picked.onuId = 3;
        picked.pppoeAccounts = new String[]{"", "", ""};
        // onuId 3 in the "userinfo" extra is what ties the measuring point to the ONU added above.
        Intent details = new Intent(rig.app, LoidItemActivity.class).putExtra("userinfo", picked);
        Activity item = launch(LoidItemActivity.class, details);
        // the first reading, current and final, is lost on the line
        rig.device.crcErrors = 2;
        // With the first reply lost, a match below shows that the screen asked again.
        item.findViewById(R.id.loid_measuring_point).performClick();
        Activity screen = opened(item, MeasuringPointActivity.class);
        MeasuringPointView view = screen.findViewById(R.id.measuring_measuring_point_view);
        // The pattern needs OLT RX and ONU RX drawn as consecutive texts, with -22.3 and -19.5
        // printed to two decimals as -22.30dBm and -19.50dBm.
        await(() -> drawn(view).contains("|-22.30dBm|-19.50dBm|"));
    }

    public static String drawn(View view) {
        // Public so the install-mode tests can read the same view. The width is exactly 1000 and
        // the height spec 0 is UNSPECIFIED; the view is then laid out at 1000 by 500 and drawn
        // into a bitmap of that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 1000, 500);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            // Each drawn string is followed by '|', so drawing "a" then "b" gives "a|b|". A match
            // on "|x|y|" therefore means x and y were drawn one after the other.
            text.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    @Test
    public void rogueOnuBeforeTheSecondSplitterIsReportedAndExitReturnsToCheckMode() throws Exception {
        StandInDevice.Onu rogue = new StandInDevice.Onu(5, "ROGU00000005");
        // ONU 5 reports 480 errors, and the detection screen must show that figure as its byte
        // error count.
        rogue.rogueErrors = 480;
        rig.device.onus.add(rogue);
        Activity host = checkHost();
        // Opens the rogue tab, then clicks the first detection mode, which starts AlwaysActivity.
        host.findViewById(R.id.tab_rogue).performClick();
        host.findViewById(R.id.mode1).performClick();
        AlwaysActivity screen = opened(host, AlwaysActivity.class);
        // The result panel becomes visible once the rogue ONU has been found.
        await(() -> screen.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        assertEquals("480", text(screen, R.id.always_show_byte_err_num));
        // Going back must finish the screen. The host is left for tearDown.
        screen.onBackPressed();
        await(screen::isFinishing);
    }

    @Test
    public void noRogueOnuAfterTheSecondSplitterListsTheOnusAndExitReturnsToInstallMode() throws Exception {
        Activity host = installHost();
        // Here the detection mode is chosen from the host's menu instead of a tab button.
        shadowOf(host).clickMenuItem(R.id.mode3);
        Activity screen = opened(host, com.brarero.foh_100_fr.mvp.suddenly.SuddenlyActivity.class);
        RecyclerView onus = screen.findViewById(R.id.suddenly_recycler_view);
        // Expects a count of "0" and both setUp ONUs listed. The hidden panel checked below is the
        // no-rogue state.
        await(() -> "0".equals(text(screen, R.id.suddenly_show)) && onus.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout).getVisibility());
        screen.onBackPressed();
        await(screen::isFinishing);
    }
}
