/*
 * Draws an OLT–splitter–ONU link along a line at 30% of the view's height. showType selects how
 * the splitter-to-ONU span looks: solid, red with a failure icon, three dashed lines with a "more"
 * icon, or the same with the middle line red. It also selects which side of the splitter gets a
 * test drop line. ONU_MODE picks the ONU icon. setPonId, setTxPower and setClassic fill a text
 * block under the OLT. These three only store values, so they show up at the next redraw.
 * setShowType calls invalidate and so belongs on the UI thread, while setONUMode and
 * setLineLeftOrRight use postInvalidate. onMeasure must run before onDraw, because it sets the
 * size fields, the text sizes and the bitmap paint.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopology3View extends View {

    /**
     * One of NO_CONNECT, ONE_CONNECT, MUILT_CONNECT, MUILT_CONNECT_OFFLINE or DEFAULT. Any other
     * value draws no link lines, only the icons.
     */
    private int showType = DEFAULT;

    private int ONU_MODE = ONU_ON_LINE;

    public static final int ONU_OFF_LINE = 1;
    public static final int ONU_ON_LINE = 2;
    public static final int ONU_ROGUE = 3;

    public static final int LINE_HIDE = 0;

    public static final int NO_CONNECT = 100;

    public static final int ONE_CONNECT = 101;

    public static final int MUILT_CONNECT = 102;

    public static final int MUILT_CONNECT_OFFLINE = 103;

    public static final int DEFAULT = 104;

    // 光猫的位置线条方向
    private int linePosition = LINE_HIDE;

    public static final int LINE_LEFT = 1;

    public static final int LINE_RIGHT = 2;

    private String onurx = "";
    private String ponId = null;

    /**
     * Formatted dBm text. Null or empty hides the whole TX block, including the class label.
     */
    private String txPower = null;
    private String classic = null;

    private Paint mLinePaint;

    private Paint mDottedLinePaint;

    private Paint mTextPaint;
    private Paint myTextPaint;

    private Paint mGrayLinePaint;
    private Paint mGrayPaint;

    public PonTopology3View(Context context) {
        super(context);
        // Each constructor puts the view on a software layer before init.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    private int mWidth;
    private int mHeight;


    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4f);
        mLinePaint.setAntiAlias(true);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mDottedLinePaint.setStrokeWidth(4f);
        mDottedLinePaint.setAntiAlias(true);
        // Dashes and gaps of 15 px each, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[]{15, 15}, 1);
        mDottedLinePaint.setPathEffect(effect);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4f);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);

        // Despite the name, this is set to colorPrimary. As a stroke paint it outlines the TX
        // power box.
        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.STROKE);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayLinePaint.setStrokeWidth(4f);
        mGrayLinePaint.setAntiAlias(true);

        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayPaint.setStrokeWidth(4f);
        mGrayPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. For a width of 1000 the view is 300 px tall, and the text
        // sizes are 32 for mTextPaint and 34 for bold myTextPaint.
        mHeight = (int) (mWidth * 0.3);
        // The bitmap paint is created here, so it exists only after the first measure.
        paint = new Paint();
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getONUMODE() {
        return ONU_MODE;
    }

    public void setONUMode(int mode) {
        ONU_MODE = mode;
        postInvalidate();
    }

    /*设置显示类型*/
    public void setShowType(int type) {
        showType = type;
        invalidate();
    }

    /*光猫位置线的方向*/
    public void setLineLeftOrRight(int line) {
        linePosition = line;
        postInvalidate();
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a view 1000 x 300: OLT at (150, 90), splitter at (500, 90), ONU at (850, 90).
        float sX = (float) (mWidth * 0.15);
        float sY = (float) (mHeight * 0.3);
        float smX = (float) (mWidth * 0.5);
        float smY = (float) (mHeight * 0.3);
        float eX = (float) (mWidth * 0.85);
        float eY = (float) (mHeight * 0.3);

        if (showType == NO_CONNECT) {
            // Red is set only for the splitter-to-ONU span and restored before the OLT span,
            // because mLinePaint is shared with every later draw.
            mLinePaint.setColor(Color.RED);
            canvas.drawLine(smX, smY, eX, eY, mLinePaint);
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(sX, sY, smX, smY, mLinePaint);
            Bitmap failed = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fail);

            Matrix matrix = new Matrix();
            float scale = 0.15f;
            // 设置图片缩放的比例
            matrix.postScale(scale, scale);
            // 根据原图和矩阵产生出一幅新的缩放的图片
            failed = Bitmap.createBitmap(failed, 0, 0, failed.getWidth(), failed.getHeight(), matrix, true);

            int failed_w = failed.getWidth();
            int failed_h = failed.getHeight();
            // The sum eX/2 + smX/2 is the midpoint of the span, 675 for width 1000. The icon,
            // scaled to 15%, is centred there.
            canvas.drawBitmap(failed, eX / 2 + smX / 2 - failed_w / 2, eY / 2 + smY / 2 - failed_h / 2, paint);
        } else if (showType == ONE_CONNECT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(smX, smY, eX, eY, mLinePaint);
            canvas.drawLine(sX, sY, smX, smY, mLinePaint);

            drawTestLine(canvas, LINE_RIGHT);

        } else if (showType == MUILT_CONNECT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(sX, sY, smX, smY, mLinePaint);
            canvas.drawLine(smX, smY, eX, eY, mDottedLinePaint);
            canvas.drawLine(smX, smY - 30, eX, eY - 30, mDottedLinePaint);

            drawTestLine(canvas, LINE_LEFT);

            Bitmap more = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_more1);
            Matrix matrix = new Matrix();
            float scale = 0.2f;
            // 设置图片缩放的比例
            matrix.postScale(scale, scale);
            // 根据原图和矩阵产生出一幅新的缩放的图片
            more = Bitmap.createBitmap(more, 0, 0, more.getWidth(), more.getHeight(), matrix, true);

            int more_w = more.getWidth();
            int more_h = more.getHeight();
            canvas.drawBitmap(more, eX / 2 + smX / 2 - more_w / 2, eY / 2 + smY / 2 + 20, paint);

            canvas.drawLine(smX, smY + 30, eX, eY + 30, mDottedLinePaint);

        } else if (showType == MUILT_CONNECT_OFFLINE) {

            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(sX, sY, smX, smY, mLinePaint);
            canvas.drawLine(smX, smY - 30, eX, eY - 30, mDottedLinePaint);

            // Only the middle dashed line is red. The colour goes back to primary at once so the y
            // + 30 line drawn later stays primary.
            mDottedLinePaint.setColor(Color.RED);
            canvas.drawLine(smX, smY, eX, eY, mDottedLinePaint);
            mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));

            drawTestLine(canvas, LINE_LEFT);

            Bitmap failed = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fail);

            Matrix matrix = new Matrix();
            // This failure icon is scaled to 10%, smaller than in NO_CONNECT, so it fits between
            // the dashed lines.
            float scale = 0.1f;
            // 设置图片缩放的比例
            matrix.postScale(scale, scale);
            // 根据原图和矩阵产生出一幅新的缩放的图片
            failed = Bitmap.createBitmap(failed, 0, 0, failed.getWidth(), failed.getHeight(), matrix, true);

            int failed_w = failed.getWidth();
            int failed_h = failed.getHeight();
            canvas.drawBitmap(failed, eX / 2 + smX / 2 - failed_w / 2, eY / 2 + smY / 2 - failed_h / 2, paint);

            Bitmap more = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_more1);
            Matrix moreMatrix = new Matrix();
            moreMatrix.postScale(0.2f, 0.2f);
            more = Bitmap.createBitmap(more, 0, 0, more.getWidth(), more.getHeight(), moreMatrix, true);

            int more_w = more.getWidth();
            int more_h = more.getHeight();
            canvas.drawBitmap(more, eX / 2 + smX / 2 - more_w / 2, eY / 2 + smY / 2 + 20, paint);

            canvas.drawLine(smX, smY + 30, eX, eY + 30, mDottedLinePaint);
        } else if (showType == DEFAULT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(smX, smY, eX, eY, mLinePaint);
            canvas.drawLine(sX, sY, smX, smY, mLinePaint);
        }

        Bitmap olt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        int olt_w = olt.getWidth();
        int olt_h = olt.getHeight();
        canvas.drawBitmap(olt, sX - olt_w / 2, sY - olt_h / 2, paint);

        // PonID is left-aligned one icon width left of the OLT centre, 32 px below the icon's
        // bottom edge.
        if (ponId != null && !ponId.equals("")) {
            drawText1(canvas, "PonID:" + ponId, sX - olt_w, sY + olt_h / 2 + 32);
        }

        if (txPower != null && !txPower.equals("")) {
            String text = "TX Power:" + txPower + "dBm";
            // TX power text sits 72 px below the OLT icon, and the class text sits 112 px below
            // it. The outline spans 10 to 144 px below the icon and is 5 px wider than the text on
            // each side. Its width follows only the TX text.
            drawText1(canvas, text, sX - olt_w, 40 + (sY + olt_h / 2) + 32);
            float width = myTextPaint.measureText(text);

            RectF rectF = new RectF();
            rectF.left = sX - olt_w - 5;
            rectF.top = 10 + (sY + olt_h / 2);
            rectF.right = rectF.left + width + 10;
            rectF.bottom = 64 + (sY + olt_h / 2 + 80);

            canvas.drawRoundRect(rectF, 5, 5, mGrayLinePaint);
            // Class text is added only inside this block, so it never appears without a TX power.
            if (classic != null) {
                drawText1(canvas, classic, sX - olt_w, (sY + olt_h / 2 + 80) + 32);
            }
        }

        // The ONU icon follows ONU_MODE and is drawn over the end of the link line.
        Bitmap onu = null;
        if (ONU_MODE == ONU_OFF_LINE) {
            onu = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_off_line);
        } else if (ONU_MODE == ONU_ON_LINE) {
            onu = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        } else if (ONU_MODE == ONU_ROGUE) {
            onu = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_rogue);
        }

        int onu_w = onu.getWidth();
        int onu_h = onu.getHeight();
        canvas.drawBitmap(onu, eX - onu_w / 2, eY - onu_h / 2, paint);

        Bitmap divider = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int divider_w = divider.getWidth();
        int divider_h = divider.getHeight();
        // The splitter is drawn last, so it covers the line ends and the test-line dot near the
        // centre.
        canvas.drawBitmap(divider, smX - divider_w / 2, smY - divider_h / 2, paint);

        olt.recycle();
        divider.recycle();
        onu.recycle();
    }

    public void setONURX(String onurx) {
        this.onurx = onurx;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    /**
     * Codes 0 to 4 map to "Class A" up to "Class C+". Any other code leaves the previous label
     * unchanged.
     */
    public void setClassic(int classic) {
        switch (classic) {
            case 4:
                this.classic = "Class C+";
                break;
            case 3:
                this.classic = "Class C";
                break;
            case 2:
                this.classic = "Class B+";
                break;
            case 1:
                this.classic = "Class B";
                break;
            case 0:
                this.classic = "Class A";
                break;
        }
    }

    /**
     * The raw value is tenths of a unit offset by 30. For example, 325 gives 32.5 - 30, shown as
     * "2.5". Zero clears both TX power and class to empty, which hides the block.
     */
    public void setTxPower(int txPower) {
        if (txPower != 0) {
            this.txPower = String.format("%.1f", txPower / 10f - 30);
        } else {
            this.txPower = "";
            this.classic = "";
        }
    }

    /**
     * Draws a dot and a vertical drop to the bottom edge at 42.5% (LINE_LEFT) or 57.5%
     * (LINE_RIGHT) of the width, just beside the splitter. Other values draw nothing. For width
     * 1000 the dot has radius 15 at x 425 or 575.
     */
    private void drawTestLine(Canvas canvas, int linePosition) {
        float sX = (float) (mWidth * 0.425);
        float sY = (float) (mHeight * 0.3);

        float eX = (float) (mWidth * 0.575);
        float eY = (float) (mHeight * 0.3);

        if (linePosition == LINE_LEFT) {
            canvas.drawCircle(sX, sY, (float) (mWidth * 0.015), mLinePaint);
            canvas.drawLine(sX, sY, sX, mHeight, mLinePaint);
        } else if (linePosition == LINE_RIGHT) {
            canvas.drawCircle(eX, eY, (float) (mWidth * 0.015), mLinePaint);
            canvas.drawLine(eX, eY, eX, mHeight, mLinePaint);
        }
    }

    /**
     * Centres text vertically on y with the centred, regular-weight mTextPaint, using the same
     * baseline shift as drawText1.
     */
    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float distance = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(text, x, y + distance, mTextPaint);
    }

    /**
     * Same centring as drawText, but with the bold, left-aligned myTextPaint, so x is the left
     * edge of the text.
     */
    private void drawText1(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = myTextPaint.getFontMetrics();
        float distance = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(text, x, y + distance, myTextPaint);
    }

}
