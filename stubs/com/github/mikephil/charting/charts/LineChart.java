/*
 * Draws line charts in one view with only part of MPAndroidChart's LineChart. prepare() recomputes
 * the content offsets and the value-to-pixel fits on every setData, size change and draw, so axis
 * or legend settings changed after setData show on the next draw. Some styling that the library
 * reads from the axes and legend is fixed here, as noted where it is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Axis;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served by any registry reachable
 * here). It lays out a content rectangle inside the axis labels, fits the data's x range and
 * each y axis' range to it, draws grid, labels, border, legend and description, and hands the
 * lines to mRenderer (drawData, then drawValues). One finger pans and two fingers zoom the
 * content when zoomed in. init() runs from every constructor and sets up the protected fields
 * that subclasses use.
 */
public class LineChart extends ViewGroup implements LineDataProvider {

    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private LineData mData;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Legend mLegend;
    private Description mDescription;
    private Transformer mLeftTransformer;
    private Transformer mRightTransformer;
    private boolean mDrawBorders;
    private float mBorderWidth = 1f;
    private int mBorderColor = Color.BLACK;
    private Paint mPaint;
    private ScaleGestureDetector mScaleDetector;
    private float mLastX = Float.NaN;
    private float mLastY = Float.NaN;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(Utils.convertDpToPixel(10f));
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        mLeftTransformer = new Transformer(mViewPortHandler);
        mRightTransformer = new Transformer(mViewPortHandler);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix m = new Matrix(mViewPortHandler.getZoomMatrix());
                // Both axes scale by the same factor here. Unless pinch zoom is turned on, the
                // library scales x and y separately, by how far the fingers move along each.
                m.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX() - mViewPortHandler.contentLeft(),
                        detector.getFocusY() - mViewPortHandler.contentBottom());
                mViewPortHandler.refresh(m, LineChart.this, true);
                return true;
            }
        });
    }

    public void setData(LineData data) {
        mData = data;
        prepare();
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightTransformer : mLeftTransformer;
    }

    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return getTransformer(axis).getValuesByTouchPoint(x, y);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * Width in dp.
     */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /**
     * Draws the lines from left to right over the given time.
     */
    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    /**
     * Children are left where they are, while the library's chart lays every child out over its
     * whole bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        prepare();
    }

    private boolean showsLabels(Axis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    /**
     * {min, max} of the y values of the sets on the given side, or of all sets if none is there.
     */
    private float[] yRange(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                if (pass == 1 || set.getAxisDependency() == axis.getAxisDependency()) {
                    for (int j = 0; j < set.getEntryCount(); j++) {
                        min = Math.min(min, set.getEntryForIndex(j).getY());
                        max = Math.max(max, set.getEntryForIndex(j).getY());
                    }
                }
            }
        }
        return min > max ? axis.getRange(0f, 0f) : axis.getRange(min, max);
    }

    /**
     * Sets the content rectangle and fits the value ranges to it.
     */
    private void prepare() {
        if (mData == null) {
            return;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        float[] left = yRange(mAxisLeft);
        float[] right = yRange(mAxisRight);
        float pad = Utils.convertDpToPixel(5f);
        float textHeight = mPaint.descent() - mPaint.ascent();
        float offsetLeft = pad;
        float offsetRight = pad;
        float offsetTop = pad;
        float offsetBottom = pad;
        if (showsLabels(mAxisLeft)) {
            offsetLeft += labelWidth(mAxisLeft, left) + pad;
        }
        if (showsLabels(mAxisRight)) {
            offsetRight += labelWidth(mAxisRight, right) + pad;
        }
        if (showsLabels(mXAxis)) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += textHeight + pad;
            } else {
                offsetTop += textHeight + pad;
            }
        }
        if (mLegend.isEnabled()) {
            offsetBottom += textHeight + pad;
        }
        mViewPortHandler.setContentOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);
        mLeftTransformer.fitValues(xMin, xMax, left[0], left[1]);
        mRightTransformer.fitValues(xMin, xMax, right[0], right[1]);
    }

    private float labelWidth(YAxis axis, float[] range) {
        float step = step(range[1] - range[0], axis.getLabelCount());
        return Math.max(mPaint.measureText(format(range[0], step)), mPaint.measureText(format(range[1], step)));
    }

    /**
     * A round step (1, 2 or 5 times a power of ten) that splits range into about count parts.
     */
    private static float step(float range, int count) {
        if (!(range > 0f)) {
            return 0f;
        }
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (float) ((n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * magnitude);
    }

    private static String format(double value, float step) {
        int decimals = step >= 1f || step <= 0f ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The message is fixed here. The library draws the text set by setNoDataText, with
            // this one as the default.
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        prepare();
        RectF content = mViewPortHandler.getContentRect();
        drawXAxis(canvas, content);
        drawYAxis(canvas, content, mAxisLeft, mLeftTransformer, true);
        drawYAxis(canvas, content, mAxisRight, mRightTransformer, false);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mBorderWidth));
            canvas.drawRect(content, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        int save = canvas.save();
        canvas.clipRect(content);
        mRenderer.drawData(canvas);
        canvas.restoreToCount(save);
        mRenderer.drawValues(canvas);
        drawLegendAndDescription(canvas);
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        double from = mLeftTransformer.getValuesByTouchPoint(content.left, content.bottom).x;
        double to = mLeftTransformer.getValuesByTouchPoint(content.right, content.bottom).x;
        float step = step((float) (to - from), mXAxis.getLabelCount());
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float pad = Utils.convertDpToPixel(5f);
        float labelY = bottom ? content.bottom + pad - mPaint.ascent() : content.top - pad - mPaint.descent();
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (long i = step > 0 ? (long) Math.ceil(from / step) : 0; step > 0 && i * (double) step <= to; i++) {
            float x = (float) mLeftTransformer.getPixelForValues((float) (i * (double) step), 0f).x;
            if (mXAxis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, mXAxis, x, content.top, x, content.bottom);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(format(i * (double) step, step), x, labelY, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(Color.GRAY);
        float axisY = bottom ? content.bottom : content.top;
        canvas.drawLine(content.left, axisY, content.right, axisY, mPaint);
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, Transformer t, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        double from = t.getValuesByTouchPoint(content.left, content.bottom).y;
        double to = t.getValuesByTouchPoint(content.left, content.top).y;
        float step = step((float) (to - from), axis.getLabelCount());
        float pad = Utils.convertDpToPixel(5f);
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (long i = step > 0 ? (long) Math.ceil(from / step) : 0; step > 0 && i * (double) step <= to; i++) {
            float y = (float) t.getPixelForValues(0f, (float) (i * (double) step)).y;
            if (axis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, axis, content.left, y, content.right, y);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(axis.getTextColor());
                float x = left ? content.left - pad : content.right + pad;
                canvas.drawText(format(i * (double) step, step), x, y - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        // The axis line is always gray here, whatever is set on the axis. The library takes the
        // axis line's color and width from the axis.
        mPaint.setColor(Color.GRAY);
        float axisX = left ? content.left : content.right;
        canvas.drawLine(axisX, content.top, axisX, content.bottom, mPaint);
    }

    /**
     * Grid lines are always light gray and 1 px wide here. The library takes their color and width
     * from the axis' grid settings.
     */
    private void drawGridLine(Canvas canvas, Axis axis, float x1, float y1, float x2, float y2) {
        mPaint.setColor(Color.LTGRAY);
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        canvas.drawLine(x1, y1, x2, y2, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void drawLegendAndDescription(Canvas canvas) {
        float pad = Utils.convertDpToPixel(5f);
        float baseline = getHeight() - pad - mPaint.descent();
        if (mLegend.isEnabled()) {
            float x = pad;
            float box = -mPaint.ascent() * 0.8f;
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                if (set.getLabel() == null || set.getLabel().isEmpty()) {
                    continue;
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
                x += box + pad;
                // Legend labels are always black here. The library uses the legend's own text
                // color and size.
                mPaint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x, baseline, mPaint);
                x += mPaint.measureText(set.getLabel()) + 2 * pad;
            }
        }
        if (mDescription != null && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - pad, baseline, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Touch only pans and pinch-zooms here: a tap highlights no value, and there is no double-tap
     * zoom or fling. The library does all of these by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && !Float.isNaN(mLastX)) {
                    Matrix m = new Matrix(mViewPortHandler.getZoomMatrix());
                    m.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mViewPortHandler.refresh(m, this, true);
                }
                mLastX = event.getPointerCount() == 1 ? event.getX() : Float.NaN;
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                mLastX = Float.NaN;
                break;
        }
        return true;
    }
}
