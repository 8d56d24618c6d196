/*
 * Builds a panel in code with a spinner above a title, which setTitle shows only for non-empty
 * text.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Stand-in for XPopup's LoadingPopupView: a spinning progress indicator with a title below it
 * (hidden while the title is empty).
 */
public class LoadingPopupView extends CenterPopupView {
    private final TextView mTitle;

    public LoadingPopupView(Context context) {
        super(context);
        LinearLayout panel = addPanel(false);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.addView(new ProgressBar(context));
        mTitle = new TextView(context);
        mTitle.setTextSize(15);
        mTitle.setVisibility(View.GONE);
        panel.addView(mTitle);
    }

    public LoadingPopupView setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }
}
