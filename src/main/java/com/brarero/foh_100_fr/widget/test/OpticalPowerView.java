/*
 * Draws a link diagram whose height is 40% of its width. A horizontal line joins an OLT bitmap at
 * 15% of the width to an ONU bitmap at 85%, with a divider bitmap at the centre, an optional
 * vertical drop line, and a rounded box of PON details under the OLT. onMeasure sets the size and
 * text sizes that onDraw reads. setONUMode and setLineLeftOrRight request a redraw, while the
 * other setters only store text that appears on the next draw; bitmaps are decoded and recycled on
 * every draw.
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

public class OpticalPowerView extends View {

	private int mHeight;
	private int mWidth;

	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mGrayLinePaint;
	private Paint mGrayPaint;
	private Paint myTextPaint;

	private int showType = 0;
	/**
	 * Selects which of the three ONU bitmaps onDraw decodes; the default is online.
	 */
	private int ONU_MODE = ONU_ON_LINE;

	public static final int LINE_HIDE = 0;
	public static final int LINE_LEFT = 1;
	public static final int LINE_RIGHT = 2;

	/**
	 * One of LINE_HIDE, LINE_LEFT or LINE_RIGHT, choosing whether and where the vertical drop line
	 * is drawn.
	 */
	private int linePosition = LINE_HIDE;

	public static final int ONU_OFF_LINE = 1;
	public static final int ONU_ON_LINE = 2;
	public static final int ONU_ROGUE = 3;

	private String onurx = "";
	/**
	 * A null value keeps the matching line out of the drawing; a null txPower also leaves out the
	 * box and the class line.
	 */
	private String ponId = null;
	private String txPower = null;
	private String classic = null;

	private Paint paint;

	public OpticalPowerView(Context context) {
		super(context);
		init();
	}

	public OpticalPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OpticalPowerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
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
		mTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
		mTextPaint.setStrokeWidth(4);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		myTextPaint = new Paint();
		myTextPaint.setStyle(Paint.Style.FILL);
		myTextPaint.setStrokeJoin(Paint.Join.ROUND);
		myTextPaint.setColor(getResources().getColor(com.brarero.foh_100.R.color.textColorGray2));
		myTextPaint.setStrokeWidth(4);
		myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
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

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows the width at a 0.4 ratio whatever the height spec says, and text sizes
		// scale with the width too. Width 1000 gives height 400, label text of 32 px and bold info
		// text of 34 px.
		mHeight = (int) (mWidth * 0.4);

		paint = new Paint();
		mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
		myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));

		setMeasuredDimension(mWidth, mHeight);

	}

	public int getONUMODE() {
		return ONU_MODE;
	}

	public void setONUMode(int which) {
		ONU_MODE = which;
		postInvalidate();
	}

	public void setShowType(int type) {
		this.showType = type;
	}

	public void setLineLeftOrRight(int lineType) {
		this.linePosition = lineType;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Positions are fractions of the measured size: at 1000x400 the main line runs from
		// (150,200) to (850,200).
		float ponLeftToRight = (float) (mWidth * 0.15);
		float ponLeftTopToBottom = (float) (mHeight * 0.5);
		float onuRightToLeft = (float) (mWidth * 0.85);
		float onuRightTopToBottom = (float) (mHeight * 0.5);
		
		float dividerLeftToRight = (float) (mWidth * 0.425);
		float dividerLeftTopToBottom = (float) (mHeight * 0.5);
		float dividerCircleLeftToRight = (float) (mWidth * 0.575);
		float dividerCircleLeftTopToBottom = (float) (mHeight * 0.5);

		float dividerRightToLeft = (float) (mWidth * 0.5);
		float dividerRightTopToBottom = (float) (mHeight * 0.5);

		// Radius of the junction dot, 1.5% of the width (15 px at width 1000).
		float dividerRightCircleRightToLeft = (float) (mWidth * 0.015);

		canvas.drawLine(ponLeftToRight, ponLeftTopToBottom, onuRightToLeft, onuRightTopToBottom, mLinePaint);

		String txt = "1490nm：" + onurx + "dBm";

		Paint.FontMetrics fontMetrics1 = mTextPaint.getFontMetrics();

		float textHeight = fontMetrics1.descent - fontMetrics1.ascent;
		float mHalfTxtWidth = mTextPaint.measureText(txt);

		// The drop line starts at the junction dot and runs to the bottom edge, at 42.5% of the
		// width for LINE_LEFT or 57.5% for LINE_RIGHT; LINE_HIDE draws neither.
		if (linePosition == LINE_LEFT) {
			canvas.drawCircle(dividerLeftToRight, dividerLeftTopToBottom, dividerRightCircleRightToLeft, mLinePaint);
			canvas.drawLine(dividerLeftToRight, dividerLeftTopToBottom, dividerLeftToRight, mHeight, mLinePaint);

		} else if (linePosition == LINE_RIGHT) {
			canvas.drawCircle(dividerCircleLeftToRight, dividerCircleLeftTopToBottom, dividerRightCircleRightToLeft, mLinePaint);
			canvas.drawLine(dividerCircleLeftToRight, dividerCircleLeftTopToBottom, dividerCircleLeftToRight, mHeight, mLinePaint);
		}
		Bitmap olt = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_olt);
		int w = olt.getWidth();
		int h = olt.getHeight();
		// Each bitmap is centred on its anchor point by offsetting it by half its size.
		canvas.drawBitmap(olt, ponLeftToRight - w/2, ponLeftTopToBottom - h/2, paint);
		
		if(ponId != null && !ponId.equals("")) {
			// Info lines start one full bitmap width left of the OLT centre, which is half a width
			// past its left edge. They sit 22, 62 and 102 px below the bitmap's bottom edge.
			drawText1(canvas, "PonID:" + ponId, ponLeftToRight - w , ponLeftTopToBottom + h /2 + 22f);
		}
		
		if(txPower != null) {
			
			String txText = "TX Power:" + txPower + "dBm"; 
			
			drawText1(canvas, txText, ponLeftToRight - w , ponLeftTopToBottom + h /2 + 62f);
			
			float textWidth = myTextPaint.measureText(txText);
			
			// The box runs from the bitmap's bottom edge to 124 px below it. It starts 5 px left
			// of the text and is 22 px wider than the TX line only, so the PON ID and class lines
			// are not measured.
			RectF rect = new RectF();
			rect.left = ponLeftToRight - w - 5f;
			rect.top = ponLeftTopToBottom + h /2 ;
			rect.right = rect.left + textWidth + 22f;
			rect.bottom = ponLeftTopToBottom + h /2 + 102f + 22f;
			
			canvas.drawRoundRect(rect, 5, 5, mGrayLinePaint);
			
			if(classic != null) {
				drawText1(canvas, classic, ponLeftToRight - w , ponLeftTopToBottom + h /2 + 102f);
			}
			
		}
		
		Bitmap onu = null;
		
		if(ONU_MODE == ONU_OFF_LINE) {
			onu = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_off_line);
		} else if(ONU_MODE == ONU_ON_LINE) {
			onu = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_on_line);
		} else if(ONU_MODE == ONU_ROGUE) {
			onu = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_onu_rogue);
		}
		
		w = onu.getWidth();
		h = onu.getHeight();
		
		canvas.drawBitmap(onu, onuRightToLeft - w/2, onuRightTopToBottom - h/2, paint);

		Bitmap divider = BitmapFactory.decodeResource(getResources(),com.brarero.foh_100.R.drawable.ic_divider);
		
		w = divider.getWidth();
		h = divider.getHeight();
		
		canvas.drawBitmap(divider, dividerRightToLeft - w/2, dividerRightTopToBottom - h/2, paint);
		
		// Each bitmap is freed right after use because a new one is decoded on every draw.
		olt.recycle();
		divider.recycle();
		onu.recycle();

	}
	

	/**
	 * 设置ONURX
	 * @param onurx
	 */
	public void setONURX(String onurx) {
		// Stored for the next draw only; no redraw is requested here.
		this.onurx = onurx;
	}
	
	public void setPonId(String ponId) {
		this.ponId = ponId;
	}
	
	/**
	 * 设置class
	 * @param classic
	 */
	public void setClassic(int classic) {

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
	 * 设置发送功率
	 * @param txPower
	 */
	public void setTxPower(int txPower) {
		// A zero input is ignored, leaving the earlier text or null.
		if(txPower != 0) {
			// Input is in tenths and offset by 30: 45 becomes 4.5 - 30 = -25.5 and is formatted
			// with one decimal as "-25.5".
			this.txPower = String.format("%.1f", (float)(txPower / 10f - 30f));
		}
	}

	/**
	 * Same vertical centring as drawText1, but uses the centre-aligned, non-bold mTextPaint.
	 */
	private void drawText(Canvas canvas, String text, float x, float y) {
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		float textHeight = fontMetrics.descent - fontMetrics.ascent;
		canvas.drawText(text, x, y + textHeight / 2 - fontMetrics.descent, mTextPaint);
	}
	
	/**
	 * The baseline is y + (descent - ascent)/2 - descent, which centres the text box on y. With
	 * ascent -28 and descent 7, the baseline lands at y + 10.5 and the glyphs span y - 17.5 to y +
	 * 17.5, left-aligned at x in bold.
	 */
	private void drawText1(Canvas canvas, String text, float x, float y) {
		Paint.FontMetrics fontMetrics = myTextPaint.getFontMetrics();
		float textHeight = fontMetrics.descent - fontMetrics.ascent;
		canvas.drawText(text, x, y + textHeight / 2 - fontMetrics.descent, myTextPaint);
	}

}
