/*
 * Chart helpers for a LineChart: chartXZoom scales the X axis from a point count and an index,
 * then animates the redraw.
 */
package com.brarero.foh_100_fr.util;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;

public class OTDRUtil {
    public static void chartXZoom(LineChart mChart, int pointCount, int maxPointIndex) {
        float maxTimeStampIndex = (1568 + maxPointIndex) - 40;
        // Divides in float by the smaller of pointCount and maxTimeStampIndex, so zoom is at least
        // 1 for positive values: 4000 points with maxPointIndex 472 give 4000 / 2000 = 2.0.
        float zoom = pointCount / (maxTimeStampIndex >= pointCount ? pointCount : maxTimeStampIndex);
        final Matrix touchMatrix = new Matrix();
        touchMatrix.postScale(zoom, 1);
        // Only the X scale changes, and Y stays at 1.
        mChart.getViewPortHandler().refresh(touchMatrix, mChart, false);
        mChart.animateX(500);
        mChart.invalidate();

    }

    /**
     * 设置图表X轴拉伸参数
     */
    private static float getXZoom(int pointCount) {
        // Below 392 points there is no stretch; otherwise the stretch is proportional, so 784
        // points give 2.0.
        if (pointCount < 392) return 1;
        else
            return pointCount / 392.0f;
    }
}
