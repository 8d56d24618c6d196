package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's AMapLocation: a platform Location plus an error code, 0 when it holds a
 * fix.
 */
public class AMapLocation extends Location {
    public static final int NO_ERROR = 0;
    /**
     * The app may not read the location.
     */
    public static final int ERROR_NO_PERMISSION = 12;
    /**
     * No provider has a fix yet.
     */
    public static final int ERROR_NO_FIX = 13;

    private final int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = NO_ERROR;
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
