package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: when enabled, the chart draws a colour box and the label
 * of each labelled data set below the content.
 */
public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
