/*
 * Exports a port table to .xls through the host's menu and the file screens, clears it, imports it
 * back and compares the rows, and checks what the file screens refuse. Tests seed shared
 * preferences with a "TableData" JSON list of rows, which Screens.savedRows also reads, before
 * opening the host. menu starts a file screen for a result; create drives its new-folder or
 * new-table dialogs; pick waits for a listing and clicks an entry; returnResult hands the finished
 * screen's result back to the host, which then shows its own dialogs. setUp starts the rig before
 * each test, and tearDown closes the screens before the rig.
 */
package com.brarero.check;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.file.FileManagerActivity;
import com.brarero.foh_100.mvp.file.GetFileActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.testing.DeviceRig;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * C6-C9: the port table exported to .xls and imported back through the host's menu and the file
 * screens, clearing it, and the file screens' own checks.
 */
@RunWith(RobolectricTestRunner.class)
public class TableFileTest {
    private final DeviceRig rig = new DeviceRig();
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        rig.close();
    }

    /**
     * Fields not set here keep EndCheckModel's defaults, so these rows carry no user info and no
     * powers.
     */
    private static EndCheckModel row(int port, int status, String shown, String detail) {
        EndCheckModel row = new EndCheckModel();
        row.portIndex = port;
        row.statusCheck = status;
        row.statusCheckStr = shown;
        row.statusDetail = detail;
        return row;
    }

    /** A 1:8 table as a before check then an end check leave it. */
    private static List<EndCheckModel> checkedTable() {
        List<EndCheckModel> rows = new ArrayList<>();
        EndCheckModel onu = row(1, 1, "Occupied", "onLine");
        onu.userInfo = new UserInfo();
        onu.userInfo.sn = "ABCD0000a1b2";
        onu.userInfo.loid = "loid-one";
        onu.userInfo.password = "pw1";
        // The third PPPoE account is set and the second left empty, so the later check on index 2
        // shows accounts keep their positions through the file.
        onu.userInfo.pppoeAccounts = new String[]{"user1@isp", "", "user3@isp"};
        onu.userInfo.onurxpwr = "-19.30";
        onu.userInfo.oltrxpwr = "-22.10";
        onu.before1490 = "-18.40";
        onu.before1310 = "-21.70";
        onu.after1490 = "-19.30";
        onu.after1310 = "-22.10";
        onu.longitude = "121.4737";
        onu.latitude = "31.2304";
        onu.timestarp = "2026-05-04 10:11:12";
        rows.add(onu);
        rows.add(row(2, 4, "Vacant", null));
        // cleared after it was mapped: its old detail stays behind
        rows.add(row(3, -1, "", "onLine"));
        rows.add(row(4, 5, "Occupied", "Fiber break"));
        rows.add(row(5, 3, "offLine", null));
        for (int port = 6; port <= 8; port++) {
            rows.add(row(port, -1, null, null));
        }
        return rows;
    }

    /** A host menu item that opens a file screen, and that screen. */
    private <T extends Activity> T menu(int item, Class<T> screen) {
        shadowOf(host).clickMenuItem(item);
        // Screens.started asserts that the started screen is the expected class before building
        // it.
        return Screens.started(host, screen, true);
    }

    /** The file screen's result handed back to the host. */
    private void returnResult(Activity screen, Class<? extends Activity> type) {
        // The screen must have finished; otherwise its result code and intent may not be final.
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(new android.content.Intent(host, type), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** The file manager's button, "new folder" (0) or "new table" (1), and the name typed. */
    private static void create(FileManagerActivity files, int what, String name) {
        files.findViewById(R.id.file_new_folder_floating).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, what, 0);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_value)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the browser's listing and clicks the entry of that name. */
    private static void pick(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.file_manager_recycler_view);
        // The listing fills in asynchronously, so position is polled, for up to 5000, until the
        // name appears.
        assertTrue(DeviceRig.idleUntil(() -> position(list, name) >= 0, 5000));
        Screens.clickRow(list, position(list, name));
        shadowOf(getMainLooper()).idle();
    }

    private static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every entry is bound through view type 0; a fresh holder per index means the list
            // needs no layout to be searched.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.file_name)).getText().toString())) {
                return i;
            }
        }
        // -1 for a name not listed keeps pick's wait going.
        return -1;
    }

    @Test
    public void exportedTableReadsBackTheSameAfterClearing() {
        List<EndCheckModel> table = checkedTable();
        // The host reads TestMode when it opens; the last assertion expects the imported table to
        // come back on the end-check screen.
        SharedPreferenceUtils.setString("TestMode", "2");
        SharedPreferenceUtils.setString("TableData", new Gson().toJson(table));
        host = Screens.open(MainActivity.class, null);

        FileManagerActivity files = menu(R.id.export_table, FileManagerActivity.class);
        create(files, 1, "splitter-A");
        // After the file manager's result, the host asks for OLT and PON names, and its OK button
        // writes the file.
        returnResult(files, FileManagerActivity.class);
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) names.findViewById(R.id.olt_value)).setText("OLT-7");
        ((TextView) names.findViewById(R.id.pon_value)).setText("PON-3");
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("File save complete", ShadowToast.getTextOfLatestToast());

        shadowOf(host).clickMenuItem(R.id.clear_table);
        shadowOf(getMainLooper()).idle();
        // Clearing empties the saved rows and shows the add button again.
        assertEquals(0, Screens.savedRows().size());
        assertTrue(host.findViewById(R.id.btn_add).isShown());

        GetFileActivity picker = menu(R.id.import_table, GetFileActivity.class);
        pick(picker, "splitter-A.xls");
        returnResult(picker, GetFileActivity.class);
        // The import popup's OK reads the picked file into the saved rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        shadowOf(getMainLooper()).idle();

        List<EndCheckModel> read = Screens.savedRows();
        assertEquals(table.size(), read.size());
        for (int i = 0; i < table.size(); i++) {
            EndCheckModel was = table.get(i), is = read.get(i);
            assertEquals(was.portIndex, is.portIndex);
            assertEquals(was.statusCheck, is.statusCheck);
            // Each row takes the splitter name from the file name without ".xls", the ratio "1:8"
            // from the table's eight ports, and the OLT and PON names typed at export.
            assertEquals("splitter-A", is.splitterName);
            assertEquals("1:8", is.splitterRatio);
            assertEquals("OLT-7", is.oltName);
            assertEquals("PON-3", is.ponName);
        }
        EndCheckModel was = table.get(0), is = read.get(0);
        // The SN comes back in CommandUtil.snToHexFormat's form, not as the text stored.
        assertEquals(CommandUtil.snToHexFormat(was.userInfo.sn), is.userInfo.sn);
        assertEquals(was.userInfo.loid, is.userInfo.loid);
        assertEquals(was.userInfo.pppoeAccounts[2], is.userInfo.pppoeAccounts[2]);
        assertEquals(was.userInfo.onurxpwr, is.userInfo.onurxpwr);
        assertEquals(was.userInfo.oltrxpwr, is.userInfo.oltrxpwr);
        // Powers, and then position and time, are compared as joined strings, so a value that
        // moves to another of these fields is caught only when the joined text changes.
        assertEquals(was.before1490 + was.after1490 + was.before1310 + was.after1310,
                is.before1490 + is.after1490 + is.before1310 + is.after1310);
        assertEquals(was.longitude + was.latitude + was.timestarp, is.longitude + is.latitude + is.timestarp);
        // the popup offers the saved mode, the end check, and it is on screen again
        assertTrue(Screens.screen(host, com.brarero.foh_100.ui.check.EndCheckFragment.class).isShown());
    }

    @Test
    public void fileScreensRefuseEmptyTableNamelessFileAndNonXlsAndMakeFolders() throws Exception {
        host = Screens.open(MainActivity.class, null);
        // A text file in the external storage root gives the import browser an entry to refuse.
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "notes.txt").createNewFile());

        FileManagerActivity files = menu(R.id.export_table, FileManagerActivity.class);
        // A name of spaces only counts as empty, and the tip_file_empty toast refuses it.
        create(files, 1, "  ");
        assertEquals(host.getString(R.string.tip_file_empty), ShadowToast.getTextOfLatestToast());
        create(files, 0, "reports");
        assertTrue(new File(root, "reports").isDirectory());
        pick(files, "reports");
        // Opening the folder adds "reports > " to the end of the path label, and the next table is
        // created inside that folder.
        assertTrue(((TextView) files.findViewById(R.id.file_manager_path)).getText().toString().endsWith("reports > "));
        create(files, 1, "empty");
        assertTrue(new File(root, "reports/empty.xls").isFile());
        returnResult(files, FileManagerActivity.class);
        // No "TableData" was saved in this test, so handing the result back makes the host refuse
        // to write the empty table.
        assertEquals("The saved data cannot be empty", ShadowToast.getTextOfLatestToast());

        GetFileActivity picker = menu(R.id.import_table, GetFileActivity.class);
        pick(picker, "notes.txt");
        assertEquals(host.getString(R.string.file_select_xls), ShadowToast.getTextOfLatestToast());
        // Picking a non-.xls file shows the file_select_xls toast and leaves the picker open.
        assertTrue(!picker.isFinishing());
    }
}
