/*
 * Drives the older OTDR screen, reached from the main activity's menu, against a rig with two
 * fibre events, one ONU and a 6400 m fibre. A single test walks the whole flow: save before any
 * data, a measurement checked through the table's drawn text and the chart, result-only mode after
 * the fibre end stops reflecting, then a text save compared line by line with the chart. table
 * reads what the bottom view paints onto a canvas, so the checks see the texts as drawn. Saving
 * reuses the helper from NewOtdrTest.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.otdr.OTDRActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.testing.DeviceRig;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInDevice;

/**
 * The older OTDR screen, from the check-mode menu: measurement with its event table, result-only
 * mode and saving the trace as text.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOtdrTest {
    final DeviceRig rig = new DeviceRig();
    /**
     * Null until the test builds the screen, so tearDown only drives the lifecycle of an activity
     * that exists.
     */
    ActivityController<OTDRActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        rig.close();
    }

    /** The texts the event table draws. */
    static List<String> table(View table) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1 by 1 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, table.getWidth()), Math.max(1, table.getHeight()), Bitmap.Config.ARGB_8888));
        table.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // ShadowCanvas records each drawn text in order, so the list keeps draw order, which the
        // test indexes into.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void measurementTableResultOnlyAndTextSave() throws Exception {
        rig.device.fibre.add(new StandInDevice.FibreEvent(2250, 0.4, 0));
        rig.device.fibre.add(new StandInDevice.FibreEvent(3900, 0.7, -42));
        rig.device.fibreLength = 6400;
        rig.device.onus.add(new StandInDevice.Onu(1, "ABCD0000A1B2"));
        rig.start();
        assertTrue(rig.connect());
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(host).clickMenuItem(R.id.otdr_legacy);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OTDRActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(OTDRActivity.class, started).setup();
        OTDRActivity otdr = controller.get();
        TextView end = otdr.findViewById(R.id.tv_end);

        otdr.findViewById(R.id.btn_save).performClick();
        DeviceRig.idleUntil(() -> false, 100);
        assertEquals(otdr.getString(R.string.tip_not_data), ShadowToast.getTextOfLatestToast());

        otdr.findViewById(R.id.otdr_start).performClick();
        // Waits up to 30000 ms for the tip_get_success toast that ends the measurement.
        assertTrue(DeviceRig.idleUntil(() -> otdr.getString(R.string.tip_get_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
        // the launch, both fibre events where they are and the fibre end, in metres
        List<String> table = table(otdr.findViewById(R.id.otdr_bottom_view));
        // Texts are located relative to their column headers: the four type labels follow the type
        // header and the four distances follow the distance header in draw order.
        int types = table.indexOf(otdr.getString(R.string.otdr_type));
        int distances = table.indexOf(otdr.getString(R.string.otdr_distance));
        int[] labels = {R.string.otdr_start, R.string.otdr_non_reflex, R.string.otdr_reflex, R.string.otdr_end};
        double[] at = {0, 2250, 3900, 6400};
        for (int i = 0; i < 4; i++) {
            assertEquals(otdr.getString(labels[i]), table.get(types + 1 + i));
            // Distances are in metres and must be within 0.26 m of each event's position.
            assertEquals(at[i], Float.parseFloat(table.get(distances + 1 + i)), 0.26);
        }
        // The last drawn text is the total loss, which the summary view shows with " dB" appended.
        String totalLoss = table.get(table.size() - 1);
        assertEquals(totalLoss + " dB", ((TextView) otdr.findViewById(R.id.tv_tloss)).getText().toString());
        // the chart reaches past the fibre end, whose reflection it shows at 6400 m
        ILineDataSet drawn = ((LineChart) otdr.findViewById(R.id.otdr_chart)).getLineData().getDataSetByIndex(0);
        int peak = -1;
        for (int i = 0; i < drawn.getEntryCount(); i++) {
            // Only entries past 5000 m are searched, keeping the highest level, which should be
            // the end reflection.
            if (drawn.getEntryForIndex(i).getX() > 5000 && (peak < 0 || drawn.getEntryForIndex(i).getY() > drawn.getEntryForIndex(peak).getY())) {
                peak = i;
            }
        }
        // peak stays -1 if no entry lies past 5000 m, so this fails when the chart stops short of
        // the fibre end.
        assertTrue(peak > 0);
        assertEquals(6400, drawn.getEntryForIndex(peak).getX(), 0.26);
        // OLT TX is off on this screen; the ONU is on the fibre all the same
        assertEquals("有猫", end.getText().toString());

        // result only: the device's verdict on the link as it is now, without a new trace
        rig.device.fibreEndReflective = false;
        otdr.findViewById(R.id.btn_otdr_result).performClick();
        assertTrue(DeviceRig.idleUntil(() -> "断纤".equals(end.getText().toString()), 10000));

        File file = NewOtdrTest.save(otdr);
        List<String> lines = Files.readAllLines(file.toPath());
        // the trace as drawn, one level a line, then the analysis
        assertEquals(drawn.getEntryCount(), lines.indexOf("____________"));
        // Every hundredth level is compared and must match the chart exactly, with a zero
        // tolerance.
        for (int i = 0; i < drawn.getEntryCount(); i += 100) {
            assertEquals(drawn.getEntryForIndex(i).getY(), Float.parseFloat(lines.get(i)), 0);
        }
    }
}
