/*
 * Draws a fixed diagram scaled to the view's width. An OLT box on the left feeds one trapezoid,
 * which branches to two trapezoids and then to two ONT/ONU boxes on the right. Three numbered
 * circles mark points on the links, and three lines of instruction text sit beneath. onMeasure
 * derives every dimension from the width and forces the height to 1.2 times it, so all drawing
 * relies on it having run first. onDraw resets the text paint and then draws boxes, trapezoids,
 * lines and text in that order; show() toggles a large red message drawn last, and hide3() drops
 * circle 3 from later draws.
 */
package com.brarero.foh_100_fr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

/**
 * 持续发光
 */

public class AlwaysGlowingView extends View {

    /**
     * The layout metrics below are all set in onMeasure from the measured width and are 0 until
     * the first measure pass.
     */
    private int mWidth;
    private int mHeight;
    private Paint mGraphPaint;
    private Paint mLinePaint;
    private TextPaint mTextPaint;
    private int rectWidth;
    private int rectHeight;
    private int middleWidth;
    private int middleHeight;
    /**
     * One fifth of the width, used as the grid step: the OLT ends at 1x, the trapezoid columns sit
     * near 2x and 3x, and the ONT boxes start at 4x.
     */
    int imageCenterSize;
    float trapezoidRadius;//四点梯形短边宽度
    int offset;//上下梯形向内偏移量
    int verticalOffset;//上下梯形y轴距中间梯形偏移量

    /**
     * isShow controls the red message. isHide, once set, suppresses circle 3, and no shown method
     * clears it.
     */
    private boolean isShow;
    private boolean isHide = false;


    public AlwaysGlowingView(Context context) {
        super(context);
        init();
    }

