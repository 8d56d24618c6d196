/*
 * Draws a PON link diagram: an OLT icon on the left, an ONU icon on the right and a splitter in
 * the middle, all joined by one horizontal line, with every position scaled to the view width.
 * onMeasure fixes the height and text sizes from the width. onDraw derives every coordinate from
 * those sizes. It also draws two small route buttons on the splitter and saves their rectangles
 * into pointx/pointy and point1x/point1y. onTouchEvent tests taps against the rectangles saved by
 * the last draw, sets showType and redraws, which moves an arrow under the tapped button.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarero.foh_100.R;

/**
 * The view is one horizontal row centred at half the height. The only state that changes the
 * picture is showType, linePosition and ONU_MODE.
 */
public class PonTopology4View extends View {
    private Paint mLinePaint, mTextPaint, mGrayLinePaint, myTextPaint, mGrayPaint;
    private int mWidth, mHeight;
    private Paint paint;
    /**
     * 0 puts the arrow under the left route button and any other value puts it under the right
     * one. It is changed by setShowType or by a tap on a button.
     */
    private int showType = 0;

    /**
     * These hold the horizontal and vertical bounds of the left route button as drawn by onDraw.
     * They stay zero until the first draw, so before that only a tap at (0,0) can hit.
     */
    private float pointx[] = new float[2];
    private float pointy[] = new float[2];
    /**
     * These hold the bounds of the right route button, in the same [min, max] order as
     * pointx/pointy.
     */
    private float point1x[] = new float[2];
    private float point1y[] = new float[2];

    /**
     * These state codes choose which ONU icon onDraw decodes. ONU_MODE starts as on-line.
     */
    public static final int ONU_OFF_LINE = 1, ONU_ON_LINE = 2, ONU_ROGUE = 3;
    private int ONU_MODE = ONU_ON_LINE; //离线和在线
    //线条显示在左方和右方
    public static final int LINE_HIDE = 0, LINE_LEFT = 1, LINE_RIGHT = 2;
    /**
     * This selects whether a vertical branch is drawn from the left or right route point. Any
     * value other than LINE_LEFT or LINE_RIGHT draws no branch, just like LINE_HIDE.
     */
    private int linePosition = LINE_HIDE;



    public PonTopology4View(Context context) {
        super(context);
        init();
    }

