/*
 * Draws a one-row PON diagram of an OLT, a splitter and an ONU whose links depend on a chosen
 * scenario. The scenarios are a broken link with a fail icon, a single link with a test tap,
 * several dashed links with a multi-user icon, the same with one link red and failed, or plain
 * solid lines. onMeasure sets the height to a fifth of the width, sizes both text paints and
 * creates the bitmap paint, so it must run before onDraw. onDraw draws the scenario's lines, taps
 * and markers first, then the OLT, the ONU icon picked by the ONU mode, and the splitter over
 * them. Only the show type, ONU mode and tap side setters request a redraw.
 */
package com.brarero.foh_100_fr.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bluetooth.sdk.R;

/**
 * 线路
 */
public class PonTopology3View extends View {

    public static final int LINE_HIDE = 0x00;
    public static final int LINE_LEFT = 0x01;
    public static final int LINE_RIGHT = 0x02;

    /**
     * ONU modes pick the ONU bitmap in onDraw: the off-line, on-line or rogue icon.
     */
    public static final int ONU_OFF_LINE = 0x01;
    public static final int ONU_ON_LINE = 0x02;
    public static final int ONU_ROGUE = 0x03;

    /**
     * Scenarios for setShowType, each selecting one branch of onDraw; a value outside 0x64–0x68
     * draws only the three icons with no links.
     */
    public static final int NO_CONNECT = 0x64;
    public static final int ONE_CONNECT = 0x65;
    public static final int MUILT_CONNECT = 0x66;
    public static final int MUILT_CONNECT_OFFLINE = 0x67;
    public static final int DEFAULT = 0x68;

    private Paint mLinePaint;
    private Paint mGrayLinePaint;
    private Paint mDottedLinePaint;
    private Paint mTextPaint;
    private Paint myTextPaint;
    private Paint mGrayPaint;
    private int mWidth;
    private int mHeight;

    private Paint paint;
    /**
     * A fresh view starts as DEFAULT with an on-line ONU, so it shows a plain connected link.
     */
    private int showType = DEFAULT;
    private int ONU_MODE = ONU_ON_LINE;

    private int linePosition = LINE_HIDE;
    private String onurx = "";
    private String ponId = null;
    private String txPower = null;
    private String classic = null;


    public PonTopology3View(Context context) {
        super(context);
        // Each constructor moves the view to a software layer before init, so all three creation
        // paths draw the same way.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init();
    }



    private void init() {
        // 实心线路的画笔
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);

        // 虚线
        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mDottedLinePaint.setStrokeWidth(4);
        mDottedLinePaint.setAntiAlias(true);
        // Dashes and gaps of 15 px each, phase 1, used for the links in the multi-ONU scenarios.
        DashPathEffect mLineEffect = new DashPathEffect(new float[]{15,15},1);
        mDottedLinePaint.setPathEffect(mLineEffect);

