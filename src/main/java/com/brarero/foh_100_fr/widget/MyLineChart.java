/*
 * Extends the MPAndroidChart LineChart so that drawing goes through MyLineChartRenderer, and
 * forwards point data, data sets and a callback to it. When a line flag of 1 or 2 is set, touches
 * move the A or B line in the renderer rather than driving the chart's own gestures.
 */
package com.brarero.foh_100_fr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;
import com.brarero.foh_100.widget.MyLineChartRenderer;

import java.util.List;

public class MyLineChart extends LineChart {
    private List<Float[]> dataList;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Values of 0 or below leave touch handling to LineChart.
     */
    private int lineType = 0;//0表示不动 1表示A线动 2表示B线动

    @Override
    protected void init() {
        super.init();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Every method below casts mRenderer to this type, so it relies on this replacement having
        // run.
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
     * Unlike setPoint, this does not call invalidate.
     */
    public void setData(List<Float[]> drawDataList) {
        ((MyLineChartRenderer) mRenderer).setDataSet(drawDataList);
    }

    public void setLineDataCallBack(MyLineChartRenderer.LineDataCallBack callBack) {
        ((MyLineChartRenderer) mRenderer).setLineDataCallBack(callBack);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lineType <= 0) {
            return super.onTouchEvent(event);
        }
        // Action value 2 is ACTION_MOVE, so both press and drag update the chosen line with the
        // raw touch coordinates.
        if (2 == event.getAction() || event.getAction() == MotionEvent.ACTION_DOWN) {
            Float[] f = new Float[]{event.getX(), event.getY()};
            if (lineType == 1) {
                ((MyLineChartRenderer) mRenderer).updateALine(f);
            } else if (lineType == 2) {
                ((MyLineChartRenderer) mRenderer).updateBLine(f);
            }
            invalidate();
            // Down and move events are consumed for any positive flag, even one other than 1 or 2,
            // which updates no line.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
