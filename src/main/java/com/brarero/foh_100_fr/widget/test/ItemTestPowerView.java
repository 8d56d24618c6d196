/*
 * Shows one measured value against a lower/upper threshold window as a four-segment bar with
 * labels and a pass/fail badge. The setters only store the value, thresholds, unit and title. All
 * text, segment widths, colours and visibility are rebuilt from those fields in onLayout, so
 * changes appear on the next layout pass. doTestResult holds the classification rule used by
 * onLayout, setValue, setLowerThreshold and getResult; the sentinel -9999 marks an unset value or
 * lower threshold, and either one being unset gives a "no result" state.
 */
package com.brarero.foh_100_fr.widget.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarero.foh_100.R;

public class ItemTestPowerView extends LinearLayout {
	View view, view_1, view_2, view_3;
	RelativeLayout rl;
	TextView tv_power_type, tv_power_wavelength;
	TextView tv_01, tv_02, tv_03, tv_03_1, tv_04, tv_04_1, tv_05;
	TextView tv_1, tv_2, tv_3, tv_4;
	LinearLayout ll_result;
	TextView tv_result;
	ImageView iv_result;

	// -9999 marks a value that has not been set
	float value = -9999f;
	/**
	 * Only lowerThreshold is checked against the sentinel, and upperThreshold is read only when
	 * lowerThreshold is set, so both must be given together through setLowerThreshold.
	 */
	float lowerThreshold = -9999f; 
	float upperThreshold = -9999f; 
	/**
	 * Distances from the value to each threshold. onLayout rounds them to two decimals for the
	 * labels, then overwrites them with clamped values for the bar widths.
	 */
	float lowerMargin = 0;
	float upperMargin = 0;
	String unitStr = "";
	
	Context mContext;
	
	/**
	 * Result of the last onLayout pass; getResult returns it only while no value is set.
	 */
	int testResult = 0;

