package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.otdr.OTDRSettingActivity;
import com.brarero.otdr.utils.OTDRParamsUtils;
import com.donkingliang.labels.LabelsView;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The OTDR test settings: manual range with its pulse widths, real-time, index, end threshold and
 * an event threshold, handed to the OTDR screen and shown again on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class OtdrSettingTest {

    static String labels(Activity activity, int id) {
        LabelsView view = activity.findViewById(id);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            text.append(i == 0 ? "" : ",").append(((TextView) view.getChildAt(i)).getText());
            if (view.getChildAt(i).isSelected()) {
                text.append("*");
            }
        }
        return text.toString();
    }

    static void tap(Activity activity, int id, String label) {
        LabelsView view = activity.findViewById(id);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (((TextView) view.getChildAt(i)).getText().toString().equals(label)) {
                view.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(label + " not in " + labels(activity, id));
    }

    /** Sets the open number picker dialog's wheels and presses OK. */
    static void pick(int... digits) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.number_picker, R.id.number_picker1, R.id.number_picker2};
        for (int i = 0; i < digits.length; i++) {
            ((NumberPicker) dialog.findViewById(ids[i])).setValue(digits[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manualSettingsAreHandedOnAndRestored() {
        OTDRSettingActivity settings = Robolectric.buildActivity(OTDRSettingActivity.class).setup().get();
        assertEquals("Auto*", labels(settings, R.id.labels_range));

        tap(settings, R.id.labels_type, "Manual");
        assertEquals("500m*,1Km,2Km,5Km,10Km,20Km,40Km", labels(settings, R.id.labels_range));
        assertEquals("5ns*,10ns,30ns", labels(settings, R.id.labels_plusWidth));
        tap(settings, R.id.labels_range, "20Km");
        assertEquals("30ns*,50ns,100ns", labels(settings, R.id.labels_plusWidth));
        tap(settings, R.id.labels_plusWidth, "100ns");
        tap(settings, R.id.labels_model, "Real time");
        assertEquals("Real time*", labels(settings, R.id.labels_time));

        // the index picker opens at the index shown: OK alone keeps it, a last digit 0 too
        TextView index = settings.findViewById(R.id.tv_refraction);
        String shown = index.getText().toString();
        settings.findViewById(R.id.tv_set).performClick();
        pick();
        assertEquals(shown, index.getText().toString());
        settings.findViewById(R.id.tv_set).performClick();
        pick(4, 6, 5);
        settings.findViewById(R.id.tv_set).performClick();
        pick();
        assertEquals("1.465", index.getText().toString());
        settings.findViewById(R.id.tv_set).performClick();
        pick(4, 7, 0);
        settings.findViewById(R.id.tv_set).performClick();
        pick();
        assertEquals("1.470", index.getText().toString());
        settings.findViewById(R.id.btn_end).performClick();
        pick(3, 0);
        assertEquals(settings.getString(R.string.end_range), ShadowToast.getTextOfLatestToast());
        // first event threshold row: splice loss
        settings.findViewById(R.id.tv_more).performClick();
        TextView spliceLoss = settings.findViewById(R.id.ll_loss).findViewById(R.id.tv_text1);
        spliceLoss.performClick();
        pick(0, 0, 5);

        settings.findViewById(R.id.btn_start).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("0 1550 20000 100 5 14700 25 6666 5 8 -40 3",
                shadowOf(settings).getResultIntent().getStringExtra("params"));
        assertEquals(0.5f, OTDRParamsUtils.getInstance().getOtdrParams().getSpliceLoss(), 0);

        OTDRSettingActivity again = Robolectric.buildActivity(OTDRSettingActivity.class).setup().get();
        assertEquals("Auto,Manual*", labels(again, R.id.labels_type));
        assertEquals("500m,1Km,2Km,5Km,10Km,20Km*,40Km", labels(again, R.id.labels_range));
        assertEquals("30ns,50ns,100ns*", labels(again, R.id.labels_plusWidth));
        assertEquals("Average,Real time*", labels(again, R.id.labels_model));
        assertEquals("Real time*", labels(again, R.id.labels_time));
        assertEquals("1.470", ((TextView) again.findViewById(R.id.tv_refraction)).getText().toString());
        assertEquals("25dB", ((TextView) again.findViewById(R.id.tv_end)).getText().toString());
        assertEquals("0.5", ((TextView) again.findViewById(R.id.ll_loss).findViewById(R.id.tv_text1)).getText().toString());
    }
}
