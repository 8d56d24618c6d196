/*
 * Extends the chart library's line renderer so that, after the normal value labels, it paints
 * numbered green tags at the points in dataList and two vertical cursors: A in blue and B in red,
 * each labelled with its x and y value. A cursor comes either from a value pair given by
 * setALine/setBLine or from a pixel position given by updateALine/updateBLine. drawValues converts
 * such a pixel position to an x value, snaps it to a sample in dataSet, stores that sample as the
 * new cursor and clears the pending position, so later frames reuse the snapped value. After each
 * touch-driven update the registered LineDataCallBack receives both cursors. The casts require the
 * chart to be a LineChart and data set 0 to be a LineDataSet.
 */
package com.brarero.foh_100.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brarero.foh_100.mvp.otdr.OTDRUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLineChartRenderer extends LineChartRenderer {
    /**
     * Tag geometry in pixels: a vertical tick of vLength below the point, a horizontal leg of
     * hLength, then a square box with half-side rect; textX and textY offset the "#n" text inside
     * the box.
     */
    float hLength = Utils.convertDpToPixel(15);
    float vLength = Utils.convertDpToPixel(10);
    float rect = Utils.convertDpToPixel(8);
    float textX = Utils.convertDpToPixel(2);
    float textY = Utils.convertDpToPixel(3);
    //是否显示标记点
    boolean isShowHLPoint = true;
    /**
     * Text size in dp; it is converted to pixels each time the paint is built.
     */
    float textSixe = 10;

    /**
     * Both lists hold pairs read as [0] = x value and [1] = y value; dataList gets numbered tags,
     * and dataSet is the full sample list that touch positions snap to.
     */
    private List<Float[]> dataList=new ArrayList<>();
    private List<Float[]> dataSet=new ArrayList<>();
    /**
     * aLine and bLine are cursor positions in chart values, while touchALine and touchBLine are
     * pending pixel positions that are set back to null once they have been snapped.
     */
    private Float[] aLine = null;
    Float[] bLine = null;
    private Float[] touchALine = null;
    private Float[] touchBLine = null;
    private LineDataCallBack mLineDataCallBack;

    public MyLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setPoint(List<Float[]> dataList){
        this.dataList=dataList;
    }

    public void setALine(Float[] aLine){
        this.aLine=aLine;
    }

    public void setBLine(Float[] bLine){
        this.bLine=bLine;
    }

    public void setDataSet(List<Float[]> dataList){
        this.dataSet=dataList;
    }

    /**
     * Stores a pixel position only; the next drawValues turns it into a snapped sample.
     */
    public void updateALine(Float[] aLine){
        this.touchALine=aLine;
    }

    public void updateBLine(Float[] aLine){
        this.touchBLine=aLine;
    }

    int mWidth;

    @Override
    public void drawValues(Canvas c) {
        // The library labels are drawn first so the tags and cursors paint over them.
        super.drawValues(c);
        if (isShowHLPoint) {
            LineData lineData = mChart.getLineData();
            ILineDataSet dataSetForEntry = lineData.getDataSetByIndex(0);
            LineDataSet set = (LineDataSet) dataSetForEntry;
            ViewPortHandler mViewPortHandler = ((LineChart) mChart).getViewPortHandler();
            // Maps the content area's top-left and bottom-right corners to left-axis values,
            // giving the visible y range; drawALine and drawBLine read yMin and yMax, so these
            // must be set before any cursor is drawn.
            MPPointD MPPointD = ((LineChart) mChart).getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), YAxis.AxisDependency.LEFT);
            MPPointD bottomMPPointD = ((LineChart) mChart).getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), YAxis.AxisDependency.LEFT);
            yMin = (float) bottomMPPointD.y;
            yMax = (float) MPPointD.y;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            // One paint is shared, so each branch sets its own colour before drawing.
            Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(Utils.convertDpToPixel(textSixe));
            // index is incremented before use, so tags are numbered from #1.
            int index=0;
            if (dataList!=null){
                for (Float[] data:dataList){
                    index++;
                    drawLowPoint(data,index,trans,paint,c);
                }
            }
            // A pending touch wins over the stored cursor; once it snaps, touchALine is null and
            // later frames take the else branch.
            if (touchALine != null) {
                paint.setColor(Color.parseColor("#1E90FF"));
                updateToALine(touchALine,trans,paint,c);
                // If the snapped index was out of range, aLine keeps its previous value and
                // touchALine stays set, so the snap is retried on the next draw.
                if (mLineDataCallBack!=null){
                    mLineDataCallBack.onData(aLine,bLine);
                }
            }else if(aLine!=null){
                paint.setColor(Color.parseColor("#1E90FF"));
                drawALine(aLine,trans,paint,c);
            }
            if (touchBLine != null) {
                paint.setColor(Color.parseColor("#FF0000"));
                updateToBLine(touchBLine,trans,paint,c);
                if (mLineDataCallBack!=null){
                    mLineDataCallBack.onData(aLine,bLine);
                }
            }else if(bLine!=null){
                paint.setColor(Color.parseColor("#FF0000"));
                drawBLine(bLine,trans,paint,c);
            }

        }
    }

    private void drawLowPoint(Float[] data,int index, Transformer trans, Paint paint, Canvas c) {
        MPPointD pix = trans.getPixelForValues(data[0], data[1]);
        float x = (float) pix.x;
        float y = (float) pix.y;
        paint.setColor(Color.parseColor("#1ab546"));
        paint.setStrokeWidth(2);
        Utils.convertDpToPixel((data[1] + "").length() * Utils.convertDpToPixel(2.7f));
        c.drawLine(x, y, x, y + vLength, paint);
        c.drawLine(x, y + vLength, x + hLength, y + vLength, paint);
        // The box runs from x+hLength to x+hLength+2*rect and is centred vertically on the
        // horizontal leg.
        c.drawRect(new Rect((int) (x + hLength), (int) (y + vLength - rect), (int) (2 * rect + hLength + x), (int) (vLength + y + rect)), paint);
        paint.setColor(Color.WHITE);
        // The label is white so it stands out on the green box.
        c.drawText("#" + (index ), x + hLength + textX, y + vLength + textY, paint);
    }

    float yMax;
    float yMin;


    private void drawALine(Float[] data,Transformer trans,Paint paint,Canvas c){

        MPPointD pix = trans.getPixelForValues(data[0], data[1]);
        // The line spans from the visible bottom to 5% below the visible top; for example, yMin
        // -10 and yMax 30 give a top of 30 - 40*0.05 = 28. Using an x of data[0]+2 shifts the
        // label's left edge just right of the line.
        MPPointD lowData = trans.getPixelForValues(data[0] + 2, yMin);
        MPPointD highData = trans.getPixelForValues(data[0], yMax - (yMax - yMin) * 0.05f);
        float x = (float) pix.x;
        float y = (float) pix.y;
        paint.setStrokeWidth(3f);
        c.drawLine(x, (float) lowData.y, x, (float) highData.y, paint);
        String showValue = formatNumber(data[0]) + "m," + formatNumber(data[1]) + "db";
        // The text baseline sits at the line's top end.
        c.drawText(showValue, (float) lowData.x, (float) highData.y, paint);

    }

    private void updateToALine(Float[] data,Transformer trans,Paint paint,Canvas c){
        MPPointD mpPointD = trans.getValuesByTouchPoint(data[0], data[1]);
        // Divides the touched x value by OTDRUtil.getDSP with fixed arguments, truncates and adds
        // 4; for example, an x of 2.5 times that divisor gives index 2 + 4 = 6.
        int dayPosition = (int) (mpPointD.x / OTDRUtil.getDSP(299792485L, 14685L, 400L)) + 4;
        // A touch outside dataSet draws nothing for this cursor in this frame.
        if (dataSet.size() > dayPosition && dayPosition >= 0) {
            // The values are copied into a new array, so aLine does not share an array with
            // dataSet.
            Float[] entry=new Float[2];
            entry[0]= dataSet.get(dayPosition)[0];
            entry[1]=dataSet.get(dayPosition)[1];
            aLine=entry;
            touchALine=null;
            drawALine(entry, trans, paint, c);
        }
    }

    private void drawBLine(Float[] data,Transformer trans,Paint paint,Canvas c){

        MPPointD pix = trans.getPixelForValues(data[0], data[1]);
        MPPointD lowData = trans.getPixelForValues(data[0] + 2, yMin);
        // The factor 0.0f puts B's line top and label at the very top of the visible range,
        // whereas A's sit 5% lower.
        MPPointD highData = trans.getPixelForValues(data[0], yMax - (yMax - yMin) * 0.0f);
        float x = (float) pix.x;
        float y = (float) pix.y;
        paint.setStrokeWidth(3f);
        c.drawLine(x, (float) lowData.y, x, (float) highData.y, paint);
        String showValue = formatNumber(data[0]) + "m," + formatNumber(data[1]) + "db";
        c.drawText(showValue, (float) lowData.x, (float) highData.y, paint);

    }

    private void updateToBLine(Float[] data,Transformer trans,Paint paint,Canvas c){
        MPPointD mpPointD = trans.getValuesByTouchPoint(data[0], data[1]);
        int dayPosition = (int) (mpPointD.x / OTDRUtil.getDSP(299792485L, 14685L, 400L)) + 4;
        if (dataSet.size() > dayPosition && dayPosition >= 0) {
            Float[] entry=new Float[2];
            entry[0]= dataSet.get(dayPosition)[0];
            entry[1]=dataSet.get(dayPosition)[1];
            bLine=entry;
            touchBLine=null;
            drawBLine(entry, trans, paint, c);
        }
    }

    //保留两位小数
    private float formatNumber(float d) {
        // Rounds to two decimals by scaling by 100; for example, 12.3456 becomes 1234.56, which
        // rounds to 1235 and gives 12.35.
        return (float) Math.round(d * 100) / 100;
    }

    /**
     * Receives the current A and B cursors, either of which may be null, after a touch-driven
     * update is processed.
     */
    public interface LineDataCallBack{
        void onData(Float[] aLine,Float[] bLine);
    }

    public void setLineDataCallBack(LineDataCallBack lineDataCallBack) {
        mLineDataCallBack = lineDataCallBack;
    }
}