	public ItemTestPowerView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public ItemTestPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}
	
	public ItemTestPowerView(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	/**
	 * The layout is inflated without a parent, so the root's own layout attributes are dropped and
	 * it is added with this container's default params; its width is then forced to MATCH_PARENT.
	 */
	private void init(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.item_test_power, null);
		rl = view.findViewById(R.id.rl);
		view_1 = view.findViewById(R.id.view_1);
		view_2 = view.findViewById(R.id.view_2);
		view_3 = view.findViewById(R.id.view_3);
		tv_power_type = view.findViewById(R.id.tv_power_type);
		tv_power_wavelength = view.findViewById(R.id.tv_power_wavelength);
		tv_01 = view.findViewById(R.id.tv_01_2);
		tv_02 = view.findViewById(R.id.tv_02_2);
		tv_03 = view.findViewById(R.id.tv_03_2);
		tv_03_1 = view.findViewById(R.id.tv_03_1);
		tv_04 = view.findViewById(R.id.tv_04_2);
		tv_04_1 = view.findViewById(R.id.tv_04_1);
		tv_05 = view.findViewById(R.id.tv_05);
		tv_1 = view.findViewById(R.id.tv_1);
		tv_2 = view.findViewById(R.id.tv_2);
		tv_3 = view.findViewById(R.id.tv_3);
		tv_4 = view.findViewById(R.id.tv_4);
		
		ll_result = view.findViewById(R.id.ll_result);
		tv_result = view.findViewById(R.id.tv_result);
		iv_result = view.findViewById(R.id.icon_result);
		
		addView(view);
		
		// getLayoutParams only has params to widen after addView has assigned them, so this step
		// must follow it.
		view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
	
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);		
		
		// thresholds used for drawing only; defaults apply when none are set
		float lowerThreshold = this.lowerThreshold;
		float upperThreshold;
		
		// With no lower threshold, a -20..20 window is used only to place the segments, and the
		// threshold markers and their labels are hidden.
		if(lowerThreshold == -9999f){
			lowerThreshold = -20;
			upperThreshold = 20;
			view_1.setVisibility(View.INVISIBLE);
			tv_03.setVisibility(View.INVISIBLE);
			tv_03_1.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			tv_04.setVisibility(View.INVISIBLE);
			tv_04_1.setVisibility(View.INVISIBLE);
		} else {		
			upperThreshold = this.upperThreshold;
			view_1.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.VISIBLE);

			tv_03.setVisibility(View.VISIBLE);
			tv_03_1.setVisibility(View.VISIBLE);
			tv_04.setVisibility(View.VISIBLE);
			tv_04_1.setVisibility(View.VISIBLE);
		}
		
		// Classification uses the stored thresholds through doTestResult, not the local drawing
		// defaults.
		testResult = doTestResult(value);
		// Math.round on the scaled margin keeps two decimals: value 3.456 with lower -10 gives
		// round(1345.6) = 1346, shown as 13.46.
		lowerMargin = Math.round((value - lowerThreshold) * 100) / 100f;
		upperMargin = Math.round((upperThreshold - value) * 100) / 100f;
		
		
		// Positive numbers get an explicit "+", while zero and negatives print as-is, e.g.
		// "+13.46" followed by unitStr.
		if(lowerMargin > 0 ) {
			tv_01.setText("+" + lowerMargin + unitStr);			
		} else {
			tv_01.setText(lowerMargin + unitStr);
		}
		
		if(upperMargin > 0 ){
			tv_02.setText("+" + upperMargin + unitStr);
		} else {
			tv_02.setText(upperMargin + unitStr);
		}
		
		if(lowerThreshold > 0) {
			tv_03.setText("+" + lowerThreshold + unitStr);
		} else {
			tv_03.setText(lowerThreshold + unitStr);
		}

		if(upperThreshold > 0) {
			tv_04.setText("+" + upperThreshold + unitStr);
		} else {
			tv_04.setText(upperThreshold + unitStr);
		}

		if(value > 0) {
			tv_05.setText("+" + value + unitStr);
		} else {
			tv_05.setText(value + unitStr);
		}
		
		RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) tv_1.getLayoutParams();
		RelativeLayout.LayoutParams lp_2 = (RelativeLayout.LayoutParams) tv_2.getLayoutParams();
		RelativeLayout.LayoutParams lp_3 = (RelativeLayout.LayoutParams) tv_3.getLayoutParams();
		RelativeLayout.LayoutParams lp_4 = (RelativeLayout.LayoutParams) tv_4.getLayoutParams();
		
		// Width left for the four segments after subtracting view_1's width three times from the
		// row width.
		int total = rl.getWidth() - view_1.getWidth() * 3;
		
		// keep the lower margin between 10% and 90% of the threshold range
		if( (lowerMargin / (upperThreshold - lowerThreshold)) < 0.10f ) {
			// Example with -10..10 and value 9.5: lowerMargin 19.5 is 0.975 of the 20-unit range,
			// so it becomes 18 and upperMargin becomes 2. An unset value drives the ratio far
			// below zero, so it lands on the 10% floor.
			lowerMargin = (upperThreshold - lowerThreshold) * 0.10f;
			upperMargin = (upperThreshold - lowerThreshold) - lowerMargin;
		}
		if( (lowerMargin / (upperThreshold - lowerThreshold)) > 0.90f ) {
			lowerMargin = (upperThreshold - lowerThreshold) * 0.90f;
			upperMargin = (upperThreshold - lowerThreshold) - lowerMargin;
		}
		
		// On a pass, the two outer grey segments take 20% each, and the middle 60% is split
		// between the green segments in proportion to the clamped margins. With total 970 and
		// margins 13 and 7 over a 20 range, the widths are 194, 378, 203 and 194 after truncation.
		if(testResult == 1) {
			ll_result.setVisibility(View.VISIBLE);
			
			iv_result.setImageResource(R.mipmap.icon_success);
			tv_result.setText(R.string.pass);
			tv_result.setTextColor(getResources().getColor(R.color.forest_green));
			lp_1.width = (int) (total * 0.2);
			lp_4.width = (int) (total * 0.2);
			tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
			tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
			tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
			tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
			
			lp_2.width = (int) (lowerMargin / (upperThreshold - lowerThreshold) * (total - lp_1.width - lp_4.width));
			lp_3.width = (int) (upperMargin / (upperThreshold - lowerThreshold) * (total - lp_1.width - lp_4.width));
		
			tv_03.setVisibility(View.VISIBLE);
			tv_03_1.setVisibility(View.VISIBLE);
			tv_04.setVisibility(View.VISIBLE);
			tv_04_1.setVisibility(View.VISIBLE);
			view_1.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.VISIBLE);
			
		} else 	if(testResult < 0) {
			ll_result.setVisibility(View.VISIBLE);
			iv_result.setImageResource(R.mipmap.icon_error);
			tv_result.setText(R.string.fail);
			tv_result.setTextColor(getResources().getColor(R.color.colorRed2));
			tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed2));
			tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed2));
			if(testResult == -2) { // 超出取值
				// Above the upper limit, the grey left end gets 40% and the right end gets
				// nothing. The upper-threshold marker is removed and its texts are copied into the
				// lower-threshold label slots.
				lp_1.width = (int) (total * 0.4);
				lp_4.width = (int) (total * 0);
				tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
				tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
				
				lp_3.width = lp_2.width = (int) (total * 0.3);
				
				/*
				 ** 根据测试结果，决定结果显示
				 **/
				view_3.setVisibility(View.GONE);
				tv_04.setVisibility(View.GONE);
				tv_04_1.setVisibility(View.GONE);
				
				tv_03.setText(tv_04.getText().toString());
				tv_03_1.setText(tv_04_1.getText().toString());				
				
				
			} else if(testResult == -1){ // 低于低限
				// Below the lower limit mirrors the case above: the left end collapses, the lower
				// marker is removed, and its texts move into the upper label slots.
				lp_1.width = (int) (total * 0);
				lp_4.width = (int) (total * 0.4);
				tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
				tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
				
				lp_3.width = lp_2.width = (int) (total * 0.3);
				
				view_1.setVisibility(View.GONE);
				tv_03.setVisibility(View.GONE);
				tv_03_1.setVisibility(View.GONE);
				tv_04.setText(tv_03.getText().toString());
				tv_04_1.setText(tv_03_1.getText().toString());
				
			}
			
		} else { //testResult == 0
			
			// With no result, the layout uses the same 20/60/20 proportional widths as a pass, but
			// the pass/fail row is hidden. Marker visibility set earlier for the unset-threshold
			// case is left unchanged.
			lp_4.width = (int) (total * 0.2);
			lp_1.width = (int) (total * 0.2);
			tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
			tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
			tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
			tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
			
			lp_2.width = (int) (lowerMargin / (upperThreshold - lowerThreshold) * (total - lp_1.width - lp_4.width));
			lp_3.width = (int) (upperMargin / (upperThreshold - lowerThreshold) * (total - lp_1.width - lp_4.width));
			
			ll_result.setVisibility(View.INVISIBLE);
			
		}
		/*
		 * 当没有Value的时候，不显示。 
		 */
		if(value == -9999f) {
			tv_05.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
		} else {
			tv_05.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.VISIBLE);
		}

		// setLayoutParams applies the widths computed above; changing the width fields of the
		// params object does not by itself request a new layout.
		tv_1.setLayoutParams(lp_1);
		tv_2.setLayoutParams(lp_2);
		tv_3.setLayoutParams(lp_3);
		tv_4.setLayoutParams(lp_4);
	}

	public void setTitle(String title, String details) {
		tv_power_type.setText(title);
		tv_power_wavelength.setText(details);
	}
	
	/**
	 * Stores both limits and reports the current value against them. It returns 100 when a value
	 * is set and inside the range, and -100 when a value is set but fails or the lower limit given
	 * is the sentinel. It returns 0 when no value is set; e.g. value 12 with limits -10 and 10
	 * returns -100.
	 */
	public int setLowerThreshold(float lowerThreshold, float upperThreshold) {
		this.lowerThreshold = lowerThreshold;
		this.upperThreshold = upperThreshold;	
		if(value != -9999f) {	
			return (doTestResult(value) > 0) ? 100 : -100;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns true only for a pass, which needs a lower threshold already set and the new value
	 * inside the inclusive range.
	 */
	public boolean setValue(float value) {
		this.value = value;		
		return (doTestResult(value) > 0);
	}
	
	/*
	 * if return -1, then fail, too smaller! if return -2, then fail, too bigger! if
	 * return 0, then no result. if return 1, then pass
	 */
	public int getResult() {
		// With a value set, the result is recomputed from the current fields, so it reflects
		// setters called since the last layout.
		if(value != -9999f) {
			return doTestResult(value);
		} else {
			return testResult;
		}
	}
	
	public void setUnitStr(String unitStr) {
		this.unitStr = unitStr;
	}
	
	/**
	 * Both bounds are inclusive: with -10..10, a value of 10 passes, 10.01 gives -2 and -10.5
	 * gives -1. If upperThreshold is below lowerThreshold and the value falls between them, the
	 * second check runs last, so -1 is returned.
	 */
	private int doTestResult(float value) {
		int testResult = 0;
		if(lowerThreshold == -9999f || value == -9999f) { // 没有TestingValue或没有LowerThreshold
			testResult = 0;
		} else {
			if ( value <= upperThreshold && value >= lowerThreshold ) {
				testResult = 1; // 合格
			} else {
				if ( value > upperThreshold ){
					testResult = -2; 
				}
				if ( value < lowerThreshold ){
					testResult = -1;
				}
			}
		}
		return testResult;
	}

}
