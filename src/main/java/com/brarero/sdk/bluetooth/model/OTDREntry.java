package com.brarero.sdk.bluetooth.model;

/**
 * One point of an OTDR trace: x the distance, y the level.
 */
public class OTDREntry {
    private float x;
    private float y;

    public OTDREntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
