/*
 * Chart view that installs MyLineChartRenderer at init and passes it marker points, trace samples,
 * event labels, refract and frequency params and an A/B callback. The flag from setLineFlag
 * decides how a single-finger touch is used: it drags the A cursor, drags the B cursor, or goes to
 * the library's normal pan and zoom handling. A forwarded touch only stores a pixel point on the
 * renderer. The next draw snaps that point to a trace sample.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

public class MyLineChart extends LineChart {

    private int lineType = 0;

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
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Setting mRenderer here, after super.init(), is what makes every cast to
        // MyLineChartRenderer in this class valid; without it each setter below would fail its
        // cast.
        mRenderer = new MyLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setPoint(List<Float[]> dataList){
        ((MyLineChartRenderer) mRenderer).setPoint(dataList);
        invalidate();
    }

    public void setMarkPointSelected(int index){
        ((MyLineChartRenderer) mRenderer).setIndexMarkSelected(index);
        invalidate();
    }

    /**
     * Unlike setPoint and setMarkPointSelected, this and the next setters do not invalidate, so
     * new values show only on the next redraw.
     */
    public void setParams(float refract, int frequency){
        ((MyLineChartRenderer) mRenderer).setParams(refract, frequency);
    }

    /**
     * 0 leaves touches to the chart; 1 routes them to the A cursor and 2 to the B cursor.
     */
    public void setLineFlag(int flag){
        lineType = flag;
    }
    public void setData(List<Float[]> dataSet){
        ((MyLineChartRenderer)mRenderer).setDataSet(dataSet);
    }


    public void setLineDataCallBack(MyLineChartRenderer.LineDataCallBack lineDataCallBack){
        ((MyLineChartRenderer)mRenderer).setLineDataCallBack(lineDataCallBack);
    }

    public void setEventArray(String[] eventArray){
        ((MyLineChartRenderer) mRenderer).setEventArray(eventArray);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger DOWN or MOVE is consumed, so UP, cancel and multi-finger gestures such
        // as pinch-zoom still reach the chart. A positive flag other than 1 or 2 consumes the
        // touch without moving either cursor.
        if(lineType > 0){
            if(event.getPointerCount() == 1 && (event.ACTION_MOVE == event.getAction() || event.getAction() == event.ACTION_DOWN)){
                Float[] point = new Float[2];
                point[0] = event.getX();
                point[1] =event.getY();
                if(lineType == 1){
                    ((MyLineChartRenderer) mRenderer).updateALine(point);
                }else if(lineType == 2){
                    ((MyLineChartRenderer) mRenderer).updateBLine(point);
                }
                invalidate();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
