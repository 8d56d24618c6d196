package com.brarero.foh_100.mvp.otdr;

/**
 * A test range with the pulse widths it allows. A negative range is in metres, a positive one in
 * kilometres.
 */
public class OTDRSetting {
    private int range;
    private int[] pulsWidth;

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int[] getPulsWidth() {
        return pulsWidth;
    }

    public void setPulsWidth(int[] pulsWidth) {
        this.pulsWidth = pulsWidth;
    }
}