    public AlwaysGlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlwaysGlowingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The text paint gets its color, alignment and size per draw in onDraw and drawLine, so only
     * its style is fixed here.
     */
    private void init() {

        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));
        mGraphPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4f);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeWidth(4f);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mWidth = width;
        // Height ignores the height spec and is always 1.2 times the width.
        mHeight = (int) (mWidth * 1.2);
        setMeasuredDimension(mWidth, mHeight);

        // Worked for a 1000 px width: rectWidth 150, rectHeight 120, middleHeight 224 (the main
        // centre line), imageCenterSize 200, trapezoidRadius 52.5, offset 15 after truncation,
        // verticalOffset 120.
        rectWidth = (int) (mWidth * 0.15);
        rectHeight = (int) (mWidth * 0.8 * 0.15);
        middleHeight = (int) (mWidth * 0.8 * 0.28);
        middleWidth = (int) (mWidth * 0.5);
        imageCenterSize = mWidth / 5;
        trapezoidRadius = (float) (rectWidth * 0.35);
        offset = (int) (trapezoidRadius * 0.3);
        // Setting verticalOffset to rectHeight makes rectHeight * 0.5 + verticalOffset / 2 equal
        // verticalOffset (for even rectHeight). This is why the branch lines in drawLine end at
        // the centre of each branch trapezoid and ONT box.
        verticalOffset = rectHeight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint state is reset on every draw because drawLine leaves it left-aligned at the
        // instruction size and the red message changes its color.
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.04));
        drawRect(canvas);
        drawTrapezoid(canvas);
        drawLine(canvas);

        if (isShow){
            // The red message is four times the label size, centred horizontally at y equal to the
            // width, which lies inside the 1.2x height.
            mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.04 * 4));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(getResources().getColor(R.color.colorRed));
            drawText(canvas, "有流氓猫", (float) (mWidth * 0.5), mWidth);
        }
    }

    public void show(boolean isShow) {
        this.isShow = isShow;
        // postInvalidate lets this be called off the UI thread; the redraw happens on a later
        // frame.
        postInvalidate();
    }

    private void drawRect(Canvas canvas) {
        Rect rect_olt = new Rect();
        // The OLT box spans one rectWidth ending at x = imageCenterSize and is vertically centred
        // on middleHeight; for width 1000 that is (50, 164)-(200, 284).
        rect_olt.left = imageCenterSize - rectWidth;
        rect_olt.top = middleHeight - rectHeight / 2;
        rect_olt.right = imageCenterSize;
        rect_olt.bottom = middleHeight + rectHeight / 2;
        canvas.drawRect(rect_olt, mGraphPaint);
        drawText(canvas, "OLT", rect_olt.centerX(), rect_olt.centerY());

        Rect rect_ont_1 = new Rect();
        rect_ont_1.left = imageCenterSize * 4;
        // The upper and lower ONT/ONU boxes start at 4 x imageCenterSize and are shifted up and
        // down by verticalOffset from the centre line.
        rect_ont_1.top = middleHeight - rectHeight / 2 - verticalOffset;
        rect_ont_1.right = imageCenterSize * 4 + rectWidth;
        rect_ont_1.bottom = middleHeight + rectHeight / 2 - verticalOffset;
        canvas.drawRect(rect_ont_1, mGraphPaint);
        drawText(canvas, "ONT/ONU", rect_ont_1.centerX(), rect_ont_1.centerY());

        Rect rect_ont_2 = new Rect();
        rect_ont_2.left = imageCenterSize * 4;
        rect_ont_2.top = middleHeight - rectHeight / 2 + verticalOffset;
        rect_ont_2.right = imageCenterSize * 4 + rectWidth;
        rect_ont_2.bottom = middleHeight + rectHeight / 2 + verticalOffset;
        canvas.drawRect(rect_ont_2, mGraphPaint);
        drawText(canvas, "ONT/ONU", rect_ont_2.centerX(), rect_ont_2.centerY());
    }

    private void drawTrapezoid(Canvas canvas) {
        Path path_1 = new Path();
        // Each trapezoid has a full-height side (rectHeight) and a 0.6-height side 2 *
        // trapezoidRadius apart. The first one's wide side faces right and its centre is shifted
        // left by offset, spanning 332.5 to 437.5 for width 1000.
        path_1.moveTo((imageCenterSize * 2 + trapezoidRadius - offset), (float) (middleHeight - rectHeight * 0.5));
        path_1.lineTo((imageCenterSize * 2 + trapezoidRadius - offset), (float) (middleHeight + rectHeight * 0.5));
        path_1.lineTo((imageCenterSize * 2 - trapezoidRadius - offset), (float) (middleHeight + rectHeight * 0.3));
        path_1.lineTo((imageCenterSize * 2 - trapezoidRadius - offset), (float) (middleHeight - rectHeight * 0.3));
        path_1.close();
        canvas.drawPath(path_1, mGraphPaint);

        Path path_2 = new Path();
        // The branch trapezoids repeat that shape around 3 x imageCenterSize, shifted right by
        // offset and up (path_2) or down (path_3) by verticalOffset.
        path_2.moveTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (middleHeight - rectHeight * 0.5 - verticalOffset));
        path_2.lineTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.5 - verticalOffset));
        path_2.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.3 - verticalOffset));
        path_2.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (middleHeight - rectHeight * 0.3 - verticalOffset));
        path_2.close();
        canvas.drawPath(path_2, mGraphPaint);

        Path path_3 = new Path();
        path_3.moveTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (middleHeight - rectHeight * 0.5 + verticalOffset));
        path_3.lineTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.5 + verticalOffset));
        path_3.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.3 + verticalOffset));
        path_3.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (middleHeight - rectHeight * 0.3 + verticalOffset));
        path_3.close();
        canvas.drawPath(path_3, mGraphPaint);

    }

    private void drawLine(Canvas canvas) {

        // The trunk runs from the OLT's right edge to the first trapezoid's narrow side. The next
        // two lines run from its wide side, at 1/1.1 and 1.1 times middleHeight, to the
        // narrow-side centre of each branch trapezoid. The last two continue to the ONT boxes.
        canvas.drawLine(imageCenterSize, middleHeight, imageCenterSize * 2 - trapezoidRadius - offset, middleHeight, mLinePaint);
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight / 1.1), imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight - rectHeight * 0.5 - verticalOffset / 2), mLinePaint);
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight * 1.1), imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2), mLinePaint);
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight - rectHeight * 0.5 - verticalOffset / 2), imageCenterSize * 4, (float) (middleHeight - rectHeight * 0.5 - verticalOffset / 2), mLinePaint);
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2), imageCenterSize * 4, (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2), mLinePaint);


        float circle1Y = (float) (mWidth * 0.8 * 0.7);
        // Circle 1 sits halfway along the trunk, at 200 + (332.5 - 200) / 2 = 266.25 for width
        // 1000, hanging from it down to y = 0.56 times the width.
        float circle1X = (imageCenterSize + (imageCenterSize * 2 - trapezoidRadius - offset - imageCenterSize) / 2);
        canvas.drawLine(circle1X, middleHeight, circle1X, circle1Y, mLinePaint);
        canvas.drawCircle(circle1X, circle1Y, (float) (mWidth * 0.8 * 0.05), mGraphPaint);
        drawText(canvas, "1", circle1X, circle1Y);

        // save pairs with the restore below so the clip applies only to the one vertical line.
        canvas.save();

        // The clip region spans the gap between the first trapezoid and the branches, from the
        // lower diagonal link down to 0.64 times the width. As a result, the vertical line at
        // mid-width appears to drop from that link rather than from the centre line.
        Path path1 = new Path();
        path1.moveTo((imageCenterSize * 2 + trapezoidRadius - offset), (float) (middleHeight * 1.1));//1
        path1.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2));//2
        path1.lineTo((imageCenterSize * 3 - trapezoidRadius + offset), (float) (mWidth * 0.8 * 0.8));//3
        path1.lineTo((imageCenterSize * 2 + trapezoidRadius - offset), (float) (mWidth * 0.8 * 0.8));//4
        path1.close();

        canvas.clipPath(path1);
        canvas.drawLine(mWidth / 2, middleHeight, mWidth / 2, circle1Y, mLinePaint);
        // restore removes the clip before circle 2, so the circle and its label are drawn in full.
        canvas.restore();

        canvas.drawCircle(mWidth / 2, circle1Y, (float) (mWidth * 0.8 * 0.05), mGraphPaint);
        drawText(canvas, "2", mWidth / 2, circle1Y);

        if (!isHide){
            canvas.save();

            // Circle 3 uses the same technique: the clip is the strip between the lower branch
            // trapezoid and the lower ONT box, below their link, so the drop line starts at that
            // link. The circle also lies inside the strip.
            Path path2 = new Path();
            path2.moveTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2));
            path2.lineTo(imageCenterSize * 4, (float) (middleHeight + rectHeight * 0.5 + verticalOffset / 2));
            path2.lineTo(imageCenterSize * 4, (float) (mWidth * 0.8 * 0.8));
            path2.lineTo((imageCenterSize * 3 + trapezoidRadius + offset), (float) (mWidth * 0.8 * 0.8));
            path2.close();
            canvas.clipPath(path2);

            // Midpoint of that strip, truncated to whole pixels: (int) 667.5 + 132.5 / 2 = 733 for
            // width 1000.
            float circle2X = (int) ((int) (imageCenterSize * 3 + trapezoidRadius + offset) + (imageCenterSize * 4 - (imageCenterSize * 3 + trapezoidRadius + offset)) / 2.0F);
            canvas.drawLine(circle2X, middleHeight, circle2X, circle1Y, mLinePaint);
            canvas.drawCircle(circle2X, circle1Y, (float) (mWidth * 0.8 * 0.05), mGraphPaint);
            drawText(canvas, "3", circle2X, circle1Y);

            canvas.restore();
        }

        StaticLayout myStaticLayout = new StaticLayout("①：一分前测试，发现是否有长发光设备。\n②：若有，去二分前测试，定位长发光设备所在的二分。\n③：确认二分位置后，再去二分后逐一进行测试。",
                mTextPaint, 900, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // Instruction lines are left-aligned at the OLT box's left edge. The first is centred at
        // 0.68 times the width, and each further line is one font height lower.
        mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.045));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        drawText(canvas, "①：一分前测试，发现是否有长发光设备。", imageCenterSize - rectWidth, (float) (mWidth * 0.8 * 0.85));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fmHeight = fm.descent - fm.ascent;
        drawText(canvas, "②：若有，去二分前测试，定位长发光设备所在的二分。", imageCenterSize - rectWidth, (float) (mWidth * 0.85 * 0.8) + fmHeight);
        drawText(canvas, "③：确认二分位置后，再去二分后逐一进行测试。", imageCenterSize - rectWidth, (float) (mWidth * 0.85 * 0.8) + fmHeight * 2);
    }

    public void hide3() {
        // This only sets the flag; it takes effect at the next redraw, which this method does not
        // request.
        isHide = true;
    }

    private void drawText(Canvas canvas, String str, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts the baseline so the text's ascent-to-descent box is vertically centred on y. With
        // ascent -30 and descent 10, dy = 20 - 10 = 10, which puts the box from y - 20 to y + 20.
        float dy = (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(str, x, y + dy, mTextPaint);
    }
}
