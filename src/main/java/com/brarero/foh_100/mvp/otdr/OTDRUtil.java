/*
 * Static helpers for the OTDR chart: they turn a distance, interval and speed into a scaled value,
 * zoom a LineChart along the x axis, and map a raw sample to a float.
 */
package com.brarero.foh_100.mvp.otdr;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;

public class OTDRUtil {

    public static float getDSP(long distance, long intervel, long speed) {
        // Math.pow returns a double, so the division is floating point; distance 2, interval 1 and
        // speed 1 give 2/2000000*10000 = 0.01.
        return (float) (distance / (intervel * 2 * speed * Math.pow(10, 6)) * 10000);
    }

    public static void chartXZoom(LineChart mLineChart, int scale, int screenWidth) {
        // 设置缩放比例
        float sc = 1568 + screenWidth - 40;
        // Zoom is 1 while scale fits within sc and scale/sc beyond that; with screenWidth 1080, sc
        // is 2608, and a scale of 5216 gives 2.
        float xZoom = scale / (sc >= scale ? scale : sc);

        Matrix matrix = new Matrix();
        // x轴缩放
        matrix.postScale(xZoom, 1f);
        // 在图表动画显示之前进行缩放
        mLineChart.getViewPortHandler().refresh(matrix, mLineChart, false);
        // x轴执行动画
        mLineChart.animateX(500);

        mLineChart.invalidate();
    }

    private static float getXZoom(int scale) {
        if (scale < 392) {
            return 1;
        }
        return scale / 392.0f;
    }

    public static float getValue(int value) {
        // Inverts around 65535 and scales by 1000, so 65535 gives 0 and 0 gives 65.535.
        return (65535 - value) / 1000.0f;
    }
}
