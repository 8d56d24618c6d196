/*
 * Checks the launcher hub and its Bluetooth connect screen under Robolectric. The hub is built
 * from the manifest's launch intent, so the test follows whichever activity the manifest names.
 * Its buttons and menu are clicked, and each started intent is taken off the shadow's queue and
 * checked by class. Connecting goes through connectFrom, which lays out the device list and taps
 * the device row, and then connectAndWaitForTitle, which waits for the connect screen to finish
 * and the hub title to show model and PON mode.
 */
package com.brarero.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.bluetooth.ConnectBluetoothActivity;
import com.brarero.foh_100.mvp.otdr.NewOTDRActivity;
import com.brarero.foh_100.mvp.system.SystemActivity;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.data.CardInfo;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The hub (launcher) and the Bluetooth connect screen, on the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Each test sets rig.device fields, such as voaVersion, ponMode or refuseConnect, before
     * calling rig.start().
     */
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() {
        rig.close();
    }

    /** The launcher activity of the manifest, started as Android starts it. */
    static ActivityController<Activity> launchHub() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the hub class is
        // never named in this file.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> hubClass = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // Returns the controller so callers can pause, resume or destroy the hub.
        return Robolectric.buildActivity(hubClass, launch).setup();
    }


    private static Class<?> classOf(Intent intent) {
        try {
            // ClassNotFoundException is wrapped in an AssertionError, so an unknown target fails
            // the test like any assertion and callers need no throws clause.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hubShowsItsEntriesAndOpensTheModes() throws Exception {
        rig.start();
        Activity hub = launchHub().get();
        // Before any connection, the action bar shows the plain title and the connect panel is
        // visible.
        assertEquals("FOH-100", ((AppCompatActivity) hub).getSupportActionBar().getTitle().toString());
        assertTrue(hub.findViewById(R.id.ll_connect).isShown());

        // Each click is followed by getNextStartedActivity, which removes the intent, so each
        // assertion sees only the intent its own click started.
        hub.findViewById(R.id.ll_check).performClick();
        assertEquals(com.brarero.foh_100.ui.MainActivity.class, classOf(shadowOf(hub).getNextStartedActivity()));
        hub.findViewById(R.id.ll_otdr).performClick();
        assertEquals(NewOTDRActivity.class, classOf(shadowOf(hub).getNextStartedActivity()));
        hub.findViewById(R.id.ll_install).performClick();
        assertEquals(com.brarero.foh_100_fr.ui.MainActivity.class, classOf(shadowOf(hub).getNextStartedActivity()));
        hub.findViewById(R.id.btn_connect).performClick();
        assertEquals(ConnectBluetoothActivity.class, classOf(shadowOf(hub).getNextStartedActivity()));

        shadowOf(hub).clickMenuItem(R.id.system_info);
        Intent system = shadowOf(hub).getNextStartedActivity();
        assertEquals(SystemActivity.class, classOf(system));
        // The system-info intent carries a CardInfo extra keyed by that class's full name.
        assertTrue(system.hasExtra(CardInfo.class.getName()));
    }

    /** Taps the stand-in device in the connect screen opened from the hub's button. */
    private ActivityController<ConnectBluetoothActivity> connectFrom(Activity hub) {
        hub.findViewById(R.id.btn_connect).performClick();
        // The connect screen is built from the intent the hub button started, which keeps its
        // extras.
        ActivityController<ConnectBluetoothActivity> connect = Robolectric.buildActivity(
                ConnectBluetoothActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        RecyclerView list = connect.get().findViewById(R.id.bluetooth_recycler_view);
        // measure(0, 0) with unspecified specs, then a 1000 by 2000 layout, make the RecyclerView
        // bind its rows. Without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // header "paired", the stand-in device, header "found"
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the device row between the two headers, and clicking it starts the
        // connection.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return connect;
    }

    private void connectAndWaitForTitle(Activity hub, String title) {
        ActivityController<ConnectBluetoothActivity> connect = connectFrom(hub);
        // The connect screen finishes after a successful connection. Only then is the title waited
        // for, for up to 10000.
        assertTrue(DeviceRig.idleUntil(() -> connect.get().isFinishing(), 5000));
        // contentEquals compares the CharSequence title directly, with no conversion to String.
        assertTrue(DeviceRig.idleUntil(() -> title.contentEquals(
                ((AppCompatActivity) hub).getSupportActionBar().getTitle()), 10000));
    }

    @Test
    public void connectingShowsModelAndGponModeAndHidesTheConnectPanel() throws Exception {
        // VOA 150 with mode 0 gives the plain GPON title, while the next test's 250 with mode 1
        // gives the Pro EPON title.
        rig.device.voaVersion = "150";
        rig.device.ponMode = 0;
        rig.start();
        ActivityController<Activity> hub = launchHub();
        connectAndWaitForTitle(hub.get(), "FPON-100_GPON");
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        // The panel is checked only after a pause and resume of the hub.
        hub.pause().resume();
        assertEquals(View.GONE, hub.get().findViewById(R.id.ll_connect).getVisibility());
    }

    @Test
    public void proModelInEponModeIsTitledSo() throws Exception {
        rig.device.voaVersion = "250";
        rig.device.ponMode = 1;
        rig.start();
        connectAndWaitForTitle(launchHub().get(), "FPON-100Pro_EPON");
    }

    @Test
    public void refusedConnectionIsReportedAndTheScreenStays() throws Exception {
        // The device rejects the link, so the connect screen must stay open and the engine must
        // stay disconnected.
        rig.device.refuseConnect = true;
        rig.start();
        Activity hub = launchHub().get();
        ActivityController<ConnectBluetoothActivity> connect = connectFrom(hub);
        assertTrue(DeviceRig.idleUntil(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(connect.get().isFinishing());
        // The shared ApplicationEngine instance reports no connection.
        assertFalse(ApplicationEngine.getInstance().isConnectState());
    }

    @Test
    public void disconnectFromTheMenuDropsTheLinkAndShowsThePanelAgain() throws Exception {
        rig.start();
        ActivityController<Activity> hub = launchHub();
        connectAndWaitForTitle(hub.get(), "FPON-100_GPON");
        // The disconnect is polled on the engine for up to 5000, not checked at once.
        shadowOf(hub.get()).clickMenuItem(R.id.disconnect_blue);
        assertTrue(DeviceRig.idleUntil(() -> !ApplicationEngine.getInstance().isConnectState(), 5000));
        // A condition that is never true makes idleUntil run the looper for the full 300, so
        // queued UI work completes. The result is ignored on purpose.
        DeviceRig.idleUntil(() -> false, 300);
        hub.pause().resume();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.ll_connect).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndDisconnects() throws Exception {
        rig.start();
        ActivityController<Activity> hub = launchHub();
        connectAndWaitForTitle(hub.get(), "FPON-100_GPON");
        // The first back press only shows the exit tip and keeps the hub open.
        hub.get().onBackPressed();
        String tip = hub.get().getString(R.string.tip_exit_application);
        assertTrue(DeviceRig.idleUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertFalse(hub.get().isFinishing());
        // The second press comes at once, well inside the two-second window, and finishes the hub.
        hub.get().onBackPressed();
        assertTrue(hub.get().isFinishing());
        // After the hub is destroyed, the engine must report the link gone within 5000.
        hub.pause().stop().destroy();
        assertTrue(DeviceRig.idleUntil(() -> !ApplicationEngine.getInstance().isConnectState(), 5000));
    }
}
