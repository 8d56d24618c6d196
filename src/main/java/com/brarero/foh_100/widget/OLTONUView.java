/*
 * Draws a fixed horizontal diagram: an "OLT" box on the left, an "ONT/ONU" box on the right, a
 * line joining them and a filled trapezoid in the middle, all placed as fractions of the view's
 * size. Height is forced to one fifth of the width. setType picks an optional marker: 1 puts a
 * circle and a drop line at 65% of the width, 2 puts them at 35%, and any other value draws none.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class OLTONUView extends View {

    private Paint mGraphPaint;
    private int mWidth;
    private int mHeight;
    private Paint mLinePaint;
    private Paint mTextPaint;
    /**
     * Holds the canvas from the most recent onDraw.
     */
    private Canvas canvas;
    /**
     * Defaults to 0, which draws no marker.
     */
    private int position;

    public OLTONUView(Context context) {
        super(context);
        init();
    }

    public OLTONUView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OLTONUView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mLinePaint.setStrokeWidth(4);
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
        // Width is taken from the spec size whatever the mode; for example, 1000 px wide gives 200
        // px tall and a text size of 40 px.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (mWidth * 0.2);
        setMeasuredDimension(mWidth, mHeight);
        mTextPaint.setTextSize((float) (mHeight * 0.2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        Rect rect1 = new Rect();
        // The left box spans 2.5%–22.5% of the width and 10%–90% of the height, and its label is
        // centred at 12.5%.
        rect1.left = (int) (mWidth * 0.025);
        rect1.top = (int) (mHeight * 0.1);
        rect1.right = (int) (mWidth * 0.225);
        rect1.bottom = (int) (mHeight * 0.9);
        canvas.drawRect(rect1, mGraphPaint);
        drawText(canvas, "OLT", (float) (mWidth * 0.125), (float) (mHeight * 0.5));
        Rect rect2 = new Rect();
        // The right box mirrors the left one at 77.25%–97.25%, with its label centred at 87.25%.
        rect2.left = (int) (mWidth * 0.7725);
        rect2.top = (int) (mHeight * 0.1);
        rect2.right = (int) (mWidth * 0.9725);
        rect2.bottom = (int) (mHeight * 0.9);
        canvas.drawRect(rect2, mGraphPaint);
        // Joins the right edge of the left box to the left edge of the right box at mid-height.
        canvas.drawLine((int) (mWidth * 0.2250), (int) (mHeight * 0.5), (int) (mWidth * 0.7725), (int) (mHeight * 0.5), mLinePaint);
        Path path = new Path();
        // The trapezoid has full height at 54.5% of the width and narrows to 30%–70% of the height
        // at 45.5%.
        path.moveTo((int) (mWidth * 0.5450), (int) (mHeight * 0.1));
        path.lineTo((int) (mWidth * 0.5450), (int) (mHeight * 0.9));
        path.lineTo((int) (mWidth * 0.4550), (int) (mHeight * 0.7));
        path.lineTo((int) (mWidth * 0.4550), (int) (mHeight * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        drawText(canvas, "ONT/ONU", (float) (mWidth * 0.8725), (float) (mHeight * 0.5));
        if (position == 1) {
            // The radius is a fixed 20 px, not scaled, and the drop line runs to the view's bottom
            // edge.
            canvas.drawCircle((float) (mWidth * 0.65), (float) (mHeight * 0.5), 20, mLinePaint);
            canvas.drawLine((float) (mWidth * 0.65), (float) (mHeight * 0.5), (float) (mWidth * 0.65), getHeight(), mLinePaint);
        }else if (position == 2) {
            canvas.drawCircle((float) (mWidth * 0.35), (float) (mHeight * 0.5), 20, mLinePaint);
            canvas.drawLine((float) (mWidth * 0.35), (float) (mHeight * 0.5), (float) (mWidth * 0.35), getHeight(), mLinePaint);
        }

    }

    /**
     * Centres the text vertically on y by moving the baseline by half the text height minus the
     * descent; for example, ascent -8 and descent 2 give baseline = y + 5 - 2 = y + 3.
     */
    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        //计算baseline
        float baseline = y + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(text, x, baseline, mTextPaint);
    }

    public void setType(int position) {
        this.position = position;
        // postInvalidate schedules a redraw and can be called off the UI thread.
        postInvalidate();
    }
}
