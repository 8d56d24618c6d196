/*
 * Draws a PON link diagram in two stacked bands. The top band joins an OLT icon to an ONU icon,
 * with a splitter icon between them and a tap dropping from a point beside the splitter. The
 * bottom band is a white panel with the 1490nm and 1310nm labels and, once supplied, readings in
 * dBm. onMeasure derives every size from the width and must run before onDraw reads them.
 * setLineLeftOrRight moves the tap, setPower turns the readings on, and setRssi adds ONU-side
 * readings that appear only after setPower.
 */
package com.brarero.foh_100_fr.widget.test;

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

import com.bluetooth.sdk.R;

/**
 * 线路
 */
public class PonTopology2View extends View {

    /**
     * Tap side for setLineLeftOrRight; onDraw only tests for LINE_LEFT, so any other value,
     * LINE_RIGHT included, puts the tap right of centre.
     */
    public static final int LINE_LEFT = 0x01;
    public static final int LINE_RIGHT = 0x02;

    private Paint mLinePaint;
    private Paint mGrayLinePaint;
    private Paint mInputBoxPaint;
    private Paint mTextPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Height of the lower text band, 60% of mHeight; the view's total height is mHeight plus this.
     */
    private int mTempHeight;

    private Paint paint;

    private int linePosition = LINE_LEFT;

    /**
     * Set by setPower and cleared by no method in this class, so once shown the readings stay on
     * every later frame.
     */
    private boolean isShow = false;
    private String oltrxper,onurxpwr,rxpwr,txpwr;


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



    private void init() {
        // 线路的画笔
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);

