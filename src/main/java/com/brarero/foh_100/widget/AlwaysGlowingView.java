/*
 * Draws a fixed diagram scaled to the view's width. A labelled box on the left is joined by lines
 * through three trapezoids to two labelled boxes on the right, with numbered circles below the
 * links and three step lines of text underneath. onMeasure derives every coordinate from the width
 * and stores it in fields. onDraw then calls drawRect, drawTrapezoid and drawLine in that order;
 * all read those fields and share one text paint whose size, colour and alignment they change.
 * show toggles a large red banner, and hide3 drops circle 3 from later draws.
 */
package com.brarero.foh_100.widget;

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

public class AlwaysGlowingView extends View {
    private Paint mGraphPaint,mLinePaint;
    private TextPaint mTextPaint;
    private int mWidth;
    private int mHeight;
    /**
     * When true, onDraw adds the large red banner text below the diagram; it is set only through
     * show.
     */
    private boolean isShow;
    private int rectWidth,rectHeight;
    private int middleHeight,middleWidth;
    /**
     * When true, drawLine skips circle 3 and its drop line; hide3 sets it and nothing in this
     * class clears it.
     */
    private boolean isHide = false;
    /**
     * A fifth of the width. Multiples of it set the x positions: 1× is the left box's right edge,
     * 2× the first trapezoid's centre, 3× the other two trapezoids' centre and 4× the right boxes'
     * left edge.
     */
    int imageCenterSize;
    float trapezoidRadius;
    /**
     * offset moves the first trapezoid left and the other two right. verticalOffset is how far the
     * upper and lower right-hand rows sit from middleHeight.
     */
    int offset;
    int verticalOffset;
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
     * The line paint's stroke width of 4 sets the thickness of the connecting lines; onDraw sets
     * the text paint's colour and size.
     */
    private void init() {
        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));
        mGraphPaint.setAntiAlias(true);

        mLinePaint  = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeWidth(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width from the spec is used, and the height is forced to 1.2 × width. Example
        // with width 500: height 600, rectWidth 75, rectHeight 60, middleHeight 112,
        // imageCenterSize 100, trapezoidRadius 26.25, offset 7, verticalOffset 60.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = widthSize;
        int height = (int) (width * 1.2);
        mWidth = width;
        mHeight = height;

        setMeasuredDimension(width, height);
        rectWidth = (int) (width * 0.15);
        // Vertical sizes are taken from 80% of the width, not from the measured height.
        rectHeight = (int) (mWidth * 0.8 *0.15);
        middleHeight = (int) (mWidth * 0.8 * 0.28);
        middleWidth = (int) (mWidth * 0.5);
        imageCenterSize = width/5;
        trapezoidRadius = (float) (rectWidth * 0.35);
        offset = (int) (0.3 * trapezoidRadius);
        verticalOffset = (int) (1.0 * rectHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text paint is reset on each pass because drawLine leaves it left-aligned at a larger
        // size and the banner leaves it red. The box and circle labels need white, centred text.
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize((float) (mWidth *0.8 * 0.04));


        drawRect(canvas);
        drawTrapezoid(canvas);
        drawLine(canvas);
        // Alignment and colour are set again because drawLine has just switched the paint to left
        // alignment. The banner is centred at y = mWidth, 500 in a view 600 high.
        if (isShow){
            mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.04 * 4));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(getResources().getColor(R.color.colorRed));
            drawText(canvas,"有流氓猫",mWidth * 0.5f,mWidth);
        }

    }

    /**
     * Stores the flag and posts a redraw, so it can be called from any thread.
     */
    public void show(boolean isShow){
        this.isShow = isShow;
        postInvalidate();
    }

    /**
     * The left box ends at imageCenterSize on middleHeight, and the right boxes start at 4 ×
     * imageCenterSize, verticalOffset above and below. At width 500 the left box spans x 25–100, y
     * 82–142, and the right boxes span y 22–82 and 142–202.
     */
    private void drawRect(Canvas canvas){
        Rect rect1 = new Rect();
        rect1.left = imageCenterSize - rectWidth;
        rect1.top = middleHeight - rectHeight/2;
        rect1.right = imageCenterSize;
        rect1.bottom = middleHeight + rectHeight/2;

        canvas.drawRect(rect1 , mGraphPaint);
        drawText(canvas,"OLT",rect1.centerX(),rect1.centerY());

        Rect rect2 = new Rect();
        rect2.left = 4 * imageCenterSize;
        rect2.top = middleHeight - rectHeight/2 - verticalOffset;
        rect2.right = 4 * imageCenterSize + rectWidth;
        rect2.bottom = middleHeight + rectHeight/2 - verticalOffset;

        canvas.drawRect(rect2 , mGraphPaint);

        drawText(canvas,"ONT/ONU",rect2.centerX(),rect2.centerY());

        Rect rect3 = new Rect();
        rect3.left = 4 * imageCenterSize;
        rect3.top = middleHeight - rectHeight/2 + verticalOffset;
        rect3.right = 4 * imageCenterSize + rectWidth;
        rect3.bottom = middleHeight + rectHeight/2 + verticalOffset;

        canvas.drawRect(rect3 , mGraphPaint);
        drawText(canvas,"ONT/ONU",rect3.centerX(),rect3.centerY());
    }

    /**
     * Each trapezoid has a right edge rectHeight tall and a left edge 0.6 × rectHeight tall, with
     * its edges trapezoidRadius either side of its centre. The first is centred at 2 ×
     * imageCenterSize − offset (x 166.75–219.25 at width 500). The others are centred at 3 ×
     * imageCenterSize + offset, one verticalOffset up and one down.
     */
    private void drawTrapezoid(Canvas canvas){
        Path pathUp = new Path();
        pathUp.moveTo(imageCenterSize * 2 + trapezoidRadius - offset,(float) (middleHeight - rectHeight * 0.5));
        pathUp.lineTo(imageCenterSize * 2 + trapezoidRadius - offset,(float) (middleHeight + rectHeight * 0.5));
        pathUp.lineTo(imageCenterSize * 2 - trapezoidRadius  - offset,(float) (middleHeight + rectHeight * 0.3));
        pathUp.lineTo(imageCenterSize * 2 - trapezoidRadius - offset,(float) (middleHeight - rectHeight * 0.3));
        pathUp.close();
        canvas.drawPath(pathUp , mGraphPaint);

        Path pathMiddle = new Path();
        pathMiddle.moveTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.5 - verticalOffset));
        pathMiddle.lineTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5 - verticalOffset));
        pathMiddle.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.3 - verticalOffset));
        pathMiddle.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.3 - verticalOffset));
        pathMiddle.close();
        canvas.drawPath(pathMiddle , mGraphPaint);


        Path pathDown = new Path();
        pathDown.moveTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.5  + verticalOffset));
        pathDown.lineTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5  + verticalOffset));
        pathDown.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.3  + verticalOffset));
        pathDown.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.3  + verticalOffset));
        pathDown.close();
        canvas.drawPath(pathDown , mGraphPaint);

    }

    private void drawLine(Canvas canvas){
        canvas.drawLine(imageCenterSize,middleHeight,imageCenterSize * 2  - trapezoidRadius  - offset,middleHeight,mLinePaint);//直线1
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset,(float)(middleHeight / 1.1),imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.5 - verticalOffset/2),mLinePaint);//直线2
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset,(float) (middleHeight * 1.1),imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5 + verticalOffset/2),mLinePaint);//直线3
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight - rectHeight * 0.5  - verticalOffset/2),imageCenterSize * 4,(float) (middleHeight - rectHeight * 0.5 - verticalOffset/2),mLinePaint);//直线4
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5  + verticalOffset/2),imageCenterSize * 4,(float) (middleHeight + rectHeight * 0.5 + verticalOffset/2),mLinePaint);//直线5

        float circleCenterY = (float) (mWidth * 0.8 * 0.7);
        float circleRadius = (float) (mWidth * 0.8 * 0.05);
        float circleOne = (float)(imageCenterSize + (imageCenterSize * 2  - trapezoidRadius  - offset - imageCenterSize) / 2.0f);
        canvas.drawLine(circleOne,middleHeight,circleOne,circleCenterY,mLinePaint);
        canvas.drawCircle(circleOne,circleCenterY,circleRadius,mGraphPaint);
        drawText(canvas,"1",circleOne,circleCenterY);


        canvas.save();
        Path clipPathOne = new Path();
        clipPathOne.moveTo(imageCenterSize * 2 + trapezoidRadius - offset,(float) (middleHeight * 1.1));
        clipPathOne.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5 + verticalOffset/2));
        clipPathOne.lineTo(imageCenterSize * 3 - trapezoidRadius + offset,(float) (mWidth * 0.8 * 0.80));
        clipPathOne.lineTo(imageCenterSize * 2 + trapezoidRadius - offset,(float) (mWidth * 0.8 * 0.80));
        clipPathOne.close();
        canvas.clipPath(clipPathOne);//裁剪clipPathOne
        canvas.drawLine(mWidth/2,middleHeight,mWidth/2,circleCenterY,mLinePaint);
        canvas.restore(); //恢复画布之前的状态

        canvas.drawCircle(mWidth/2,circleCenterY,circleRadius,mGraphPaint);
        drawText(canvas,"2",mWidth/2,circleCenterY);


        if (!isHide){
            canvas.save();
            Path clipPathThree = new Path();
            clipPathThree.moveTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (middleHeight + rectHeight * 0.5 + verticalOffset/2));
            clipPathThree.lineTo(imageCenterSize * 4,(float) (middleHeight + rectHeight * 0.5 + verticalOffset/2));
            clipPathThree.lineTo(imageCenterSize * 4,(float) (mWidth * 0.8 * 0.80));
            clipPathThree.lineTo(imageCenterSize * 3 + trapezoidRadius + offset,(float) (mWidth * 0.8 * 0.80));
            clipPathThree.close();

            canvas.clipPath(clipPathThree);//裁剪clipPathThree
            int lineLeft = (int) (imageCenterSize * 3 + trapezoidRadius + offset);
            int lineRight = imageCenterSize * 4;
            float circleThree = (int)(lineLeft + (lineRight - (imageCenterSize * 3 + trapezoidRadius + offset)) / 2.0f);
            canvas.drawLine(circleThree,middleHeight,circleThree,circleCenterY,mLinePaint);
            canvas.drawCircle(circleThree,circleCenterY,circleRadius,mGraphPaint);
            drawText(canvas,"3",circleThree,circleCenterY);


            canvas.restore(); //恢复画布之前的状态
        }

        StaticLayout myStaticLayout = new StaticLayout("①：一分前测试，发现是否有长发光设备。\n②：若有，去二分前测试，定位长发光设备所在的二分。\n③：确认二分位置后，再去二分后逐一进行测试。",
                mTextPaint,
                900,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                true);

        // The step lines align with the left box's left edge. The first is centred at y = 0.68 ×
        // width, and each later one is one font height lower, measured after the size change.
        mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.045));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        drawText(canvas,"①：一分前测试，发现是否有长发光设备。",imageCenterSize - rectWidth,(float) (mWidth * 0.80 * 0.85));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        drawText(canvas,"②：若有，去二分前测试，定位长发光设备所在的二分。",imageCenterSize - rectWidth,(float) (mWidth * 0.85 * 0.80) + fontHeight);
        drawText(canvas,"③：确认二分位置后，再去二分后逐一进行测试。",imageCenterSize - rectWidth,(float) (mWidth * 0.85 * 0.80) + fontHeight * 2);

    }

    /**
     * Only sets the flag, which onDraw reads on the next draw.
     */
    public void hide3(){
        isHide = true;
    }

    /**
     * Treats y as the text's vertical centre: baseline = y + (descent − ascent)/2 − descent. With
     * ascent −16 and descent 4 that gives y + 6, so the glyphs span y − 10 to y + 10.
     */
    private void drawText(Canvas canvas, String text, float circleCenterX, float circleCenterY){
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float baseLineY = (float)(circleCenterY + fontHeight / 2.0f - fm.descent );
        canvas.drawText(text,circleCenterX,baseLineY, mTextPaint);
    }




}
