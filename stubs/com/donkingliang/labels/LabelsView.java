package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LabelsView (the library is not served by any registry reachable here): labels in
 * rows that wrap at the view's width. The stand-in reads no XML attributes (it owns no
 * resources) and always works in single, irrevocable selection, which is what every caller
 * needs: exactly one label is selected whenever there are labels; setLabels selects the first,
 * and tapping the selected label changes nothing. Tapping another label first asks the
 * OnSelectChangeIntercept (which may veto it); setSelects does not.
 */
public class LabelsView extends ViewGroup {

    public interface OnSelectChangeIntercept {
        /**
         * Return true to keep the label's selection as it is.
         */
        boolean onIntercept(TextView label, Object data, boolean oldSelect, boolean newSelect, int position);
    }

    private OnSelectChangeIntercept mSelectChangeIntercept;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        for (String text : labels) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setTag(text);
            label.setPadding(dp(12), dp(6), dp(12), dp(6));
            label.setOnClickListener(v -> onLabelClick((TextView) v));
            addView(label);
        }
        select(0);
    }

    private void onLabelClick(TextView label) {
        if (label.isSelected()) {
            return;
        }
        int position = indexOfChild(label);
        if (mSelectChangeIntercept != null
                && mSelectChangeIntercept.onIntercept(label, label.getTag(), false, true, position)) {
            return;
        }
        select(position);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean selected = i == position;
            label.setSelected(selected);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(4));
            background.setColor(selected ? Color.rgb(33, 150, 243) : Color.rgb(224, 224, 224));
            label.setBackground(background);
            label.setTextColor(selected ? Color.WHITE : Color.rgb(51, 51, 51));
        }
    }

    /**
     * Selects the first valid position given; the selection stays as it is if none is valid.
     */
    public void setSelects(int... positions) {
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                select(position);
                return;
            }
        }
    }

    public void setOnSelectChangeIntercept(OnSelectChangeIntercept intercept) {
        mSelectChangeIntercept = intercept;
    }

    public List<Integer> getSelectLabels() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                positions.add(i);
            }
        }
        return positions;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> datas = new ArrayList<>();
        for (int position : getSelectLabels()) {
            datas.add((T) getChildAt(position).getTag());
        }
        return datas;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), maxWidth == Integer.MAX_VALUE
                ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int[] size = flow(maxWidth, childSpec, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), 0, true);
    }

    /**
     * Walks the labels in rows no wider than maxWidth, measuring or placing them, and returns the
     * width and height used.
     */
    private int[] flow(int maxWidth, int childSpec, boolean place) {
        int gap = dp(8);
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!place) {
                child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            if (place) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
        return new int[]{usedWidth, y + lineHeight};
    }
}
