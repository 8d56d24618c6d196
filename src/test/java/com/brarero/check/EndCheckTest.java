package com.brarero.check;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.otdr.OTDRActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.check.EndCheckFragment;
import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInDevice;

/**
 * C5: the end check of a port through QingCheckApi, on the stand-in device: the ONU it sees,
 * a rogue ONU, the OTDR verdict on an empty port, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class EndCheckTest {
    private final DeviceRig rig = new DeviceRig();
    private MainActivity host;
    private GridView grid;

    @After
    public void tearDown() {
        Screens.closeAll();
        rig.close();
    }

    /** A 1:4 table in end-check mode, made so or made for the before check and switched. */
    private void openEndTable(boolean switched) {
        host = Screens.open(MainActivity.class, null);
        Screens.createTable(host, 1, switched ? 0 : 1);
        if (switched) {
            shadowOf(host).clickMenuItem(R.id.end_check);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(Screens.screen(host, EndCheckFragment.class).isShown());
        grid = Screens.screen(host, EndCheckFragment.class).findViewById(R.id.gv_grid);
    }

    /** Taps an unchecked port and "test". */
    private void check(int port) {
        grid.performItemClick(null, port, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_test).performClick();
    }

    private void awaitCell(int port, String shown) {
        assertTrue(Screens.cell(grid, port), DeviceRig.idleUntil(() -> shown.equals(Screens.cell(grid, port)), 15000));
    }

    private static void awaitToast(String text) {
        assertTrue(DeviceRig.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    /** Runs the main looper's clock on past the check's 20 s wait for ONU data. */
    private static void skipWait() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void portTakesTheOnuTheDeviceSeesThenARogueOne() throws Exception {
        StandInDevice.Onu onu = new StandInDevice.Onu(5, "ABCD0000A1B2");
        onu.onuRx = -19.3;
        onu.oltRx = -22.1;
        rig.device.onus.add(onu);
        rig.start();
        assertTrue(rig.connect());
        openEndTable(true);

        check(0);
        awaitCell(0, "Occupied|onLine");
        EndCheckModel port1 = Screens.savedRows().get(0);
        assertEquals("ABCD0000a1b2", port1.userInfo.sn);
        assertEquals("-19.30", port1.after1490);
        assertEquals("-22.10", port1.after1310);

        onu.rogueErrors = 480;
        check(1);
        awaitCell(1, "Occupied|Rogue ONU");

        // the older OTDR screen's verdict, asked for after the check ended, leaves the ports alone
        shadowOf(host).clickMenuItem(R.id.otdr_legacy);
        OTDRActivity otdr = Screens.started(host, OTDRActivity.class, false);
        otdr.findViewById(R.id.btn_otdr_result).performClick();
        TextView verdict = otdr.findViewById(R.id.tv_end);
        assertTrue(DeviceRig.idleUntil(() -> verdict.getText().length() > 0, 10000));
        assertEquals("Occupied|onLine", Screens.cell(grid, 0));
        assertEquals("Occupied|Rogue ONU", Screens.cell(grid, 1));
    }

    @Test
    public void emptyPortGoesOnToTheOtdrWhichFindsTheBreak() throws Exception {
        rig.device.fibreEndReflective = false;
        rig.start();
        assertTrue(rig.connect());
        openEndTable(false);

        check(2);
        skipWait();
        awaitCell(2, "Occupied|Fiber break");
        assertNull(Screens.savedRows().get(2).userInfo);
    }

    @Test
    public void checkReportsNoLinkUnansweredOtdrAndALinkLostMidway() throws Exception {
        rig.device.onus.add(new StandInDevice.Onu(1, "ABCD0000A1B2"));
        rig.start();
        openEndTable(false);
        check(0);
        assertTrue(DeviceRig.idleUntil(() -> ShadowToast.showedToast("Please connect bluetooth"), 5000));

        assertTrue(rig.connect());
        // line noise spoils every answer: no ONU data, no rogue readings, no OTDR result
        rig.device.crcErrors = Integer.MAX_VALUE;
        check(0);
        skipWait();
        DeviceRig.idleUntil(() -> false, 5000);
        skipWait();
        awaitToast("Test start fail");

        rig.device.crcErrors = 0;
        ShadowToast.reset();
        check(1);
        DeviceRig.idleUntil(() -> false, 1000);
        rig.device.detach();
        awaitToast("Test timeout");
        assertEquals("", Screens.cell(grid, 1));
        // the check's remaining steps run out
        DeviceRig.idleUntil(() -> false, 7000);
    }
}
