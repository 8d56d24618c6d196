package com.brarero.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.combine.CombineActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.check.CheckFragment;
import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.testing.DeviceRig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps of the check-mode screens as a user takes them. */
final class Screens {
    private Screens() {
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** A screen built and shown; closeAll() ends it. */
    static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return show(type, intent).get();
    }

    /** Ends the screens still open, last first, so that none outlives its test. */
    static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (!OPEN.get(i).get().isDestroyed()) {
                OPEN.get(i).pause().stop().destroy();
            }
        }
        OPEN.clear();
    }

    /** The hub's "check" entry, then the host it opens. */
    static MainActivity openFromHub() {
        CombineActivity hub = open(CombineActivity.class, null);
        hub.findViewById(R.id.ll_check).performClick();
        return open(MainActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    /** The view of the host's (or check screen's) child fragment of the given class. */
    static View screen(MainActivity host, Class<? extends Fragment> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
            if (f instanceof CheckFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return child.getView();
                    }
                }
            }
        }
        throw new AssertionError(type + " not hosted");
    }

    /** Add-table popup: splitter row, before (0) or end (1) mode, OK. */
    static void createTable(MainActivity host, int splitterRow, int mode) {
        host.findViewById(R.id.btn_add).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((com.brarero.foh_100.widget.test.PonTopology4View) popup.findViewById(R.id.pt_pon)).setShowType(mode);
        ((ListView) popup.findViewById(R.id.lv_list)).performItemClick(null, splitterRow, 0);
        popup.findViewById(R.id.tv_ok).performClick();
    }

    /** A port cell as shown: status, then the detail line when it is visible. */
    static String cell(GridView grid, int port) {
        View v = grid.getAdapter().getView(port, null, grid);
        TextView detail = v.findViewById(R.id.tv_detail);
        String status = ((TextView) v.findViewById(R.id.tv_status)).getText().toString();
        return detail.getVisibility() == View.VISIBLE ? status + "|" + detail.getText() : status;
    }

    /** The rows the check screens saved. */
    static List<EndCheckModel> savedRows() {
        return new Gson().fromJson(SharedPreferenceUtils.getString("TableData"),
                new TypeToken<List<EndCheckModel>>() {
                }.getType());
    }

    static void awaitText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        assertTrue("waited for " + text + ", shows " + view.getText(),
                DeviceRig.idleUntil(() -> text.contentEquals(view.getText()), 15000));
    }

    /** The first list in a dialog or popup window. */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a dialog or popup window shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays a list out and clicks the row at position. */
    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The device's last GPS fix. */
    static void locate(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The screen the activity started (for a result or not), built and shown. */
    static <T extends Activity> T started(Activity from, Class<T> type, boolean forResult) {
        Intent intent = forResult ? shadowOf(from).getNextStartedActivityForResult().intent
                : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }
}