        //  文本
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        //  文本
        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4);
        myTextPaint.setAntiAlias(true);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);


        // 线路的画笔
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
        // Width 1000 gives a 200 px tall view and text sizes of 32 and 34 px (1000 × 0.04 × 0.8
        // and × 0.85).
        mHeight =  (int)(mWidth * 0.2);
        // The bitmap paint is created here rather than in init, so onDraw relies on a measure pass
        // having run first.
        paint  = new Paint();

        mTextPaint.setTextSize((float) (mWidth*0.2 *0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth*0.2 *0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getONUMODE(){
        return ONU_MODE;
    }

    public void setONUMode(int mode){
        this.ONU_MODE = mode;
        this.postInvalidate();
    }

    public void setShowType(int type){
        this.showType = type;
        // Unlike the other setters this calls invalidate, which must run on the UI thread.
        invalidate();
    }


    public void setLineLeftOrRight(int position){
        this.linePosition  = position;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All nodes sit at 30% of the height, at 15%, 50% and 85% of the width; the lower part
        // leaves room for the tap drop.
        float oltX = (float) (mWidth * 0.15);
        float oltY = (float) (mHeight * 0.3);

        float dividerX = (float) (mWidth * 0.5);
        float dividerY = (float) (mHeight * 0.3);

        float onuX = (float) (mWidth * 0.85);
        float onuY = (float) (mHeight * 0.3);


        if(showType ==NO_CONNECT){// 不连接 ：OLT—分路器
            // 设置红色
            mLinePaint.setColor(Color.RED);
            // 绘制分路器到ONU的线路
            canvas.drawLine(dividerX,dividerY,onuX,onuY,mLinePaint);
             // mLinePaint is shared and keeps its colour between calls, so after the red segment
             // it is restored before the OLT line; the other branches also set it back to the
             // primary colour first.
             mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
             // 绘制左边的线路
            canvas.drawLine(oltX,oltY,dividerX,dividerY,mLinePaint);
            // 在分路器和ONU之间画红色的x
            Bitmap f = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.mipmap.icon_fail);
            Matrix matrix = new Matrix();
            float scale = 0.15f;
            matrix.postScale(scale,scale);
            f = Bitmap.createBitmap(f, 0, 0, f.getWidth(),f.getHeight(),matrix,true);
            int f_width = f.getWidth();
            int f_height = f.getHeight();

            // Fail icon scaled to 15% and centred on the midpoint of splitter and ONU; with width
            // 1000 that is x = 500/2 + 850/2 = 675.
            float fx = dividerX /2 + onuX /2 - f_width/2;
            float fy = dividerY /2 + onuY /2 - f_height/2;

            canvas.drawBitmap(f,fx,fy,paint);

        }else if(showType == ONE_CONNECT){ //单连接： OLT--分路器--ONU


            // 绘制分路器到ONU的线路
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(dividerX,dividerY,onuX,onuY,mLinePaint);
            // 绘制左边的线路
            canvas.drawLine(oltX,oltY,dividerX,dividerY,mLinePaint);

            // Tap 2 drops from 57.5% of the width, just right of the splitter.
            drawTestLine(canvas,2);



        }else if(showType==MUILT_CONNECT){ // 多上连接： OLT--分路器--ONU
                                          //                  |--ONU


            // 绘制分路器到ONU的线路
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            // 绘制左边的线路
            canvas.drawLine(oltX,oltY,dividerX,dividerY,mLinePaint);
            // 绘制分路器到ONU的线路
             canvas.drawLine(dividerX,dividerY,onuX,onuY,mDottedLinePaint);
            // Three dashed links at fixed pixel offsets -30, 0 and +30 from the node row stand for
            // several ONUs; the offsets don't scale with width.
            canvas.drawLine(dividerX,dividerY - 30,onuX,onuY -30,mDottedLinePaint);
            // 画测试线
            drawTestLine(canvas,1);
            // 用户
            Bitmap i = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.mipmap.icon_more1);
            Matrix matrix = new Matrix();
            float scale = 0.2f;
            matrix.postScale(scale,scale);
            i = Bitmap.createBitmap(i, 0, 0, i.getWidth(),i.getHeight(),matrix,true);
            int i_width = i.getWidth();
            int i_height = i.getHeight();

            float ix = dividerX /2 + onuX /2 - i_width/2;
            // Multi-user icon at 20% scale, centred horizontally on the link midpoint with its top
            // 20 px below the middle link.
            float iy = dividerY /2 + onuY /2 + 20;

            canvas.drawBitmap(i,ix,iy,paint);
            // Drawn after the icon, so this dashed line passes over it.
            canvas.drawLine(dividerX,dividerY +30,onuX,onuY + 30,mDottedLinePaint);

        }else if(showType==MUILT_CONNECT_OFFLINE){// 多上连接，其中一个下线： OLT--分路器--ONU
                                                  //                                 |--ONU
            // 绘制分路器到ONU的线路
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));

            // 绘制左边的线路
            canvas.drawLine(oltX,oltY,dividerX,dividerY,mLinePaint);

            canvas.drawLine(dividerX,dividerY -30,onuX,onuY-30,mDottedLinePaint);

            // Only the middle link is red; the dashed paint is restored straight after because the
            // +30 link and later frames reuse it.
            mDottedLinePaint.setColor(Color.RED);
            // 绘制分路器到ONU的线路
            canvas.drawLine(dividerX,dividerY,onuX,onuY,mDottedLinePaint);

            mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));


            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));

            drawTestLine(canvas,1);

            // x
            Bitmap f = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.mipmap.icon_fail);
            Matrix matrix = new Matrix();
            // Fail icon at 10% scale, centred on the midpoint of the red middle link.
            float scale = 0.1f;
            matrix.postScale(scale,scale);
            f = Bitmap.createBitmap(f, 0, 0, f.getWidth(),f.getHeight(),matrix,true);
            int f_width = f.getWidth();
            int f_height = f.getHeight();

            float fx = dividerX /2 + onuX /2 - f_width/2;
            float fy = dividerY /2 + onuY /2 - f_height/2;

            canvas.drawBitmap(f,fx,fy,paint);
            // 用户
            Bitmap i = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.mipmap.icon_more1);
            Matrix matrix1 = new Matrix();
            float scale1 = 0.2f;
            matrix1.postScale(scale1,scale1);
            i = Bitmap.createBitmap(i, 0, 0, i.getWidth(),i.getHeight(),matrix1,true);
            int i_width = i.getWidth();
            int i_height = i.getHeight();

            float ix = dividerX /2 + onuX /2 - i_width/2;
            float iy = dividerY /2 + onuY /2 + 20;

            canvas.drawBitmap(i,ix,iy,paint);

            canvas.drawLine(dividerX,dividerY +30,onuX,onuY + 30,mDottedLinePaint);


        }else if(showType==DEFAULT){

            // 绘制分路器到ONU的线路
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(dividerX,dividerY,onuX,onuY,mLinePaint);
            // 绘制左边的线路
            canvas.drawLine(oltX,oltY,dividerX,dividerY,mLinePaint);
        }

        // 绘制左边的OLT
        Bitmap bOLT = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_olt);
        int olt_width = bOLT.getWidth();
        int olt_height = bOLT.getHeight();
        // The node icons are drawn after the links so they cover the line ends at each node.
        canvas.drawBitmap(bOLT,oltX-olt_width/2,oltY-olt_height/2,paint);

        Bitmap  bONU = null;
        if(ONU_MODE == ONU_OFF_LINE){
            // 绘制右边的ONU
            bONU = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_off_line);

        }else if(ONU_MODE == ONU_ON_LINE){
            // 绘制右边的ONU
            bONU = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_on_line);

        }else if(ONU_MODE == ONU_ROGUE){
            // 绘制右边的ONU
            bONU = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_rogue);

        }
        int onu_width = bONU.getWidth();
        int onu_height = bONU.getHeight();

        // 绘制右边的onu
        canvas.drawBitmap(bONU,onuX -onu_width/2,onuY-onu_height/2,paint);

        // 绘制分路器
        Bitmap bDivider = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_divider);
        int divider_width = bDivider.getWidth();
        int divider_height = bDivider.getHeight();

        canvas.drawBitmap(bDivider,dividerX-divider_width/2,dividerY-divider_height/2,paint);

        // The three node bitmaps are decoded each frame and recycled after drawing.
        bOLT.recycle();
        bDivider.recycle();
        bONU.recycle();

    }

    public void setONURX(String rx){
        this.onurx = rx;
    }


    public void setPonId(String _ponId){
        this.ponId = _ponId;
    }
    /**
     * Maps 0–4 to Class A, B, B+, C and C+; any other value leaves the previous label unchanged.
     */
    public void setClassic(int classic){
        // 0:Class A，1：Class B，2：Class B+，3：Class C，4：Class C+
        switch (classic){
            case 0:{
                this.classic = "Class A";
                break;
            }
            case 1:{
                this.classic = "Class B";
                break;
            }
            case 2:{
                this.classic = "Class B+";
                break;
            }
            case 3:{
                this.classic = "Class C";
                break;
            }
            case 4:{
                this.classic = "Class C+";
                break;
            }
        }

    }
    public void setTxPower(int txPower){
        // Zero clears both the power string and the class label; otherwise the value is divided by
        // 10 and lowered by 30, so 250 gives 25.0 - 30 = -5.0, formatted as "-5.0" with one
        // decimal in the default locale.
        if(txPower !=0){
            float a = txPower / 10.0f;
            float b = a - 30.0f;
            this.txPower = String.format("%.1f",b);

        }else{
            this.txPower = "";
            classic = "";
        }

    }



    private void drawTestLine(Canvas canvas,int line){
        float oltX = (float) (mWidth * 0.425);
        float oltY = (float) (mHeight * 0.3);

        float dividerX = (float) (mWidth * 0.575);
        float dividerY = (float) (mHeight * 0.3);
        float radius = (float) (mWidth * 0.015);

        if (line == 1){
            canvas.drawCircle(oltX,oltY,radius,mLinePaint);
            canvas.drawLine(oltX,oltY,oltX,mHeight,mLinePaint);
        }else if(line == 2){
            canvas.drawCircle(dividerX,dividerY,radius,mLinePaint);
            canvas.drawLine(dividerX,dividerY,dividerX,mHeight,mLinePaint);
        }

    }
    /**
     * Centres text vertically on y: baseline = y + (descent - ascent)/2 - descent, so ascent -30
     * and descent 8 give y + 11.
     */
    private void drawText(Canvas canvas, String text, float x, float y){
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float wh =  fontMetrics.descent-fontMetrics.ascent;
        float bh = fontMetrics.descent;
        float d = wh/2 + y - bh;
        canvas.drawText(text,x,d,mTextPaint);
    }
    /**
     * Same centring with the bold, left-aligned myTextPaint, so x marks the text's left edge
     * rather than its centre.
     */
    private void drawText1(Canvas canvas, String text, float x, float y){
        Paint.FontMetrics fontMetrics = myTextPaint.getFontMetrics();
        float wh =  fontMetrics.descent-fontMetrics.ascent;
        float bh = fontMetrics.descent;
        float d = wh/2 + y - bh;
        canvas.drawText(text,x,d,myTextPaint);
    }

}
