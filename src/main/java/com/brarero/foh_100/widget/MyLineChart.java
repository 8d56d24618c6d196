/*
 * Extends the MPAndroidChart line chart with a custom renderer that draws extra points and two
 * movable marker lines, A and B. Data, points and a callback pass straight to that renderer. The
 * flag set by setLineFlag decides whether touches move line A, line B, or go to the chart's normal
 * handling.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

public class MyLineChart extends LineChart {
    private int lineType = 0;
    private List<Float[]> dataList;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        mRenderer = new MyLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setPoint(List<Float[]> dataList) {
        this.dataList = dataList;
        ((MyLineChartRenderer) mRenderer).setPoint(dataList);
        invalidate();
    }

    public void setLineFlag(int lineFlag) {
        lineType = lineFlag;
    }

    /**
     * Unlike setPoint, this does not invalidate the chart.
     */
    public void setData(List<Float[]> dataList) {
        ((MyLineChartRenderer) mRenderer).setDataSet(dataList);
    }

    public void setLineDataCallBack(final MyLineChartRenderer.LineDataCallBack mCallBack) {
        ((MyLineChartRenderer) mRenderer).setLineDataCallBack(mCallBack);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE, so pressing or dragging moves the chosen
        // line to the finger's pixel position. The event is consumed, so the chart's own gestures
        // don't run.
        if (lineType > 0) {
            if (2 == event.getAction() || event.getAction() == 0) {
                Float[] pos = {event.getX(), event.getY()};
                if (lineType == 1) {
                    ((MyLineChartRenderer) mRenderer).updateALine(pos);//更新A线坐标
                } else if (lineType == 2) {
                    ((MyLineChartRenderer) mRenderer).updateBLine(pos);//更新B线坐标
                }
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
