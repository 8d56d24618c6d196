/*
 * Draws a single row showing an OLT box, a linked ONT/ONU box and a fixed trapezoid icon between
 * them, with sizes derived from the view's width. setType picks whether a circle marker and a drop
 * line are added right or left of the icon, and requests a redraw.
 */
package com.brarero.foh_100_fr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class OLTONUView extends View {
    private Paint mGraphPaint, mLinePaint, mTextPaint;
    private Canvas canvas;
    private int mWidth, mHeight;
    /**
     * A value of 1 places the marker at 0.65w and 2 places it at 0.35w; any other value draws no
     * marker.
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
        mLinePaint.setStrokeWidth(4f);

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
        // The height is always one fifth of the width and the text is one fifth of the height; a
        // width of 1000 gives a 200px-tall view with 40px text, matching MeasuringPointView's top
        // row at the same width.
        mHeight = (int) (mWidth * 0.2);
        setMeasuredDimension(mWidth, mHeight);
        mTextPaint.setTextSize((float) (mHeight * 0.2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        //OLT box
        Rect rect = new Rect();
        rect.left = (int) (mWidth * 0.025);
        rect.top = (int) (mHeight * 0.1);
        rect.right = (int) (mWidth * 0.225);
        rect.bottom = (int) (mHeight * 0.9);
        canvas.drawRect(rect, mGraphPaint);
        //OLT 文字
        drawText(canvas, "OLT", (float) (0.125 * mWidth), (float) (0.5 * mHeight));

        //ONT/ONU box
        Rect rect1 = new Rect();
        rect1.left = (int) (mWidth * 0.7725);
        rect1.top = (int) (mHeight * 0.1);
        rect1.right = (int) (mWidth * 0.9725);
        rect1.bottom = (int) (mHeight * 0.9);
        canvas.drawRect(rect1, mGraphPaint);

        //线
        canvas.drawLine((int) (mWidth * 0.225), (int) (mHeight * 0.5f), (int) (mWidth * 0.7725), (int) (mHeight * 0.5f), mLinePaint);


        //ONT/ONU中间图标绘制与填充
        Path path = new Path();
        // The trapezoid is fixed at x = 0.455w to 0.545w, with its right edge spanning the full
        // box height and its left edge spanning 0.3 to 0.7 of that height.
        path.moveTo((int) (mWidth * 0.545), (int) (mHeight * 0.1));
        path.lineTo((int) (mWidth * 0.545), (int) (mHeight * 0.9));
        path.lineTo((int) (mWidth * 0.455), (int) (mHeight * 0.7));
        path.lineTo((int) (mWidth * 0.455), (int) (mHeight * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        //ONT/ONU文字
        drawText(canvas, "ONT/ONU", (float) (mWidth * 0.8725), 0.5f * mHeight);
        // The marker's circle radius is a fixed 20px and does not scale with the width.
        switch (position) {
            case 1:
                canvas.drawCircle((float) (mWidth * 0.65), mHeight * 0.5f, 20, mLinePaint);
                // The drop runs from the line's centre to getHeight(), the view's laid-out height,
                // rather than to mHeight.
                canvas.drawLine((float) (mWidth * 0.65), mHeight * 0.5f, (float) (mWidth * 0.65), getHeight(), mLinePaint);
                break;
            case 2:
                canvas.drawCircle((float) (mWidth * 0.35), mHeight * 0.5f, 20, mLinePaint);
                canvas.drawLine((float) (mWidth * 0.35), mHeight * 0.5f, (float) (mWidth * 0.35), getHeight(), mLinePaint);
                break;
        }
    }

    private void drawText(Canvas canvas, String textStr, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline is offset so the text's glyph box is centred on y, the same way as in
        // MeasuringPointView.
        canvas.drawText(textStr, x, y + (fm.descent - fm.ascent) / 2 - fm.descent, mTextPaint);
    }

    /**
     * postInvalidate lets the type be changed from a non-UI thread.
     */
    public void setType(int type) {
        this.position = type;
        postInvalidate();
    }
}