    public PonTopology4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopology4View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The paints are set up once here. Text sizes are left to onMeasure because they depend on the
     * measured width.
     */
    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //文字画笔初始化
        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);

        //矩形边框
        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.STROKE);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayLinePaint.setStrokeWidth(4);
        mGrayLinePaint.setAntiAlias(true);

        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayPaint.setStrokeWidth(4);
        mGrayPaint.setAntiAlias(true);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always 40% of the width, whatever height spec the view is given. For
        // example, a width of 1000 gives a height of 400, mTextPaint size 32 and myTextPaint size
        // 34.
        mHeight = (int) (mWidth * 0.4);
        // The bitmap paint is created here, so onDraw relies on a measure pass having run first.
        paint = new Paint();
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * This does not request a redraw; the new arrow position appears at the next draw.
     */
    public void setShowType(int type) {
        this.showType = type;
    }

    public int getShowType() {
        return showType;
    }

    public void setLineLeftOrRight(int left){
        // postInvalidate allows this to be called from a thread other than the UI thread.
        linePosition = left;//设置线条显示在左边或是右边
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //动态绘制图形坐标
        float olt_x = (float) (mWidth*0.15), olt_y = (float) (mHeight*0.5);
        float onu_x = (float) (mWidth*0.85), onu_y = (float) (mHeight*0.5);
        //动态路由
        float pointLeftX = (float) (mWidth*0.425), pointLeftY = (float) (mHeight*0.5);  //左边点坐标
        float pointRightX = (float) (mWidth*0.575), pointRightY = (float) (mHeight*0.5);   //右边点坐标

        float d_x = (float) (mWidth*0.5), d_y = (float) (mHeight*0.5);   //分光器坐标
        float circle_x = (float) (mWidth*0.015);    //点的半径

        //绘制olt--------------线---------------onu
        canvas.drawLine(olt_x,olt_y,onu_x,onu_y,mLinePaint);
        //绘制指向分光器的路由点
        mTextPaint.getFontMetrics();
        // The branch is a dot on the main line plus a vertical line from that dot down to the
        // bottom edge.
        switch (linePosition){
            case LINE_LEFT:
                canvas.drawCircle(pointLeftX,pointLeftY,circle_x,mLinePaint);
                canvas.drawLine(pointLeftX,pointLeftY,pointLeftX,mHeight,mLinePaint);
                break;
            case LINE_RIGHT:
                canvas.drawCircle(pointRightX,pointRightY,circle_x,mLinePaint);
                canvas.drawLine(pointRightX,pointRightY,pointRightX,mHeight,mLinePaint);
                break;
        }

        //绘制图标
        //olt
        Bitmap oltBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        int oltBW = oltBitmap.getWidth(), oltBH = oltBitmap.getHeight();
        // The icon is centred on its point. Integer halving can shift an odd-sized icon by half a
        // pixel.
        canvas.drawBitmap(oltBitmap,olt_x-oltBW/2,olt_y-oltBH/2,paint);
        //onu--根据状态判断图标
        Bitmap onuBitmap = null;
        // The ONU icon is chosen by its state.
        if (ONU_MODE == ONU_OFF_LINE)
            onuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_off_line);
        else if (ONU_MODE == ONU_ON_LINE)
            onuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        else if (ONU_MODE == ONU_ROGUE)
            onuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_rogue);
        int onuBW = onuBitmap.getWidth(),onuBH = onuBitmap.getHeight();
        canvas.drawBitmap(onuBitmap, onu_x - onuBW/2,onu_y - onuBH/2,paint);
        //分光器
        Bitmap jgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int punW = jgBitmap.getWidth(), punH = jgBitmap.getHeight();
        canvas.drawBitmap(jgBitmap, d_x - punW/2,d_y - punH/2,paint);
        //上路由
        Bitmap pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_point);
        Matrix pm = new Matrix();
        //缩小
        pm.postScale(0.3f, 0.3f);
        // This makes a 0.3-scale copy, so a 100 px icon becomes 30 px. pBw drives both the button
        // layout and the hit areas.
        Bitmap scaledPointBitmap = Bitmap.createBitmap(pointBitmap,0,0, pointBitmap.getWidth(), pointBitmap.getHeight(), pm, true);
        int pBw = scaledPointBitmap.getWidth();
        // The left button spans [d_x − pBw, d_x] horizontally. Its vertical extent is taken from
        // the width too, giving pBw centred on d_y.
        canvas.drawBitmap(scaledPointBitmap,d_x - 1 * pBw,d_y - pBw/2,paint);

        pointx[0] = d_x - 1 * pBw;
        pointx[1] = d_x;

        pointy[0] = d_y - pBw/2;
        pointy[1] = d_y + pBw /2;
        //下路由
        canvas.drawBitmap(Bitmap.createBitmap(pointBitmap,0,0,pointBitmap.getWidth(),pointBitmap.getHeight(),pm,true),d_x,d_y - pBw/2,paint);

        point1x[0] = d_x;
        point1x[1] = d_x + pBw;

        point1y[0] = d_y - pBw/2;
        point1y[1] = d_y + pBw /2;

        //绘制下箭头
        float arrow_x = 0f;
        // The arrow is centred under the selected button. With d_x 500 and pBw 30, it sits at 515
        // for the right button and 485 for the left.
        if(this.showType != 0) arrow_x = (float) (d_x + pBw/2.0f);
        else arrow_x = (float) (d_x - pBw/2.0f);
        float arrow_y = d_y;
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow);
        Matrix am = new Matrix();
        am.postScale(0.4f,0.4f);
        arrowBitmap = Bitmap.createBitmap(arrowBitmap,0,0,arrowBitmap.getWidth(), arrowBitmap.getHeight(),am,true);
        //根据显示类型，绘制箭头显示方向
        canvas.drawBitmap(arrowBitmap,arrow_x-arrowBitmap.getWidth()/2.0f,arrow_y,paint); //bottom
        //销毁bitmap对象
        oltBitmap.recycle();
        jgBitmap.recycle();
        onuBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap exactly at x == d_x falls in the left range. The else-if is only tested when x is
        // outside the left range.
        if(event.getX()>=pointx[0] && event.getX()<=pointx[1]){
            if(event.getY()>=pointy[0] && event.getY()<=pointy[1]) {
                this.showType = 0;
                invalidate();
                return true;
            }
        }else if(event.getX()>=point1x[0] && event.getX()<=point1x[1]){
            if(event.getY()>=point1y[0] && event.getY()<=point1y[1]) {
                this.showType = 1;
                invalidate();
                return true;
            }
        }
        // Taps outside both buttons fall through to the default View handling.
        return super.onTouchEvent(event);
    }
}
