/*
 * Draws a schematic of an optical link: an OLT box and an ONT/ONU box joined by a line along the
 * top, with a trapezoid on that line, all placed as fractions of the view width. The height is
 * fixed at half the width. showPower stores two power strings and turns on the lower section,
 * which adds dashed drop lines, a marker dot and three labelled boxes along the bottom edge.
 * showRssi adds two more values to the right-hand box. setSize moves the marker and the trapezoid,
 * and onDraw always reads whatever fields were last stored.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

/**
 * 测量点View
 */
public class MeasuringPointView extends View {
    /**
     * Width from the measure spec; every coordinate in onDraw is a fraction of it.
     */
    private int mWidth;
    private int mHeight;
    private Paint mGraphPaint;
    private Paint mLinePaint;
    private Paint mDottedLinePaint;
    private Paint mTextPaint;
    private Canvas canvas;
    /**
     * Set to true by showPower and never cleared here; it gates the whole lower section of the
     * drawing.
     */
    private boolean isShow = false;
    private String oltPower;
    private String onuPower;
    private String rxpwr;
    private String txpwr;
    /**
     * A value above 1 shifts the marker left and the trapezoid right by a fifth of the width.
     */
    private int size;

    public MeasuringPointView(Context context) {
        super(context);
        init();
    }

    public MeasuringPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasuringPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the paints once. Text is white so it reads on the blue filled boxes, and the dotted
     * paint draws 4px dashes with 4px gaps.
     */
    private void init() {
        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.FILL);
        mDottedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mDottedLinePaint.setStrokeWidth(4);
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so width 1000 gives a 1000x500 view. Text size is 4% of the
        // width (40 at width 1000), which makes each bottom box exactly three text sizes tall.
        mHeight = (int) (mWidth * 0.5);
        setMeasuredDimension(mWidth, mHeight);
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        Rect oltRectBean = new Rect();
        // The top row spans y from 2% to 18% of the width, with its centre line at 10%; at width
        // 1000 the OLT box is x 25..225, y 20..180.
        oltRectBean.left = (int) (mWidth * 0.025);
        oltRectBean.top = (int) (mWidth * 0.2 * 0.1);
        oltRectBean.right = (int) (mWidth * 0.225);
        oltRectBean.bottom = (int) (mWidth * 0.2 * 0.9);
        canvas.drawRect(oltRectBean, mGraphPaint);
        drawText(canvas, "OLT", (float) (mWidth * 0.125), (float) (mWidth * 0.2 * 0.5));

