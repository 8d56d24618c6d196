/*
 * Extends the library line renderer to paint numbered event markers and two vertical cursors,
 * labelled A and B, on top of the chart values. Data comes in through setters: marker points, the
 * sample trace used for snapping, event labels, and the params that turn a distance into a sample
 * index. Each drawValues pass first refreshes the visible content rectangle and value range, then
 * draws the markers, then the A cursor, then B. A touched pixel stored by updateALine or
 * updateBLine is snapped to a trace sample on the next pass. That sample is kept as the cursor's
 * value position and reported to the registered callback.
 */
package com.brarero.otdr.widget;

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
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brarero.otdr.utils.OTDRUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLineChartRenderer extends LineChartRenderer {

    /**
     * Marker sizes in pixels: vLength is the stem length above the point, and rect is half the
     * width of the square drawn on the stem.
     */
    float hLength = Utils.convertDpToPixel(15),vLength = Utils.convertDpToPixel(24), rect = Utils.convertDpToPixel(4);
    float textX= Utils.convertDpToPixel(1),textY= Utils.convertDpToPixel(3);

    /**
     * Visible y value range, recomputed on each drawValues pass; cursors span from yMin to near
     * yMax, so they cover the visible plot at any zoom.
     */
    float yMin,yMax;


    boolean isShowHLPoint = true;

    float textSixe = 8f;

    /**
     * Pixel bounds of the content area, refreshed at the start of each drawValues pass. The
     * drawing helpers skip anything outside them, so they must run only after that refresh.
     */
    float xLimit = 0,xEndLimit = 0;
    float yTopLimit = 0,yBottomLimit = 0;

    /**
     * Cursor positions in chart values (x, y), not pixels; set by setALine/setBLine or by snapping
     * a touch.
     */
    private Float[] aLine = null;


    Float[] bLine = null;

    int mWidth;

    private List<Float[]> dataList = new ArrayList<>();


    private List<Float[]> dataSet = new ArrayList<>();
    /**
     * Pending touch positions in raw pixels. While one is non-null its stored cursor is not drawn
     * directly; a successful snap clears it.
     */
    private Float[] touchALine = null;
    private Float[] touchBLine = null;

    /**
     * Both are passed to OTDRUtil.getDSP, whose result divides a touched x value to get an index
     * into dataSet.
     */
    private float refract = 1.4685f;
    private int frequency = 400;

    /**
     * Marker numbers start at 1, so -1 highlights none.
     */
    private int indexMarkSelected = -1;

    private String[] eventArray;

    public MyLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                               ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setPoint(List<Float[]> dataList){
        this.dataList = dataList;
    }
    public void setALine(Float[] x){
        this.aLine = x;
    }

    public void setBLine(Float[] y){
        this.bLine = y;
    }

    public void setDataSet(List<Float[]> dataSet){
        this.dataSet = dataSet;
    }

    public void updateALine(Float[] point){
        this.touchALine = point;
    }

    public void updateBLine(Float[] point){
        this.touchBLine = point;
    }

    public void setParams(float refract, int frequency){
        this.refract = refract;
        this.frequency =frequency;
    }

    public void setEventArray(String[] eventArray){
        this.eventArray = eventArray;
    }

    public void setIndexMarkSelected(int index){
        this.indexMarkSelected = index;
    }

    @Override
    public void drawValues(Canvas c) {
        // Library values are drawn first, so markers and cursors paint over them.
        super.drawValues(c);

        if(isShowHLPoint) {
            LineData lineData = mChart.getLineData();
            LineDataSet set = (LineDataSet) lineData.getDataSetByIndex(0);
            ViewPortHandler viewPortHandler = ((LineChart) mChart).getViewPortHandler();

            // Mapping the content corners back to values gives the visible y range: the top-left
            // corner holds the max and the bottom-right the min.
            MPPointD topleft = ((LineChart) mChart).getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop(), YAxis.AxisDependency.LEFT);
            MPPointD bottomRight = ((LineChart) mChart).getValuesByTouchPoint(viewPortHandler.contentRight(), viewPortHandler.contentBottom(), YAxis.AxisDependency.LEFT);

            xLimit = viewPortHandler.getContentRect().left;
            xEndLimit = viewPortHandler.getContentRect().right;
            yTopLimit = viewPortHandler.getContentRect().top;
            yBottomLimit = viewPortHandler.getContentRect().bottom;

            yMin = (float) bottomRight.y;
            yMax = (float) topleft.y;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setTextSize(Utils.convertDpToPixel(textSixe));
            int i = 0;
            // The counter makes the first point 1; it is the default label and also the number
            // matched against indexMarkSelected and eventArray.
            if(dataList != null) {
                for (Float[] point : dataList) {
                    i++;
                    drawLowPoint(point, i, trans, paint, c);
                }
            }

            if(touchALine != null) {
                paint.setColor(Color.parseColor("#00BFFF"));
                updateToALine(touchALine, trans, paint, c);
                // The callback fires with the current aLine and bLine even when the snap found no
                // sample, so it may receive the previous A position.
                if(mLineDataCallBack != null){
                    mLineDataCallBack.onData(aLine,bLine);
                }
            }else{
                // The stored cursor is drawn only when no touch is pending; while a touch stays
                // pending (index out of range), the A cursor is not drawn.
                if(aLine != null){
                    paint.setColor(Color.parseColor("#00BFFF"));
                    drawALine(aLine,trans,paint,c);
                }
            }

            if(touchBLine != null) {
                paint.setColor(Color.parseColor("#FF4500"));
                updateToBLine(touchBLine, trans, paint, c);
                if(mLineDataCallBack != null){
                    mLineDataCallBack.onData(aLine,bLine);
                }
            }else{
                if(bLine != null){
                    paint.setColor(Color.parseColor("#FF4500"));
                    drawBLine(bLine,trans,paint,c);
                }
            }
        }
    }

    // (distance,value)
    private void drawLowPoint(Float[] point,int index, Transformer trans, Paint paint,Canvas canvas){
        MPPointD pixels = trans.getPixelForValues(point[0], point[1]);
        float  y = (float) pixels.y, x = (float) pixels.x;
        // Points outside the content rectangle, horizontally or vertically, are skipped so markers
        // never paint over the axes.
        if(xLimit > x || xEndLimit < x)
            return;
        if(y > yBottomLimit || y < yTopLimit){
            return;
        }


        //画竖线
        if(index == indexMarkSelected){
            paint.setColor(Color.parseColor("#FF0000"));
        }else{
            paint.setColor(Color.parseColor("#FF8C00"));
        }
        paint.setStrokeWidth(2f);
        float lx = Utils.convertDpToPixel(("" + point[1]).length() * Utils.convertDpToPixel(2.7f));
        // The stem runs vLength above the point and a third of that below; the square sits halfway
        // up the stem, where the label is written.
        canvas.drawLine(x, y - vLength, x, y + vLength/3, paint);
        // 画矩形
        canvas.drawRect(new Rect((int)(x - rect), (int)(y - vLength/2 - rect), (int)(x + rect), (int)(y - vLength/2 + rect)),paint);

        //画文字
        paint.setColor(Color.WHITE);
        String text = ""+index;
        // With eventArray set, marker n shows eventArray[n-1], so the array needs at least as many
        // entries as dataList or this throws.
        if(eventArray != null){
            text = eventArray[index - 1];
        }

        canvas.drawText(text, x + textX - rect, y - vLength/2 + textY, paint);
    }

    private void drawALine(Float[] point, Transformer trans, Paint paint,Canvas canvas){
        MPPointD pixels = trans.getPixelForValues(point[0], point[1]);
        MPPointD pixels2 = trans.getPixelForValues(point[0]+2, yMin);
        // The top end sits 5% below the visible max: yMin -10 and yMax 30 give 30 - 40*0.05 = 28.
        // This leaves the top row for the B label.
        MPPointD pixels3 = trans.getPixelForValues(point[0], yMax - (yMax - yMin) * 0.05f);
        float   x = (float) pixels.x;
        // A line left or right of the view is not drawn.
        if(xLimit > x || xEndLimit < x)
            return;
        float   y2 = (float) pixels2.y;
        float   y3 = (float)pixels3.y;
        float   y = (float)pixels.y;
        paint.setStrokeWidth(3f);
        //画竖线
        canvas.drawLine(x,y2,x,y3,paint);
        //写字
        canvas.drawText("A: "+formatNumber1(point[0]) + "Km,"+formatNumber(point[1])+"dB",x + 4,y3,paint);
    }

    private void updateToALine(Float[] point, Transformer trans, Paint paint,Canvas canvas){

        // Only x of the touched point, now in chart values, is used. It is divided by the spacing
        // and truncated to a sample index, e.g. x 3.7 with spacing 0.5 gives index 7.
        MPPointD pixels = trans.getValuesByTouchPoint(point[0], point[1]);
        double pixelDsp;
        int index;
        Float[] toPoint = new Float[2];
        pixelDsp = OTDRUtil.getDSP(299792458, (long) refract, frequency);
        index = (int)(pixels.x / pixelDsp);
        // An out-of-range index (left of zero or past the trace end) draws nothing and leaves
        // touchALine pending for the next pass.
        if(dataSet.size() > index && index >= 0){
            try {
                toPoint[0] = dataSet.get(index)[0];
                toPoint[1] = dataSet.get(index)[1];
                // Storing the snapped sample and clearing the touch lets later passes draw aLine
                // through drawALine without snapping again.
                aLine = toPoint;
                touchALine = null;
                drawALine(toPoint,trans,paint,canvas);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void drawBLine(Float[] point, Transformer trans, Paint paint,Canvas canvas){
        MPPointD pixels = trans.getPixelForValues(point[0], point[1]);
        MPPointD pixels2 = trans.getPixelForValues(point[0]+2, yMin);
        // Factor 0 puts B's top at the visible max, with its label 4 px above it, one row above
        // A's label.
        MPPointD pixels3 = trans.getPixelForValues(point[0], yMax - (yMax - yMin) * 0);
        float   x = (float) pixels.x;
        if(xLimit > x || xEndLimit < x)
            return;
        float   y2 = (float) pixels2.y;
        float   y3 = (float)pixels3.y;
        float   y = (float)pixels.y;
        paint.setStrokeWidth(3f);
        //画竖线
        canvas.drawLine(x,y2,x,y3,paint);
        //写字
        canvas.drawText("B: "+formatNumber1(point[0]) + "Km,"+formatNumber(point[1])+"dB",x + 4,y3 - 4,paint);
    }

    /**
     * Same snapping as updateToALine, but it writes bLine and clears touchBLine.
     */
    private void updateToBLine(Float[] point, Transformer trans, Paint paint,Canvas canvas){

        MPPointD pixels = trans.getValuesByTouchPoint(point[0], point[1]);
        double pixelDsp;
        int index;
        Float[] toPoint = new Float[2];
        pixelDsp = OTDRUtil.getDSP(299792458, (long) refract, frequency);
        index = (int)(pixels.x / pixelDsp);
        if(dataSet.size() > index && index >= 0){
            try {
                toPoint[0] = dataSet.get(index)[0];
                toPoint[1] = dataSet.get(index)[1];
                bLine = toPoint;
                touchBLine = null;
                drawBLine(toPoint,trans,paint,canvas);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private float formatNumber(float num){
        // Rounds to 2 decimals: 1.23456 becomes 123.456, then 123, then 1.23.
        return  (float)(Math.round(num * 100)) / 100;
    }

    private float formatNumber1(float num){
        // Rounds to 3 decimals: 1.23456 becomes 1234.56, then 1235, then 1.235.
        return  (float)(Math.round(num * 1000)) / 1000;
    }

    private LineDataCallBack mLineDataCallBack;

    public void setLineDataCallBack(LineDataCallBack lineDataCallBack){
        this.mLineDataCallBack = lineDataCallBack;
    }

    /**
     * Receives both cursor positions as (x, y) value pairs after a touch-driven pass; either may
     * be null if that cursor was never placed.
     */
    public interface LineDataCallBack{
        void onData(Float[] ALine, Float[] BLine);
    }

}
