/*
 * Draws a horizontal PON link diagram whose size comes only from the available width: an OLT icon
 * at the left end, a splitter icon in the middle and an ONU icon at the right end, with an
 * optional marker and drop line on one side of the splitter. Setters store the ONU state, marker
 * side, PON ID, TX power and class label. Only the state and marker setters request a redraw.
 * onMeasure must run before onDraw because it creates the icon paint and sets the text sizes that
 * drawing uses.
 */
package com.brarero.foh_100_fr.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bluetooth.sdk.R;

/**
 * @File: PonTopologyView
 * @Description:
 * 网络拓扑View
 */
public class PonTopologyView extends View {
    /**
     * 线无显示:0,
     */
    public static final int LINE_HIDE = 0;
    /**
     * 线左边显示:1,
     */
    public static final int LINE_LEFT = 1;
    /**
     * 线右边显示:2,
     */
    public static final int LINE_RIGHT = 2;
    /**
     * 离线:1,
     */
    public static final int ONU_OFF_LINE = 1;
    /**
     * 在线:2,
     */
    public static final int ONU_ON_LINE = 2;
    /**
     * 流氓ONU:3,
     */
    public static final int ONU_ROGUE = 3;
    /**
     * @功能描述 :ONU状态
     */
    private int ONU_MODE = ONU_ON_LINE;
    /**
     * @功能描述 :靠左,靠右,隐藏
     */
    private int linePosition = LINE_HIDE;
    /**
     * @功能描述 :画线
     */
    private Paint mLinePaint;
    /**
     * @功能描述 : 圆角边框
     */
    private Paint mGrayLinePaint;
    /**
     * @功能描述 : 显示类型
     */
    private int showType = 0;
    /**
     * Measured width in pixels; every x position in onDraw is a fraction of it.
     */
    private int mWidth;
    /**
     * Always 40% of mWidth, set in onMeasure whatever height the parent offers.
     */
    private int mHeight;
    /**
     * @功能描述 :显示文字1490RX
     */
    private String onurx = "";
    /**
     * @功能描述 :PonID
     */
    private String ponId = null;
    /**
     * @功能描述 :TxPower
     */
    private String txPower = null;
    /**
     * @功能描述 :Classic
     */
    private String classic = null;
    /**
     * Plain paint used only to draw the icons; it is created in onMeasure, so it is null until the
     * first measure pass.
     */
    private Paint paint;
    /**
     * Center-aligned text paint whose size is set in onMeasure.
     */
    private Paint mTextPaint;
    /**
     * Bold, left-aligned paint used by drawText1 for the PON ID, TX power and class lines; its
     * text is slightly larger than mTextPaint.
     */
    private Paint myTextPaint;
    private Paint mGrayPaint;