        // 线路的画笔
        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.FILL);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(com.brarero.otdr.R.color.colorGray));
        mGrayLinePaint.setStrokeWidth(4);
        mGrayLinePaint.setAntiAlias(true);

        mInputBoxPaint = new Paint();
        mInputBoxPaint.setStyle(Paint.Style.FILL);
        mInputBoxPaint.setStrokeJoin(Paint.Join.ROUND);
        mInputBoxPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.colorWhite));
        mInputBoxPaint.setStrokeWidth(1);
        mInputBoxPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        paint  = new Paint();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Sizes scale with width only: a width of 1000 px gives a 280 px top band, a 168 px text
        // band, a 448 px tall view and a text size of 40 px (1000 × 0.2 × 0.2).
        mHeight =  (int)(mWidth * 0.28);
        mTempHeight = (int)(mHeight * 0.6);
        mTextPaint.setTextSize((float) (mWidth*0.2 *0.2));
        setMeasuredDimension(mWidth, mHeight + mTempHeight);
    }


    public void setLineLeftOrRight(int position){
        this.linePosition  = position;
        // postInvalidate lets this be called from a non-UI thread; the new side appears on the
        // next draw.
        this.postInvalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The three icons sit on the vertical centre of the top band, at 15%, 50% and 85% of the
        // width.
        float oltX = (float) (mWidth * 0.15);
        float oltY = (float) (mHeight * 0.5);

        float dividerX = (float) (mWidth * 0.5);
        float dividerY = (float) (mHeight * 0.5);
        float radius = (float) (mWidth * 0.015);

        float onuX = (float) (mWidth * 0.85);
        float onuY = (float) (mHeight * 0.5);

        // 绘制OLT到ONU的线路
        canvas.drawLine(oltX,oltY,onuX,onuY,mLinePaint);
        // 绘制左边的OLT
        Bitmap bOLT = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_olt);
        int olt_width = bOLT.getWidth();
        int olt_height = bOLT.getHeight();
        // Each icon is centred on its anchor by subtracting half its size, covering the end of the
        // line drawn underneath.
        canvas.drawBitmap(bOLT,oltX-olt_width/2,oltY-olt_height/2,paint);
        // 绘制右边的ONU
        Bitmap bONU = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_on_line);
        int onu_width = bONU.getWidth();
        int onu_height = bONU.getHeight();

        // 绘制ONU下方的竖线
        canvas.drawLine(onuX,onuY,onuX,mHeight,mLinePaint);
        // 绘制右边的onu
        canvas.drawBitmap(bONU,onuX-onu_width/2,onuY-onu_height/2,paint);

        // 绘制分路器
        Bitmap bDivider = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_divider);
        int divider_width = bDivider.getWidth();
        int divider_height = bDivider.getHeight();

        // 绘制分路器的另外一根线
        int d = (int)(mWidth *0.05);
        // d is the tap's offset from centre, 5% of the width, negated for LINE_LEFT; with width
        // 1000 and LINE_LEFT, d = -50, so the tap circle and its drop to the panel sit at x = 450.
        if (linePosition == LINE_LEFT){
           d = -d;
        }
        canvas.drawCircle(mWidth/2 + d,(float)(mHeight * 0.5),radius,mLinePaint);
        canvas.drawLine(mWidth/2+ d,(float)(mHeight * 0.5),mWidth/2 + d,mHeight,mLinePaint);


        // The splitter is shifted by -d, opposite the tap: in the same case it is centred at 550,
        // 100 px from the tap.
        canvas.drawBitmap(bDivider, dividerX-divider_width/2 - d, dividerY-divider_height/2,paint);

        // Bitmaps are decoded on every draw and recycled here once drawn, so none is kept between
        // frames.
        bOLT.recycle();
        bDivider.recycle();
        bONU.recycle();

        // 第二部分

        // 绘制背景
        Rect centerRect = new Rect();
        centerRect.left = 0;
        centerRect.top = mHeight;
        centerRect.right = mWidth;
        centerRect.bottom = mHeight +  mTempHeight;

        // Lower band: a white panel spanning the full width below the diagram, with a gray divider
        // across its middle from 5% to 95% of the width.
        canvas.drawRect(centerRect,mInputBoxPaint);
        canvas.drawLine((float)(mWidth*0.05),centerRect.centerY(),
                (float)(mWidth * 0.95),centerRect.centerY(),mGrayLinePaint);

        // 绘制第二张图的波段
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // h is the full text line height; baselines at centreY - h/3 and centreY + h put one row
        // above the divider and one below.
        float h =  fontMetrics.descent-fontMetrics.ascent;


        // Labels are left-aligned at 5% of the width; alignment is reset every frame because the
        // readings switch mTextPaint to CENTER.
        canvas.drawText("1490nm",(float)(mWidth*0.05),centerRect.centerY()-h/3,mTextPaint);
        canvas.drawText("1310nm",(float)(mWidth*0.05),centerRect.centerY()+h,mTextPaint);

        // 绘制功率
        if (isShow){
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            // Readings are centred under the tap using the same d as the top band, so they follow
            // setLineLeftOrRight; ONU-side readings are skipped when null or empty.
            canvas.drawText(onurxpwr + "dBm",mWidth/2 + d,centerRect.centerY()-h/3,mTextPaint);
            canvas.drawText(oltrxper + "dBm",mWidth/2 + d,centerRect.centerY()+h,mTextPaint);

            if (!TextUtils.isEmpty(rxpwr)){
                canvas.drawText( rxpwr + "dBm",onuX,centerRect.centerY()-h/3,mTextPaint);
            }
            if (!TextUtils.isEmpty(txpwr)){
                canvas.drawText( txpwr + "dBm",onuX,centerRect.centerY()+h,mTextPaint);
            }
        }

    }

    /**
     * Draws text vertically centred on y: the baseline is y + (descent - ascent)/2 - descent, so
     * ascent -30 and descent 8 put it at y + 11.
     */
    private void drawText(Canvas canvas, String text, float x, float y){
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float wh =  fontMetrics.descent-fontMetrics.ascent;
        float bh = fontMetrics.descent;
        float d = wh/2 + y - bh;
        canvas.drawText(text,x,d,mTextPaint);
    }



    public void setPower(String _oltrxper,String _onurxpwr){
        // isShow is set together with the values so the frame requested by postInvalidate draws
        // both readings.
        this.isShow = true;
        this.oltrxper = _oltrxper;
        this.onurxpwr = _onurxpwr;
        this.postInvalidate();
    }

    public void setRssi(String _rxpwr,String _txpwr){
        // Stores the values and requests a redraw, but onDraw writes them only while isShow is
        // true, that is after setPower.
        this.rxpwr = _rxpwr;
        this.txpwr = _txpwr;
        this.postInvalidate();
    }
}
