package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's LineChartRenderer: draws the chart's data sets as lines (and
 * circles), then their values. The chart calls drawData and then drawValues on every frame, so
 * a subclass that overrides drawValues draws on top of the lines.
 */
public class LineChartRenderer {
    /**
     * Values are written only while at most this many points of a set are in view.
     */
    private static final int MAX_VISIBLE_VALUES = 100;

    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Pixel x/y pairs of the first phaseX share of the set's entries.
     */
    private float[] pixels(ILineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY();
        }
        mChart.getTransformer(set.getAxisDependency()).valuesToPixels(pts);
        return pts;
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            float[] pts = pixels(set);
            int count = pts.length / 2;
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            if (count > 1) {
                float[] lines = new float[(count - 1) * 4];
                for (int j = 0; j < count - 1; j++) {
                    System.arraycopy(pts, 2 * j, lines, 4 * j, 4);
                }
                c.drawLines(lines, mRenderPaint);
            }
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < count; j++) {
                    c.drawCircle(pts[2 * j], pts[2 * j + 1], Utils.convertDpToPixel(4f), mRenderPaint);
                }
            }
        }
    }

    /**
     * Writes each point's y value above it, for sets that draw values and have few enough points
     * in view to read them.
     */
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setTextAlign(Paint.Align.CENTER);
        mRenderPaint.setTextSize(Utils.convertDpToPixel(9f));
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            float[] pts = pixels(set);
            int visible = 0;
            for (int j = 0; j < pts.length; j += 2) {
                if (pts[j] >= mViewPortHandler.contentLeft() && pts[j] <= mViewPortHandler.contentRight()) {
                    visible++;
                }
            }
            if (visible > MAX_VISIBLE_VALUES) {
                continue;
            }
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < pts.length; j += 2) {
                if (pts[j] >= mViewPortHandler.contentLeft() && pts[j] <= mViewPortHandler.contentRight()) {
                    String text = String.format(Locale.getDefault(), "%.1f", set.getEntryForIndex(j / 2).getY());
                    c.drawText(text, pts[j], pts[j + 1] - Utils.convertDpToPixel(5f), mRenderPaint);
                }
            }
        }
        mRenderPaint.setTextAlign(Paint.Align.LEFT);
    }
}
