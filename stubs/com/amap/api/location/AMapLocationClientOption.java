package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationClientOption: which platform providers to use and how often to
 * report.
 */
public class AMapLocationClientOption {

    /**
     * Battery_Saving uses the network provider, Device_Sensors GPS, Hight_Accuracy both.
     */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /**
     * Milliseconds between reports; at least 1000.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