    public PonTopologyView(Context context) {
        super(context);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Configures the paints once per instance; all three constructors call it, so the view is set
     * up the same way whether inflated from XML or built in code.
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
        mTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4);

        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Left alignment makes the x passed to drawText1 the left edge of the text, not its
        // center.
        myTextPaint.setTextAlign(Paint.Align.LEFT);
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
        // Only the width spec is used, and the height is derived from it so the diagram keeps a
        // 5:2 shape. For a width of 1000 px the height is 400, mTextPaint gets 1000 × 0.2 × 0.2 ×
        // 0.8 = 32 px text and myTextPaint gets 34 px.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (mWidth * 0.4);
        paint = new Paint();
        mTextPaint.setTextSize((float) ((mWidth * 0.2) * 0.2 * 0.8));
        myTextPaint.setTextSize((float) ((mWidth * 0.2) * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getONUMODE() {
        return ONU_MODE;
    }

    /**
     * @功能描述 :样式
     */
    public void setONUMode(int ONU_MODE) {
        // postInvalidate may be called from any thread; it schedules onDraw on the UI thread.
        this.ONU_MODE = ONU_MODE;
        postInvalidate();
    }

    /**
     * @功能描述 :显示类型
     * @参数 : type
     */
    public void setShowType(int type) {
        // Stores the type without requesting a redraw.
        showType = type;
    }

    /**
     * @功能描述 :left or right
     * @参数 : type
     */
    public void setLineLeftOrRight(int type) {
        // Expects LINE_HIDE, LINE_LEFT or LINE_RIGHT and schedules a redraw.
        linePosition = type;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Anchor points as fractions of the view: for 1000 × 400 the main line runs from x 150 to
        // 850 at y 200, the splitter sits at x 500, and the left or right marker sits at x 425 or
        // 575 with radius 15.
        float x1 = (float) (mWidth * 0.15);
        float y1 = (float) (mHeight * 0.5);
        float x2 = (float) (mWidth * 0.85);
        float y2 = (float) (mHeight * 0.5);
        float x5 = (float) (mWidth * 0.425);
        float y5 = (float) (mHeight * 0.5);
        float x6 = (float) (mWidth * 0.575);
        float y6 = (float) (mHeight * 0.5);
        float markerRadius = (float) (mWidth * 0.015);
        float y7 = (float) (mHeight * 0.5);
        float x8 = (float) (mWidth * 0.5);
        // The line is drawn first so the icons painted afterwards cover its ends and middle.
        canvas.drawLine(x1, y1, x2, y2, mLinePaint);
        String onuRX = "1490nm：" + onurx + "dBm";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        float textLength = mTextPaint.measureText(onuRX);

        // LINE_HIDE or any other value draws no marker; a marker adds a dot on the main line and a
        // vertical line down to the bottom edge of the view.
        if (linePosition == LINE_LEFT) {
            canvas.drawCircle(x5, y5, markerRadius, mLinePaint);
            canvas.drawLine(x5, y5, x5, mHeight, mLinePaint);
        } else if (linePosition == LINE_RIGHT) {
            canvas.drawCircle(x6, y6, markerRadius, mLinePaint);
            canvas.drawLine(x6, y6, x6, mHeight, mLinePaint);
        }
        //OLT
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), com.brarero.foh_100.R.drawable.ic_olt);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        canvas.drawBitmap(bmp, x1 - width / 2, y1 - height / 2, paint);
        // The PON ID line is skipped when the ID is null or empty.
        if (this.ponId != null && !this.ponId.equals("")) {
            // Text starts one full icon width left of the anchor, which is half an icon left of
            // the icon's edge; the y is the vertical center of the text, 22 px below the icon's
            // bottom.
            drawText1(canvas, "PonID:" + this.ponId, x1 - width, y1 + height / 2 + 22);
        }
        // The TX power block (text, border and optional class line) appears only after setTxPower
        // has stored a non-zero reading.
        if (this.txPower != null) {
            String TxPower = "TX Power:" + this.txPower + "dBm";
            drawText1(canvas, TxPower, x1 - width, y1 + height / 2 + 22 + 40);
            float fTxPowerWidth = myTextPaint.measureText(TxPower);
            RectF oval3 = new RectF();
            // The border spans from 5 px left of the text to 17 px past the end of the TX power
            // string. Vertically it runs from the icon's bottom edge down 124 px, which encloses
            // the lines centered at +22, +62 and +102.
            oval3.left = (x1 - width) - 5;
            oval3.top = y1 + height / 2;
            oval3.right = oval3.left + fTxPowerWidth + 22;
            oval3.bottom = y1 + height / 2 + 102 + 22;
            canvas.drawRoundRect(oval3, 5, 5, mGrayLinePaint);
            if (this.classic != null)
                drawText1(canvas, this.classic, (x1 - width), y1 + height / 2 + 22 + 40 + 40);
        }

        Bitmap bmp2 = null;
        // Picks the ONU icon that matches the current state.
        if (ONU_MODE == ONU_OFF_LINE) {
            bmp2 = BitmapFactory.decodeResource(getResources(), com.brarero.foh_100.R.drawable.ic_onu_off_line);
        } else if (ONU_MODE == ONU_ON_LINE) {
            bmp2 = BitmapFactory.decodeResource(getResources(), com.brarero.foh_100.R.drawable.ic_onu_on_line);
        } else if (ONU_MODE == ONU_ROGUE) {
            bmp2 = BitmapFactory.decodeResource(getResources(), com.brarero.foh_100.R.drawable.ic_onu_rogue);
        }
        int width2 = bmp2.getWidth();
        int height2 = bmp2.getHeight();
        canvas.drawBitmap(bmp2, x2 - width2 / 2, y2 - height2 / 2, paint);

        //分光器
        Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), com.brarero.foh_100.R.drawable.ic_divider);
        int width3 = bmp3.getWidth();
        int height3 = bmp3.getHeight();
        canvas.drawBitmap(bmp3, x8 - width3 / 2, y7 - height3 / 2, paint);

        // The bitmaps are decoded on every draw, so recycling them here frees their pixel memory
        // before the next draw decodes them again; they must not be used after these calls.
        bmp.recycle();
        bmp3.recycle();
        bmp2.recycle();

    }

    /**
     * @功能描述 :显示文字1490RX
     */
    public void setONURX(String text) {
        // Stores the value without requesting a redraw.
        this.onurx = text;
    }

    /**
     * @功能描述 :显示文ponId
     */
    public void setPonId(String text) {
        // A null or empty value hides the PON ID line on the next draw.
        this.ponId = text;
    }

    /**
     * @功能描述 :Classic
     */
    public void setClassic(int classic) {
        // Maps codes 0 to 4 to class labels. Any other code leaves the previous label unchanged,
        // and no class line is drawn until a valid code has been set.
        switch (classic) {
            case 0:
                this.classic = "Class A";
                break;
            case 1:
                this.classic = "Class B";
                break;
            case 2:
                this.classic = "Class B+";
                break;
            case 3:
                this.classic = "Class C";
                break;
            case 4:
                this.classic = "Class C+";
                break;
        }
    }

    /**
     * @功能描述 :TxPower
     */
    public void setTxPower(int value) {
        // Zero is ignored: it keeps the earlier value, or leaves the TX block hidden if none was
        // set. Otherwise the raw value is read as tenths offset by 30, so 250 becomes 250 / 10 −
        // 30 = −5.0, formatted with one decimal in the default locale, where the separator may be
        // a comma.
        if (value != 0) {
            this.txPower = String.format("%.1f", value / 10.0F - 30.0F);
        }
    }

    /**
     * @功能描述 :画文字
     */
    private void drawText(Canvas canvas, String text, float centerX, float centerY) {
        // Converts a center y into a baseline: baseline = centerY + (descent − ascent) / 2 −
        // descent. With ascent −30 and descent 8, the text height is 38 and the baseline lands 11
        // px below centerY, which puts the middle of the glyphs on centerY.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float offY = fontMetrics.descent - fontMetrics.ascent;
        canvas.drawText(text, centerX, centerY + (offY / 2) - fontMetrics.descent, mTextPaint);
    }

    /**
     * @功能描述 :画文字
     */
    private void drawText1(Canvas canvas, String text, float centerX, float centerY) {
        // Uses the same vertical centering as drawText but with the bold left-aligned paint, so
        // centerX is in fact the left edge of the text.
        Paint.FontMetrics fontMetrics = myTextPaint.getFontMetrics();
        float offY = fontMetrics.descent - fontMetrics.ascent;
        canvas.drawText(text, centerX, centerY + (offY / 2) - fontMetrics.descent, myTextPaint);
    }
}
