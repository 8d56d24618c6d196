package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's location client (AMap's location service can't be had here): it asks the
 * platform LocationManager for updates from the option's providers and, every interval on the
 * main looper from startLocation() until stopLocation(), reports the newest fix it has (its own
 * or the providers' last known one) to the listener, or an AMapLocation with an error code when
 * there is none.
 */
public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener updates = location -> latest = location;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location latest;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // reported as an error code on each tick while no fix can be had
            }
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        locationManager.removeUpdates(updates);
    }

    private List<String> providers() {
        switch (option.getLocationMode()) {
            case Battery_Saving:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
            case Device_Sensors:
                return Collections.singletonList(LocationManager.GPS_PROVIDER);
            default:
                return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        }
    }

    private void report() {
        if (listener == null) {
            return;
        }
        Location fix = latest;
        int error = AMapLocation.ERROR_NO_FIX;
        for (String provider : providers()) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            } catch (SecurityException e) {
                error = AMapLocation.ERROR_NO_PERMISSION;
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
        }
        listener.onLocationChanged(fix != null ? new AMapLocation(fix) : new AMapLocation(providers().get(0), error));
    }
}
