package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/**
 * Stand-in for MPAndroidChart's Transformer: maps chart values to view pixels and back. Values
 * are first fitted to the content rectangle (y grows upward), then the viewport's zoom/pan is
 * applied, then the result is moved to the content's bottom-left corner.
 */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private final Matrix mValueToContent = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Fits the value window [xMin, xMax] x [yMin, yMax] to the current content rectangle.
     */
    public void fitValues(float xMin, float xMax, float yMin, float yMax) {
        float dx = xMax > xMin ? xMax - xMin : 1f;
        float dy = yMax > yMin ? yMax - yMin : 1f;
        mValueToContent.reset();
        mValueToContent.postTranslate(-xMin, -yMin);
        mValueToContent.postScale(mViewPortHandler.getContentRect().width() / dx,
                -mViewPortHandler.getContentRect().height() / dy);
    }

    private Matrix valueToPixel() {
        Matrix m = new Matrix(mValueToContent);
        m.postConcat(mViewPortHandler.getZoomMatrix());
        m.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        return m;
    }

    /**
     * Converts x/y value pairs in place into pixel pairs.
     */
    public void valuesToPixels(float[] pts) {
        valueToPixel().mapPoints(pts);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] p = {x, y};
        valuesToPixels(p);
        return new MPPointD(p[0], p[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        Matrix inverse = new Matrix();
        valueToPixel().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return new MPPointD(p[0], p[1]);
    }
}
