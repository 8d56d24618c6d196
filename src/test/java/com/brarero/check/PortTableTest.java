package com.brarero.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.check.BeforeCheckFragment;
import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.foh_100.ui.check.ONUDetailActivity;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInDevice;

/**
 * C1-C4: a port table made from the hub's check entry, offline ONUs of the stand-in device mapped
 * to its ports before the check, and the ONU lists screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PortTableTest {
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() {
        Screens.closeAll();
        rig.close();
    }

    /** Taps a port, then "mark", then the offered ONU at row. */
    private static void map(GridView grid, int port, int row) {
        // The port tap opens its dialog, "mark" opens a second dialog listing the ONUs left to
        // map, and row selects one of them.
        grid.performItemClick(null, port, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_test).performClick();
        Dialog offered = ShadowDialog.getLatestDialog();
        Screens.list(offered.getWindow().getDecorView()).performItemClick(null, row, 0);
    }

    @Test
    public void eightPortTableGetsOfflineOnusMappedMarkedVacantAndCleared() throws Exception {
        StandInDevice.Onu first = new StandInDevice.Onu(1, "ABCD0000A1B2");
        StandInDevice.Onu second = new StandInDevice.Onu(2, "WXYZ12345678");
        rig.device.onus.add(first);
        rig.device.onus.add(second);
        rig.start();
        assertTrue(rig.connect());
        // The fix is set before the host opens, and the saved rows later carry it as latitude
        // "31.2304" and longitude "121.4737".
        Screens.locate(31.2304, 121.4737);
        MainActivity host = Screens.openFromHub();

        // Splitter row 2 with mode 0, the before check; the eight grid cells confirm that row 2 is
        // the 1:8 splitter.
        Screens.createTable(host, 2, 0);
        View before = Screens.screen(host, BeforeCheckFragment.class);
        GridView grid = before.findViewById(R.id.gv_grid);
        assertEquals(8, grid.getAdapter().getCount());
        Screens.awaitText(before, R.id.tv_on_number, "2");
        // both fibres are pulled: their ONUs go offline and become the targets to map
        rig.device.onus.clear();
        // Both ONUs dropping offline turns the target count from 0 to 2.
        Screens.awaitText(before, R.id.tv_target_number, "2");

        // the ONU lists screen, opened and closed before mapping
        before.findViewById(R.id.ll_flag).performClick();
        ActivityController<ONUDetailActivity> lists = Robolectric.buildActivity(ONUDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView shown = lists.get().findViewById(R.id.common_recycler_view);
        // The lists screen is only checked to load, reaching 3 adapter items, and is then closed
        // before any mapping.
        assertTrue(DeviceRig.idleUntil(() -> shown.getAdapter().getItemCount() == 3, 10000));
        lists.pause().stop().destroy();

        map(grid, 0, 0);
        // Row 0 again, because mapping port 1 took the first offered ONU out of the list;
        // afterwards both are mapped and no target is left.
        map(grid, 1, 0);
        Screens.awaitText(before, R.id.tv_target_number, "0");
        grid.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_empty).performClick();
        // nothing left to map
        grid.performItemClick(null, 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_test).performClick();
        // With every target mapped, "mark" on port 4 shows the no_mark text instead of a list.
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                host.getString(R.string.no_mark)));

        // A mapped port shows status and detail, a vacant port only its status, and an untouched
        // port an empty status with its detail hidden.
        assertEquals("Occupied|onLine", Screens.cell(grid, 0));
        assertEquals("Vacant", Screens.cell(grid, 2));
        assertEquals("", Screens.cell(grid, 3));
        List<EndCheckModel> rows = Screens.savedRows();
        EndCheckModel port2 = rows.get(1);
        // The SNs are joined and checked for both, since either ONU may land on either port.
        String mapped = rows.get(0).userInfo.sn + " " + port2.userInfo.sn;
        assertTrue(mapped, mapped.contains("ABCD0000a1b2") && mapped.contains("WXYZ12345678"));
        assertTrue(port2.before1490, port2.before1490.matches("-\\d+\\.\\d\\d"));
        // The vacant port's row stores status 4 and the GPS fix as strings.
        assertEquals(4, rows.get(2).statusCheck);
        assertEquals("121.4737", rows.get(2).longitude);
        assertEquals("31.2304", rows.get(2).latitude);

        // port 1's details, cleared: its ONU is offered again
        grid.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", Screens.cell(grid, 0));
        Screens.awaitText(before, R.id.tv_target_number, "1");
    }
}
