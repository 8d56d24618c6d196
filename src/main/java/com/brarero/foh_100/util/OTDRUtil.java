/*
 * Zooms a LineChart along the x axis, then animates it.
 */
package com.brarero.foh_100.util;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;

public class OTDRUtil {

    public static void chartXZoom(LineChart mLineChart, int len, int lastX) {
        float ratio;
        // The ratio is len divided by the smaller of len and lastX + 1528, using float division.
        // For example, len 3056 with lastX 0 gives 2.0; a start at or past len gives 1.
        float startPoint = lastX + 1568 - 40;
        ratio = len / (startPoint >= len ? len : startPoint);
        Matrix matrix = new Matrix();
        //x轴放大的比例
        matrix.postScale(ratio, 1f);
        //在图表动画显示之前进行缩放
        mLineChart.getViewPortHandler().refresh(matrix, mLineChart, false);
        // x轴执行动画
        mLineChart.animateX(500);
        mLineChart.invalidate();

    }

    private static float getXZoom(int len) {
        // 根据最大长度
        if (len < 392) {
            return 1.0f;
        }
        return len / 392f;
    }

}
