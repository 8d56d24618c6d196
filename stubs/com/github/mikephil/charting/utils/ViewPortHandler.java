package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler: the chart's size, the content rectangle inside
 * the axis labels, and the zoom/pan matrix of the content. That matrix works in content pixels
 * with the origin at the content's bottom-left corner, so a plain postScale(sx, 1) zooms in on
 * the start of the x range.
 */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private final Matrix mZoomMatrix = new Matrix();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /**
     * Sets the content rectangle from the room each side needs.
     */
    public void setContentOffsets(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public Matrix getZoomMatrix() {
        return mZoomMatrix;
    }

    /**
     * Takes newMatrix as the content's zoom and pan, limited so that the scale is at least 1 and
     * the zoomed content still covers the whole content rectangle. newMatrix receives the
     * limited values.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        float w = mContentRect.width();
        float h = mContentRect.height();
        float scaleX = Math.max(1f, v[Matrix.MSCALE_X]);
        float scaleY = Math.max(1f, v[Matrix.MSCALE_Y]);
        float transX = Math.min(0f, Math.max(v[Matrix.MTRANS_X], -w * (scaleX - 1f)));
        float transY = Math.max(0f, Math.min(v[Matrix.MTRANS_Y], h * (scaleY - 1f)));
        mZoomMatrix.setValues(new float[]{scaleX, 0f, transX, 0f, scaleY, transY, 0f, 0f, 1f});
        newMatrix.set(mZoomMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }
}