        Rect onuRectBean = new Rect();
        onuRectBean.left = (int) (mWidth * 0.7725);
        onuRectBean.top = (int) (mWidth * 0.2 * 0.1);
        onuRectBean.right = (int) (mWidth * 0.9725);
        onuRectBean.bottom = (int) (mWidth * 0.2 * 0.9);
        canvas.drawRect(onuRectBean, mGraphPaint);
        // The link runs from the OLT box's right edge to the ONU box's left edge at the row's
        // centre height.
        canvas.drawLine((int) (mWidth * 0.225), (int) (mWidth * 0.2 * 0.5), (int) (mWidth * 0.7725), (int) (mWidth * 0.2 * 0.5), mLinePaint);
        if (isShow) {
            // The software layer is set on every draw of the lower section, before any dashed line
            // is drawn.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            canvas.drawLine(onuRectBean.centerX(), onuRectBean.centerY(), onuRectBean.centerX(), (float) (mHeight * 0.8), mDottedLinePaint);
            float offsetScreen;
            // At width 1000 the marker sits at x 545 when size is at most 1, and at x 345 when
            // size is above 1.
            if (size > 1) {
                offsetScreen = (float) (mWidth * 0.2);
            } else {
                offsetScreen = -(float) (mWidth * 0.0);
            }
            canvas.drawLine((float) (mWidth * 0.545) - offsetScreen, (float) (mWidth * 0.2 * 0.5), (float) (mWidth * 0.545) - offsetScreen, (float) (mHeight * 0.8), mDottedLinePaint);
            canvas.drawCircle((float) (mWidth * 0.545) - offsetScreen, (float) (mWidth * 0.2 * 0.5), 20, mGraphPaint);

            Rect olt_hopRectBean = new Rect();
            // The bottom boxes are width*0.12 tall and touch the bottom edge: at width 1000 they
            // span y 380..500.
            olt_hopRectBean.top = (int) (mHeight - mWidth * 0.2 * 0.2 * 3);
            olt_hopRectBean.bottom = mHeight;
            // The middle box follows the marker's shift, so it stays centred under the dot.
            olt_hopRectBean.left = (int) (mWidth * 0.445 - offsetScreen);
            olt_hopRectBean.right = (int) (mWidth * 0.645 - offsetScreen);
            canvas.drawRect(olt_hopRectBean, mGraphPaint);

            Rect hopOnu_RectBen = new Rect();
            hopOnu_RectBen.left = (int) (mWidth * 0.7725);
            hopOnu_RectBen.top = (int) (mHeight - mWidth * 0.2 * 0.2 * 3);
            hopOnu_RectBen.right = (int) (mWidth * 0.9725);
            hopOnu_RectBen.bottom = mHeight;
            canvas.drawRect(hopOnu_RectBen, mGraphPaint);

            Rect hopOLT_RectBean = new Rect();
            hopOLT_RectBean.left = (int) (mWidth * 0.025);
            hopOLT_RectBean.top = (int) (mHeight - mWidth * 0.2 * 0.2 * 3);
            hopOLT_RectBean.right = (int) (mWidth * 0.225);
            hopOLT_RectBean.bottom = mHeight;
            canvas.drawRect(hopOLT_RectBean, mGraphPaint);

            // Each box holds two lines, at its upper and lower quarter: with top 380 and centreY
            // 440 the offset is 30, which gives y 410 and 470.
            drawText(canvas, "1490mn", hopOLT_RectBean.centerX(), hopOLT_RectBean.centerY() - (hopOLT_RectBean.centerY() - hopOLT_RectBean.top) / 2);
            drawText(canvas, "1310mn", hopOLT_RectBean.centerX(), hopOLT_RectBean.centerY() + (hopOLT_RectBean.centerY() - hopOLT_RectBean.top) / 2);
            drawText(canvas, String.valueOf(oltPower + "dBm"), olt_hopRectBean.centerX(), olt_hopRectBean.centerY() - (olt_hopRectBean.centerY() - olt_hopRectBean.top) / 2);
            drawText(canvas, String.valueOf(onuPower + "dBm"), olt_hopRectBean.centerX(), olt_hopRectBean.centerY() + (olt_hopRectBean.centerY() - olt_hopRectBean.top) / 2);

            // These values are skipped when null or empty, so the right-hand box can stay blank
            // after showPower alone.
            if (!TextUtils.isEmpty(rxpwr)) {
                drawText(canvas, String.valueOf(rxpwr + "dBm"), hopOnu_RectBen.centerX(), hopOnu_RectBen.centerY() - (hopOnu_RectBen.centerY() - hopOnu_RectBen.top) / 2);
            }

            if (!TextUtils.isEmpty(txpwr)) {
                drawText(canvas, String.valueOf(txpwr + "dBm"), hopOnu_RectBen.centerX(), hopOnu_RectBen.centerY() + (hopOnu_RectBen.centerY() - hopOnu_RectBen.top) / 2);
            }

        }

        // At width 1000 the trapezoid spans x 515..605 when size is above 1, and x 365..455
        // otherwise.
        float offsetScreen2;
        if (size > 1) {
            offsetScreen2 = (float) (mWidth * 0.2);//右移
        } else {
            offsetScreen2 = (float) (mWidth * 0.05);//右移
        }

        Path path = new Path();
        // The right edge is full row height (2%..18% of the width) and the left edge is shorter
        // (6%..14%), so the shape narrows towards the OLT side.
        path.moveTo((int) (mWidth * 0.405 + offsetScreen2), (int) (mWidth * 0.2 * 0.1));
        path.lineTo((int) (mWidth * 0.405 + offsetScreen2), (int) (mWidth * 0.2 * 0.9));
        path.lineTo((int) (mWidth * 0.315 + offsetScreen2), (int) (mWidth * 0.2 * 0.7));
        path.lineTo((int) (mWidth * 0.315 + offsetScreen2), (int) (mWidth * 0.2 * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        // The ONU label is drawn last, centred in the ONU box drawn earlier.
        drawText(canvas, "ONT/ONU", (float) (mWidth * 0.8725), (float) (mWidth * 0.2 * 0.5));
    }

    /**
     * Stores both values, enables the lower section and schedules a redraw with postInvalidate,
     * which may be called off the UI thread.
     */
    public void showPower(String oltPower, String onuPower) {
        this.oltPower = oltPower;
        this.onuPower = onuPower;
        this.isShow = true;
        this.postInvalidate();
    }

    /**
     * Does not set isShow, so these values appear only after showPower has been called.
     */
    public void showRssi(String rxpwr, String txpwr) {
        this.rxpwr = rxpwr;
        this.txpwr = txpwr;
        this.postInvalidate();
    }

    /**
     * The last argument is used as the vertical centre of the text, not its baseline. Ascent is
     * negative, so offsetY moves the baseline down by half the text height minus the descent,
     * which centres the glyphs on that y.
     */
    private void drawText(Canvas canvas, String text, float centerX, float baseLine) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float offsetY = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(text, centerX, baseLine + offsetY, mTextPaint);
    }

    /**
     * No redraw is requested; the new size takes effect on the next draw.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
