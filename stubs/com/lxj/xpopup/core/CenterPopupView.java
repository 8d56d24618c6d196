package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for XPopup's CenterPopupView: content centred in the window. A subclass names its
 * layout in getImplLayoutId(); it is inflated into the centre before onCreate() runs.
 */
public class CenterPopupView extends BasePopupView {
    private final FrameLayout mContentFrame;

    public CenterPopupView(Context context) {
        super(context);
        mContentFrame = new FrameLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = (int) (24 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(mContentFrame, params);
    }

    @Override
    protected void buildContent() {
        if (getPopupWidth() > 0) {
            mContentFrame.getLayoutParams().width = getPopupWidth();
        }
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), mContentFrame, true);
        }
    }

    /**
     * A white rounded vertical panel in the centre, for popups that build their content in code;
     * as wide as the popup allows, or as its content.
     */
    protected LinearLayout addPanel(boolean fullWidth) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * density);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        panel.setBackground(background);
        mContentFrame.addView(panel, new LayoutParams(fullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        return panel;
    }

    /** A bold title line on the panel, if there is a title. */
    protected void addTitle(LinearLayout panel, CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            panel.addView(titleView);
        }
    }
}
