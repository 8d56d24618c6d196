package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: a text the chart draws in its bottom-right corner.
 */
public class Description {
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
