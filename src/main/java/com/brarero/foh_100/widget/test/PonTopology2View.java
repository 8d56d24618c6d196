/*
 * Draws a fixed OLT–splitter–ONU link diagram with a white readout panel below it that lists two
 * wavelength labels and, once power values are supplied, their dBm readings. onMeasure derives the
 * height from the width alone and stores mWidth and mHeight, which onDraw uses for every position.
 * So a draw before the first measure places everything at zero. setLineLeftOrRight moves the
 * splitter tap to one side of the centre. setPower and setRssi feed the readout values, and each
 * schedules a redraw.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopology2View extends View {

    /**
     * Compared only against LINE_LEFT in onDraw, so any other value, not just LINE_RIGHT, puts the
     * tap on the right.
     */
    private int linePosition = LINE_LEFT;

    public static final int LINE_LEFT = 1;

    public static final int LINE_RIGHT = 2;

    private boolean isShow = false;

    private String oltrxper;
    private String onurxpwr;
    private String txpwr;
    private String rxpwr;
    private Paint mInputBoxPaint;
    private Paint mLinePaint;
    private Paint mGrayLinePaint;
    /**
     * Height of the readout panel, drawn below the diagram band of height mHeight.
     */
    private int mTempHeight;

    private Paint mTextPaint;

    public PonTopology2View(Context context) {
        super(context);
        init();
    }

    public PonTopology2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopology2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int mWidth;
    private int mHeight;

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4f);
        mLinePaint.setAntiAlias(true);

        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.FILL);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorGray));
        mGrayLinePaint.setStrokeWidth(4f);
        mGrayLinePaint.setAntiAlias(true);

        mInputBoxPaint = new Paint();
        mInputBoxPaint.setStyle(Paint.Style.FILL);
        mInputBoxPaint.setStrokeJoin(Paint.Join.ROUND);
        mInputBoxPaint.setColor(getResources().getColor(R.color.colorWhite));
        mInputBoxPaint.setStrokeWidth(1f);
        mInputBoxPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4f);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        paint = new Paint();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. For a width of 1000 the diagram band is 280 px, the panel is
        // 168 px, the view is 448 px tall, and the text size is 40.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (mWidth * 0.28);
        mTempHeight = (int) (mHeight * 0.6);
        mTextPaint.setTextSize((float) (0.2 * mWidth * 0.2));
        setMeasuredDimension(mWidth, mHeight + mTempHeight);
    }

    public void setLineLeftOrRight(int line) {
        linePosition = line;
        postInvalidate();
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sX = (float) (mWidth * 0.15);
        float sY = (float) (mHeight * 0.5);
        float smX = (float) (mWidth * 0.5);
        float smY = (float) (mHeight * 0.5);
        float eX = (float) (mWidth * 0.85);
        float eY = (float) (mHeight * 0.5);

        // All three icons are centred on this one line at half the band height: OLT at 15% of the
        // width, splitter at 50%, ONU at 85%.
        canvas.drawLine(sX, sY, eX, eY, mLinePaint);
        Bitmap olt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        int olt_w = olt.getWidth();
        int olt_h = olt.getHeight();
        canvas.drawBitmap(olt, sX - olt_w / 2, sY - olt_h / 2, paint);

        Bitmap onu = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        int onu_w = onu.getWidth();
        int onu_h = onu.getHeight();
        // Vertical drop from the ONU centre to the bottom of the diagram band, where the panel
        // starts.
        canvas.drawLine(eX, eY, eX, mHeight, mLinePaint);

        canvas.drawBitmap(onu, eX - onu_w / 2, eY - onu_h / 2, paint);

        Bitmap divider = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int divider_w = divider.getWidth();
        int divider_h = divider.getHeight();
        // 判断分路器的在左右
        int width = linePosition == LINE_LEFT ? (int) (-mWidth * 0.05) : (int) (mWidth * 0.05);
        canvas.drawCircle(mWidth / 2 + width, (float) (mHeight * 0.5), (float) (mWidth * 0.015), mLinePaint);
        canvas.drawLine(mWidth / 2 + width, (float) (mHeight * 0.5), mWidth / 2 + width, mHeight, mLinePaint);

        canvas.drawBitmap(divider, smX - divider_w / 2 - width, smY - divider_h / 2, paint);
        // Bitmaps are decoded on every draw and recycled once drawn, so none outlive onDraw.
        olt.recycle();
        divider.recycle();
        onu.recycle();

        // 绘制  输入框的背景色
        // 实例化矩形
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = mHeight;
        rect.right = mWidth;
        rect.bottom = mHeight + mTempHeight;

        canvas.drawRect(rect, mInputBoxPaint);

        //分割线
        canvas.drawLine((float) (mWidth * 0.05), rect.centerY(), (float) (mWidth * 0.95), rect.centerY(), mGrayLinePaint);

        // Alignment is reset on each draw because the power readings below switch this shared
        // paint to CENTER.
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Full text line height. Labels sit about a third of a line above the divider, or one full
        // line below it, so the two rows straddle it.
        float distance = (fontMetrics.descent - fontMetrics.ascent);

        canvas.drawText("1490nm", (float) (mWidth * 0.05), rect.centerY() - distance / 3, mTextPaint);

        canvas.drawText("1310nm", (float) (mWidth * 0.05), rect.centerY() + distance, mTextPaint);

        // Only setPower sets this flag, so values passed to setRssi stay hidden until setPower has
        // been called at least once.
        if (isShow) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // onu端输入框中的值
            canvas.drawText(onurxpwr + "dBm", mWidth / 2 + width, rect.centerY() - distance / 3, mTextPaint);
            // onu端输入框中的值
            canvas.drawText(oltrxper + "dBm", mWidth / 2 + width, rect.centerY() + distance, mTextPaint);

            // The ONU-column readings are each skipped when null or empty, unlike the two
            // tap-column readings.
            if (!TextUtils.isEmpty(rxpwr))
                // onu端输入框中的值
                canvas.drawText(rxpwr + "dBm", eX, rect.centerY() - distance / 3, mTextPaint);
            // onu端输入框中的值
            if (!TextUtils.isEmpty(txpwr))
                canvas.drawText(txpwr + "dBm", eX, rect.centerY() + distance, mTextPaint);
        }
    }

    /**
     * Shifts the baseline by (descent - ascent)/2 - descent so that y is the vertical centre of
     * the text. For ascent -37 and descent 10, the baseline lands 13.5 px below y.
     */
    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float distance = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(text, x, y + distance, mTextPaint);
    }

    /**
     * Stores the readings drawn at the tap column, oltrxper below the divider and onurxpwr above
     * it, and turns the readout on. postInvalidate may be called from a non-UI thread.
     */
    public void setPower(String oltrxper, String onurxpwr) {
        this.oltrxper = oltrxper;
        this.onurxpwr = onurxpwr;
        isShow = true;
        postInvalidate();
    }

    /**
     * Readings drawn in the ONU column: rxpwr above the divider, txpwr below it.
     */
    public void setRssi(String rxpwr, String txpwr) {
        this.rxpwr = rxpwr;
        this.txpwr = txpwr;
        postInvalidate();
    }
}
