/*
 * An EditText with its background removed, whose long press selects all of its text.
 */
package com.brarero.foh_100_fr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 长按全选的文字显示
 */

public class LongPressTextView extends EditText {

    public LongPressTextView(Context context) {
        super(context);
        this.setBackground(null);// 去除背景
    }

    public LongPressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackground(null);// 去除背景
    }

    public LongPressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackground(null);// 去除背景
    }

    @Override
    public boolean performLongClick() {
        // Selecting first means the default long-click handling runs with the whole text already
        // selected.
        selectAll();
        return super.performLongClick();
    }

}
