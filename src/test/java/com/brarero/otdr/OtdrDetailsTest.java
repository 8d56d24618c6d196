/*
 * Opens OTDRDetailsActivity with fine location granted, checks that its detail view is in the
 * layout and is the one held in odvView, then feeds a GPS fix through the shadow LocationManager.
 * After the main looper runs, the activity must hold the fix's latitude and longitude as strings
 * in the same decimal form.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brarero.otdr.widget.OTDRDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The OTDR details screen opens on its layout and keeps the location fix it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class OtdrDetailsTest {

    @Test
    public void opensAndKeepsTheLocationFix() {
        // Granted before the activity is built, so the permission is already held when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<OTDRDetailsActivity> controller = Robolectric.buildActivity(OTDRDetailsActivity.class).setup();
        OTDRDetailsActivity details = controller.get();
        assertEquals(OTDRDetailView.class, details.findViewById(R.id.odv_view).getClass());
        // odvView must be the same instance the layout holds, not a second view.
        assertEquals(details.odvView, details.findViewById(R.id.odv_view));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to registered listeners; idling the main looper for
        // two seconds lets that delivery and any posted work run.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The stored text must keep the decimals exactly as set, 31.2304 and 121.4737.
        assertEquals("31.2304", details.strLatitude);
        assertEquals("121.4737", details.strLongitude);
        controller.pause().stop().destroy();
    }
}
