/*
 * Drives the hub's OTDR screen under Robolectric against a device rig whose fibre each test lays
 * out before opening. setUp gives every test a 5000 m fibre with two events, and a test that needs
 * another layout clears or changes it before calling open. open starts and connects the rig, then
 * follows the hub's OTDR tile to build the screen. measure goes through the settings screen and
 * hands its result back, after which tests poll the event table, chart and text views. save is
 * static so the older screen's test reuses it, and tearDown ends the activity before closing the
 * rig.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.combine.CombineActivity;
import com.brarero.foh_100.mvp.otdr.NewOTDRActivity;
import com.brarero.foh_100.mvp.otdr.OTDRSettingActivity;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.SORFileUtils;
import com.brarero.otdr.widget.OTDRDetailView;
import com.brarero.otdr.widget.MyLineChart;
import com.brarero.testing.DeviceRig;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInDevice;

/**
 * The hub's OTDR screen on the stand-in's simulated fibre: settings, measurement, trace, event
 * table, pass/fail and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOtdrTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own rig, closed in
     * tearDown.
     */
    final DeviceRig rig = new DeviceRig();
    /**
     * Stays null until open runs, which is why tearDown checks it before driving the activity's
     * lifecycle.
     */
    ActivityController<NewOTDRActivity> controller;
    NewOTDRActivity otdr;

    @Before
    public void setUp() throws Exception {
        // Lengths and positions are in metres, so the end row reads 5.0 km and the events 1.2 and
        // 3.0 km in the first test.
        rig.device.fibreLength = 5000;
        rig.device.fibre.add(new StandInDevice.FibreEvent(1200, 0.3, 0));
        rig.device.fibre.add(new StandInDevice.FibreEvent(3000, 0.5, -45));
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before rig.close, so its own teardown
        // runs while the rig still exists.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        rig.close();
    }

    void open() throws Exception {
        // The rig must be started before connect; a failed connect fails the test here rather than
        // later at a timeout.
        rig.start();
        assertTrue(rig.connect());
        CombineActivity hub = Robolectric.buildActivity(CombineActivity.class).setup().get();
        hub.findViewById(R.id.ll_otdr).performClick();
        // getNextStartedActivity takes the intent the tile click recorded, so the OTDR screen is
        // built with whatever extras the hub put on it.
        controller = Robolectric.buildActivity(NewOTDRActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        otdr = controller.get();
    }

    /** Start, then Start on the settings screen as they stand, handing them to the OTDR screen. */
    void measure() {
        // Start does not measure by itself: it opens the settings screen for a result, and the
        // recorded request is checked to name that screen.
        otdr.findViewById(R.id.otdr_start).performClick();
        ShadowActivity.IntentForResult request = shadowOf(otdr).getNextStartedActivityForResult();
        assertEquals(OTDRSettingActivity.class.getName(), request.intent.getComponent().getClassName());
        OTDRSettingActivity settings = Robolectric.buildActivity(OTDRSettingActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.btn_start).performClick();
        // Pressing Start must finish the settings screen. Its result code and intent are then
        // delivered with the original request intent, so the OTDR screen receives them as the
        // answer to its own request.
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        shadowOf(otdr).receiveResult(request.intent, shadowOf(settings).getResultCode(), result);
    }

    /** The event table's rows below its header. */
    List<OTDREvents> rows() {
        Adapter adapter = ((ListView) otdr.findViewById(R.id.lv_list)).getAdapter();
        List<OTDREvents> rows = new ArrayList<>();
        // Index 0 is the header row, so an adapter holding only the header gives an empty list,
        // which is what the polling in the tests relies on.
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add((OTDREvents) adapter.getItem(i));
        }
        return rows;
    }

    /** Save on an OTDR screen; the file its toast names, in the app's data folder. */
    static File save(Activity otdr) {
        otdr.findViewById(R.id.btn_save).performClick();
        // A condition that never holds makes idleUntil use its whole 100 ms, giving the save time
        // to post its toast.
        DeviceRig.idleUntil(() -> false, 100);
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = otdr.getString(R.string.tip_save_in);
        // The toast is tip_save_in followed by the file path; the prefix is cut off to get the
        // path, and the toast text is the failure message.
        assertTrue(saved, saved.startsWith(prefix));
        File file = new File(saved.substring(prefix.length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "guangwei/data"), file.getParentFile());
        return file;
    }

    /** The loading popup is up. */
    boolean loading() {
        // Only the most recent dialog is checked; an older one still showing is not counted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    String text(int id) {
        return ((TextView) otdr.findViewById(id)).getText().toString();
    }

    @Test
    public void measurementShowsTheFibreEventsAndPasses() throws Exception {
        open();
        measure();
        // Four rows are expected: the start, the two fibre events and the end, polled for up to
        // 20000 ms.
        assertTrue(DeviceRig.idleUntil(() -> rows().size() == 4, 20000));
        String[] types = {"S", "F", "F", "E"};
        double[] km = {0, 1.2, 3.0, 5.0};
        List<OTDREvents> rows = rows();
        for (int i = 0; i < 4; i++) {
            OTDREvents row = rows.get(i);
            assertEquals(types[i], row.type);
            // Distances come as text in km and must be within 0.015 km, that is 15 m, of each
            // event's position.
            assertEquals(km[i], Double.parseDouble(row.distance), 0.015);
            assertEquals(0, row.state);
        }
        assertEquals("PASS", text(R.id.tv_state));
        // The event count shown matches the four table rows.
        assertEquals("4", text(R.id.tv_event));

        // A and B cursors: each button then a touch on the trace; the distance between them shows
        MyLineChart chart = otdr.findViewById(R.id.otdr_chart);
        // Each call returns the km under its touch, so with touches at a quarter and three
        // quarters of the width the expected A-B distance is the km spanned by half the chart's
        // width.
        float a = cursor(chart, R.id.bt_A, 0.25f);
        float b = cursor(chart, R.id.bt_B, 0.75f);
        String ab = text(R.id.tv_ab_distance);
        assertTrue(ab, ab.endsWith("Km"));
        // The shown distance has its "Km" suffix stripped and must agree with b - a to within 0.02
        // km.
        assertEquals(b - a, Float.parseFloat(ab.replace("Km", "")), 0.02);

        // simple view: the chart gives way to the verdict; the event list hides and shows
        otdr.findViewById(R.id.otdr_result).performClick();
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.VISIBLE, otdr.findViewById(R.id.ll_result).getVisibility());
        // The list is shown before this press; one press hides it.
        otdr.findViewById(R.id.otdr_event).performClick();
        assertEquals(View.GONE, otdr.findViewById(R.id.lv_list).getVisibility());
    }

    @Test
    public void eventOverThresholdFailsOnTableAndStrip() throws Exception {
        // a 2 dB splice (threshold 0.8 dB) after a reflection ghost, total loss above 3 dB
        rig.device.fibre.clear();
        rig.device.fibre.add(new StandInDevice.FibreEvent(1200, 0.3, 0));
        rig.device.fibre.add(new StandInDevice.FibreEvent(3000, 2.0, 0));
        // A ghost at 2000 m lands between the 1.2 km and 3.0 km events, which gives five rows in
        // the order S F G F E.
        rig.device.ghosts.add(2000.0);
        open();
        measure();
        assertTrue(DeviceRig.idleUntil(() -> rows().size() == 5, 20000));
        List<OTDREvents> rows = rows();
        // Only the 2 dB splice (fourth row) and the end row carry non-zero states, -1 and -4;
        // every other row stays 0.
        int[] states = {0, 0, 0, -1, -4};
        String types = "";
        for (int i = 0; i < 5; i++) {
            types += rows.get(i).type;
            assertEquals(states[i], rows.get(i).state);
        }
        assertEquals("SFGFE", types);
        assertEquals("FAIL", text(R.id.tv_state));

        // the strip holds the four events that are not ghosts, each with its own verdict
        ViewGroup strip = otdr.findViewById(R.id.rl_root);
        int[] icons = {R.mipmap.icon_otdr_cricle, R.mipmap.icon_otdr_cricle,
                R.mipmap.icon_otdr_cricle_fail, R.mipmap.icon_otdr_cricle_fail};
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // iv_select is the selection marker and is skipped; every other child is an ImageView
            // event mark, in strip order.
            if (strip.getChildAt(i).getId() != R.id.iv_select) {
                markers.add((ImageView) strip.getChildAt(i));
            }
        }
        assertEquals(4, markers.size());
        for (int i = 0; i < 4; i++) {
            // getCreatedFromResId tells which icon resource each mark was built from: pass icons
            // for the start and first splice, fail icons for the 2 dB splice and the end.
            assertEquals(icons[i], shadowOf(markers.get(i).getDrawable()).getCreatedFromResId());
        }
        // stepping to the third mark selects the failed splice in the table and details it
        for (int i = 0; i < 3; i++) {
            otdr.findViewById(R.id.iv_next).performClick();
        }
        assertTrue(rows.get(3).isSelected);
        assertFalse(rows.get(2).isSelected);
        assertEquals("3/4", text(R.id.tv_index));
        // The detail message ends with the 0.8 dB threshold the splice exceeded.
        assertTrue(text(R.id.tv_msg1).endsWith(">0.8dB"));
    }

    @Test
    public void traceSavedAsSorReadsBackTheSame() throws Exception {
        // an event beyond 4.4 km, where the time stored in the file outgrows an int product
        rig.device.fibreLength = 8000;
        rig.device.fibre.clear();
        rig.device.fibre.add(new StandInDevice.FibreEvent(1200, 0.3, 0));
        rig.device.fibre.add(new StandInDevice.FibreEvent(6000, 0.5, -45));
        open();
        // Saving before any measurement must only toast tip_not_data.
        otdr.findViewById(R.id.btn_save).performClick();
        DeviceRig.idleUntil(() -> false, 100);
        assertEquals(otdr.getString(R.string.tip_not_data), ShadowToast.getTextOfLatestToast());

        measure();
        assertTrue(DeviceRig.idleUntil(() -> rows().size() == 4, 20000));
        File file = save(otdr);
        assertTrue(file.getName().endsWith(".sor"));

        // The saved bytes are parsed and loaded into a fresh detail view with default parameters,
        // so the comparison covers what the file alone carries.
        SORFileUtils.CSorFileBase sor = SORFileUtils.getInstance().parseSorFile(Files.readAllBytes(file.toPath()));
        OTDRDetailView read = new OTDRDetailView(otdr);
        read.setSorData(sor, new OTDRLightEyeParamsModel());
        Adapter table = ((ListView) read.findViewById(R.id.lv_list)).getAdapter();
        List<OTDREvents> rows = rows();
        // The read-back table also has a header row, hence one more item than the live rows.
        assertEquals(rows.size() + 1, table.getCount());
        for (int i = 0; i < rows.size(); i++) {
            OTDREvents live = rows.get(i);
            OTDREvents back = (OTDREvents) table.getItem(i + 1);
            assertEquals(live.type, back.type);
            // Distance must match to 0.002 and loss to 0.001 after parsing both texts; type,
            // reflectance and state must be equal.
            assertEquals(Float.parseFloat(live.distance), Float.parseFloat(back.distance), 0.002);
            assertEquals(Float.parseFloat(live.loss), Float.parseFloat(back.loss), 0.001);
            assertEquals(live.relflect, back.relflect);
            assertEquals(live.state, back.state);
        }
        ILineDataSet liveTrace = ((MyLineChart) otdr.findViewById(R.id.otdr_chart)).getLineData().getDataSetByIndex(0);
        ILineDataSet readTrace = ((MyLineChart) read.findViewById(R.id.otdr_chart)).getLineData().getDataSetByIndex(0);
        assertEquals(liveTrace.getEntryCount(), readTrace.getEntryCount());
        for (int i = 0; i < liveTrace.getEntryCount(); i++) {
            Entry live = liveTrace.getEntryForIndex(i);
            Entry back = readTrace.getEntryForIndex(i);
            // X values on the read-back chart are 1000 times the live ones, so they are divided by
            // 1000 before comparing.
            assertEquals(live.getX(), back.getX() / 1000, 0.001);
            // levels are kept in thousandths of a dB
            assertEquals(live.getY(), back.getY(), 0.0015);
        }
    }

    @Test
    public void timeoutAndDisconnectAreReported() throws Exception {
        open();
        // line noise spoils every answer to the registration and its three resends
        rig.device.crcErrors = 4;
        measure();
        // The loading popup must be up within 1000 ms of the measurement request.
        assertTrue(DeviceRig.idleUntil(this::loading, 1000));
        // Each round runs background work for 50 ms and then moves the main looper on by one
        // second, for at most 13 rounds, stopping once the timeout toast shows.
        for (int s = 0; s < 13 && !otdr.getString(R.string.tip_buletooth_timeout).equals(ShadowToast.getTextOfLatestToast()); s++) {
            DeviceRig.idleUntil(() -> false, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(otdr.getString(R.string.tip_buletooth_timeout), ShadowToast.getTextOfLatestToast());
        // After the timeout the loading popup must close within 1000 ms.
        assertTrue(DeviceRig.idleUntil(() -> !loading(), 1000));

        // the link drops while the fibre is measured
        measure();
        // The second measurement waits until the device's error counter has reached zero and the
        // popup has closed, so that the detach comes after the noise has run out.
        assertTrue(DeviceRig.idleUntil(() -> rig.device.crcErrors == 0 && !loading(), 5000));
        rig.device.detach();
        // Detaching the device must end in the bt_disconnect toast within 5000 ms.
        assertTrue(DeviceRig.idleUntil(() -> otdr.getString(R.string.bt_disconnect).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Picks a cursor at a fraction of the chart's width and draws; returns the km touched. */
    float cursor(MyLineChart chart, int button, float at) {
        // The button picks which cursor, A or B, the next touch places.
        otdr.findViewById(button).performClick();
        float x = chart.getWidth() * at;
        float y = chart.getHeight() / 2f;
        // The touch is at the given fraction of the width and half the height, for example x = 250
        // on a 1000-pixel-wide chart at 0.25.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drawing onto an offscreen bitmap makes the chart render with the cursor placed before
        // the touch point is converted.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // Converts the touch pixel to a value on the left axis; its x is the km under the touch.
        return (float) chart.getValuesByTouchPoint(x, y, YAxis.AxisDependency.LEFT).x;
    }
}
