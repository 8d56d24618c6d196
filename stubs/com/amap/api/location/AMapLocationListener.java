package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationListener: receives each location report of an
 * AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
