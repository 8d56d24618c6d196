package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's AMapLocation: a platform Location plus an error code, 0 when it holds a
 * fix.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /**
     * The app may not read the location.
     */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /**
     * No provider has a fix yet.
     */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;

    private final int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
