/*
 * Draws a PON link diagram like PonTopology4View, with an OLT, a splitter and an ONU on one scaled
 * horizontal line, but without route buttons or touch handling. Instead it can write text under
 * the OLT. The public setters store the ONU state, PON ID, transmit power and class as fields, and
 * onDraw reads them on each redraw. A text line is drawn only when its field has been set. Only
 * setONUMode and setLineLeftOrRight request a redraw themselves; the text setters take effect at
 * the next draw.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopologyView extends View {
    private Paint mLinePaint, mTextPaint, mGrayLinePaint, myTextPaint, mGrayPaint;
    private int mWidth, mHeight;
    private Paint paint;
    private int showType = 0;
    public static final int ONU_OFF_LINE = 1, ONU_ON_LINE = 2, ONU_ROGUE = 3;
    private int ONU_MODE = ONU_ON_LINE; //离线和在线
    //线条显示在左方和右方
    public static final int LINE_HIDE = 0, LINE_LEFT = 1, LINE_RIGHT = 2;
    /**
     * Any value other than LINE_LEFT or LINE_RIGHT draws no vertical branch.
     */
    private int linePosition = LINE_HIDE;

    /**
     * These are display strings for onDraw. For ponId, txPower and classic, null means the line is
     * not drawn.
     */
    private String onurx = "";
    private String ponId = null;
    private String txPower = null;
    private String classic = null;
    public PonTopologyView(Context context) {
        super(context);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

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
        // The height is 40% of the width, so a 1000 px width gives a 400 px tall view with text
        // sizes 32 and 34.
        mHeight = (int) (mWidth * 0.4);
        paint = new Paint();
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    //获取ONU状态
    public int getONUMODE(){
        return ONU_MODE;
    }

    //设置ONU状态并重绘
    public void setONUMode(int type){
        // This expects ONU_OFF_LINE, ONU_ON_LINE or ONU_ROGUE, since onDraw picks the ONU icon
        // from these three.
        ONU_MODE = type;//设置ONU状态
        postInvalidate();
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    public void setLineLeftOrRight(int left){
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
        String p = "1490nm："+ onurx +"dBm";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float descent = fontMetrics.descent;
        float ascent = fontMetrics.ascent;
        float p_w = mTextPaint.measureText(p);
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
        //绘制olt
        canvas.drawBitmap(oltBitmap,olt_x-oltBW/2,olt_y-oltBH/2,paint);
        //绘制olt下路由数据
        if (ponId != null && !ponId.equals("")) {
            String s2 = "PonID:" + ponId;
            drawText1(canvas, s2, olt_x - oltBW, olt_y + oltBH / 2 + 22);
        }

        // The text rows sit 22, 62 and 102 px below the bottom of the OLT icon, 40 px apart, and
        // each row is centred on its y by drawText1.
        if (txPower != null) {
            String s3 = "TX Power:" + txPower + "dBm";
            drawText1(canvas, s3, olt_x - oltBW, olt_y + oltBH / 2 + 62);
            float s3Width = myTextPaint.measureText(s3);
            RectF s3Rect = new RectF();
            // The frame starts 5 px left of the text and at the icon's bottom edge. It is 22 px
            // wider than the TX Power text and 124 px tall, so it spans all three rows.
            s3Rect.left = olt_x - oltBW - 5;
            s3Rect.top = olt_y + oltBH / 2;
            s3Rect.right = s3Rect.left + s3Width + 22;
            s3Rect.bottom = s3Rect.top + 102 + 22;
            canvas.drawRoundRect(s3Rect, 5, 5, mGrayLinePaint);
            // The class line is nested under the txPower check, so it shows only when a transmit
            // power has also been set.
            if (classic != null) {
                drawText1(canvas, classic, olt_x - oltBW, olt_y + oltBH / 2 + 102);
            }
        }
        //onu--根据状态判断图标
        Bitmap onuBitmap = null;
        // The ONU icon is chosen by the state set through setONUMode.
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
        //销毁bitmap对象
        oltBitmap.recycle();
        jgBitmap.recycle();
        onuBitmap.recycle();
    }

    //View外部接口
    //设置ONU功率
    public void setONURX(String rx) {
        // Stores the value without a redraw.
        onurx = rx;
    }
    //设置ponID
    public void setPonId(String id) {
        ponId = id;
    }
    //设置网络属性
    public void setClassic(int classic) {
        // Codes 0–4 map to Class A, B, B+, C and C+. Any other code leaves the previous class text
        // unchanged.
        switch (classic) {
            case 0:
                this.classic = "Class A";//A
                break;
            case 1:
                this.classic = "Class B";//B
                break;
            case 2:
                this.classic = "Class B+";//B+
                break;
            case 3:
                this.classic = "Class C";//C
                break;
            case 4:
                this.classic = "Class C+";//C+
                break;
        }
    }
    //设置发射功率
    public void setTxPower(int txPower) {
        // The raw value is read as tenths offset by 30. For example, 250 becomes 250/10 − 30 =
        // −5.0. A raw 0 leaves any earlier value in place.
        if (txPower != 0) {
            this.txPower = String.format("%.1f", (float) txPower / 10 - 30);
        }
    }

    //绘制文本
    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics1 = mTextPaint.getFontMetrics();
        // This shifts the baseline so the text is vertically centred on y. For example, ascent −28
        // and descent 8 give (36/2) − 8 = 10.
        float v = (fontMetrics1.descent - fontMetrics1.ascent) / 2 - fontMetrics1.descent;
        canvas.drawText(text, x, y + v, mTextPaint);
    }
    //绘制olt下方文本
    private void drawText1(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics1 = myTextPaint.getFontMetrics();
        // This uses the same centring as drawText, but with the bold, left-aligned paint, so x is
        // the left edge of the text.
        float v = (fontMetrics1.descent - fontMetrics1.ascent) / 2 - fontMetrics1.descent;
        canvas.drawText(text, x, y + v, myTextPaint);
    }
}
