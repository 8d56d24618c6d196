/*
 * Draws a two-row diagram scaled entirely from the view's width: an OLT box and an ONT/ONU box
 * joined by a line, with a filled trapezoid icon on that line. Once showPower has run, onDraw also
 * draws a bottom row of three value boxes joined to the top row by dashed drops and a circle
 * marker. showPower, showRssi and setSize only store state that the next onDraw reads, and setSize
 * triggers no redraw of its own.
 */
package com.brarero.foh_100_fr.widget;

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

public class MeasuringPointView extends View {
    /**
     * mGraphPaint fills the boxes, circle and trapezoid, mLinePaint draws the solid link,
     * mDottedLinePaint the dashed drops, and mTextPaint writes white labels centred horizontally
     * on the given x.
     */
    private Paint mGraphPaint, mLinePaint, mDottedLinePaint, mTextPaint;
    private Canvas canvas;
    private int mWidth, mHeight;
    /**
     * Each value is drawn with "dBm" appended; rxpwr and txpwr are skipped when empty.
     */
    private String oltPower, onuPower, rxpwr, txpwr;
    /**
     * Set only by showPower and never cleared here, so once the lower panel appears it stays for
     * the life of the view.
     */
    private boolean isShow = false;
    /**
     * Values above 1 shift the circle marker and its panel left by width*0.2 and the trapezoid
     * right by width*0.2 instead of width*0.05.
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

    private void init() {
        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4f);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.FILL);
        mDottedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mDottedLinePaint.setStrokeWidth(4f);
        // Alternating 4px dashes and 4px gaps, starting with a dash.
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setStrokeWidth(4f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the height spec and is always half the width; text size is
        // width*0.04, so a width of 1000 gives a 500px-tall view with 40px text.
        mHeight = (int) (mWidth * 0.5);
        setMeasuredDimension(mWidth, mHeight);
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        //OLT box
        Rect OLTRect = new Rect();
        OLTRect.left = (int) (mWidth * 0.025);
        // The top row runs from y = 0.02w to 0.18w with its centre at 0.1w (20 to 180 at width
        // 1000), the same as OLTONUView's row when that view's height is 0.2w.
        OLTRect.top = (int) (mWidth * 0.2 * 0.1);
        OLTRect.right = (int) (mWidth * 0.225);
        OLTRect.bottom = (int) (mWidth * 0.2 * 0.9);
        canvas.drawRect(OLTRect, mGraphPaint);
        //OLT 文字
        drawText(canvas, "OLT", (float) (0.125 * mWidth), (float) (0.2 * 0.5 * mWidth));

        //ONT/ONU box
        Rect ONT_ONURect = new Rect();
        ONT_ONURect.left = (int) (mWidth * 0.7725);
        ONT_ONURect.top = (int) (mWidth * 0.2 * 0.1);
        ONT_ONURect.right = (int) (mWidth * 0.9725);
        ONT_ONURect.bottom = (int) (mWidth * 0.2 * 0.9);
        canvas.drawRect(ONT_ONURect, mGraphPaint);

        //线
        canvas.drawLine((int) (mWidth * 0.225), (int) (mWidth * 0.2 * 0.5), (int) (mWidth * 0.7725), (int) (mWidth * 0.2 * 0.5), mLinePaint);

        if (isShow) {
            //ONT/ONU上边pannel
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            canvas.drawLine(ONT_ONURect.centerX(), ONT_ONURect.centerY(), ONT_ONURect.centerX(), (float) (mHeight * 0.8), mDottedLinePaint);
            float move = 0;
            // With width 1000, the marker sits at x = 545 when size is 1 or less, and at x = 345
            // otherwise.
            if (size > 1) move = (float) (mWidth * 0.2);
            else move = (float) (mWidth * 0.0);
            canvas.drawLine((float) (mWidth * 0.545) - move, (float) (mWidth * 0.2 * 0.5), (float) (mWidth * 0.545) - move, (float) (mHeight * 0.8), mDottedLinePaint);
            canvas.drawCircle((float) (0.545 * mWidth) - move, (float) (0.2 * 0.5 * mWidth), 20, mGraphPaint);

            Rect ONT_ONUTopNumRect = new Rect();
            // The bottom boxes are 0.12w tall and sit flush with the bottom edge; at width 1000
            // they span y = 380 to 500.
            ONT_ONUTopNumRect.top = (int) (mHeight - 0.2 * mWidth * 0.2 * 3);
            ONT_ONUTopNumRect.bottom = mHeight;
            ONT_ONUTopNumRect.left = (int) ((mWidth * 0.445) - move);
            ONT_ONUTopNumRect.right = (int) ((mWidth * 0.645) - move);
            canvas.drawRect(ONT_ONUTopNumRect, mGraphPaint);

            Rect ONT_ONURightNumRect = new Rect();
            ONT_ONURightNumRect.left = (int) (mWidth * 0.7725);
            ONT_ONURightNumRect.top = (int) (mHeight - 0.2 * mWidth * 0.2 * 3);
            ONT_ONURightNumRect.right = (int) (mWidth * 0.9725);
            ONT_ONURightNumRect.bottom = mHeight;
            canvas.drawRect(ONT_ONURightNumRect, mGraphPaint);

            Rect OLTNumRect = new Rect();
            OLTNumRect.left = (int) (mWidth * 0.025);
            OLTNumRect.top = (int) (mHeight - 0.2 * mWidth * 0.2 * 3);
            OLTNumRect.right = (int) (mWidth * 0.225);
            OLTNumRect.bottom = mHeight;
            canvas.drawRect(OLTNumRect, mGraphPaint);
            //1490mn
            drawText(canvas, "1490mn", OLTNumRect.centerX(), OLTNumRect.centerY() - (OLTNumRect.centerY() - OLTNumRect.top) / 2);
            //1310mn
            drawText(canvas, "1310mn", OLTNumRect.centerX(), OLTNumRect.centerY() + (OLTNumRect.centerY() - OLTNumRect.top) / 2);
            //OLT
            drawText(canvas, String.valueOf(oltPower + "dBm"), ONT_ONUTopNumRect.centerX(), ONT_ONUTopNumRect.centerY() - (ONT_ONUTopNumRect.centerY() - ONT_ONUTopNumRect.top) / 2);
            //ONT/ONU
            drawText(canvas, String.valueOf(onuPower + "dBm"), ONT_ONUTopNumRect.centerX(), ONT_ONUTopNumRect.centerY() + (ONT_ONUTopNumRect.centerY() - ONT_ONUTopNumRect.top) / 2);
            //rxpwr
            if (!TextUtils.isEmpty(rxpwr)) {
                drawText(canvas, String.valueOf(rxpwr + "dBm"), ONT_ONURightNumRect.centerX(), ONT_ONURightNumRect.centerY() - (ONT_ONURightNumRect.centerY() - ONT_ONURightNumRect.top) / 2);
            }
            //txpwr
            if (!TextUtils.isEmpty(txpwr)) {
                drawText(canvas, String.valueOf(txpwr + "dBm"), ONT_ONURightNumRect.centerX(), ONT_ONURightNumRect.centerY() + (ONT_ONURightNumRect.centerY() - ONT_ONURightNumRect.top) / 2);
            }
        }
        //ONT/ONU中间图标绘制与填充
        float move2 = 0;
        // At width 1000 the trapezoid spans x = 365 to 455 when size is 1 or less, and 515 to 605
        // otherwise.
        if (size > 1) move2 = (float) (mWidth * 0.2);
        else move2 = (float) (mWidth * 0.05);
        Path path = new Path();
        path.moveTo((int) ((mWidth * 0.405) + move2), (int) (mWidth * 0.2 * 0.1));
        path.lineTo((int) ((mWidth * 0.405) + move2), (int) (mWidth * 0.2 * 0.9));
        path.lineTo((int) ((mWidth * 0.315) + move2), (int) (mWidth * 0.2 * 0.7));
        path.lineTo((int) ((mWidth * 0.315) + move2), (int) (mWidth * 0.2 * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        //ONT/ONU文字
        drawText(canvas, "ONT/ONU", (float) (mWidth * 0.8725), (float) (0.2 * 0.5 * mWidth));
    }

    /**
     * Enables the lower panel; postInvalidate lets this be called off the UI thread.
     */
    public void showPower(String oltPower, String onuPower) {
        this.oltPower = oltPower;
        this.onuPower = onuPower;
        isShow = true;
        postInvalidate();
    }

    /**
     * Does not set isShow, so these values appear only after showPower has also been called.
     */
    public void showRssi(String rxpwr, String txpwr) {
        this.rxpwr = rxpwr;
        this.txpwr = txpwr;
        postInvalidate();
    }

    private void drawText(Canvas canvas, String textStr, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline is shifted so the glyph box is centred on y: with ascent -37 and descent
        // 10, the baseline is y + 23.5 - 10 = y + 13.5.
        canvas.drawText(textStr, x, y + (fm.descent - fm.ascent) / 2 - fm.descent, mTextPaint);
    }

    /**
     * The value takes effect on the next redraw, which this method does not request.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
