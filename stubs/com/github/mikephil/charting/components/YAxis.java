package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: the left or right value axis. Without a set minimum or
 * maximum the range is the data's, widened by a tenth on each side.
 */
public class YAxis extends Axis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private Float mAxisMinimum;
    private Float mAxisMaximum;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    /**
     * Returns {min, max} for data that spans [dataMin, dataMax].
     */
    public float[] getRange(float dataMin, float dataMax) {
        float space = dataMax > dataMin ? (dataMax - dataMin) * 0.1f : Math.max(1f, Math.abs(dataMax) * 0.1f);
        float min = mAxisMinimum != null ? mAxisMinimum : dataMin - space;
        float max = mAxisMaximum != null ? mAxisMaximum : dataMax + space;
        if (max <= min) {
            if (mAxisMaximum != null) {
                min = max - 1f;
            } else {
                max = min + 1f;
            }
        }
        return new float[]{min, max};
    }
}
