/*
 * Builds the confirm dialog in code: a panel from addPanel(true) holds the title, the message in
 * 15sp text and a right-aligned row with the cancel button and then the confirm button.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Stand-in for XPopup's ConfirmPopupView: title, message and a cancel and a confirm button (the
 * confirm text in XPopup's primary colour). Either button closes the popup and tells its
 * listener, if any.
 */
public class ConfirmPopupView extends CenterPopupView {

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        LinearLayout panel = addPanel(true);
        addTitle(panel, title);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextSize(15);
        panel.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        panel.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText(TextUtils.isEmpty(cancelText) ? context.getString(android.R.string.cancel) : cancelText);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        buttons.addView(cancel);
        Button confirm = new Button(context);
        confirm.setText(TextUtils.isEmpty(confirmText) ? context.getString(android.R.string.ok) : confirmText);
        confirm.setTextColor(XPopup.getPrimaryColor());
        confirm.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        buttons.addView(confirm);
    }
}
