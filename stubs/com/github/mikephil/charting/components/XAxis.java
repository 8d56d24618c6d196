package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: labels above or below the content.
 */
public class XAxis extends Axis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
