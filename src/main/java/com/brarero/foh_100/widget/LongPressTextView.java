/*
 * An EditText with its background removed that selects all its text on a long press.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LongPressTextView extends EditText {


    public LongPressTextView(Context context) {
        super(context);
        setBackground(null);
    }

    public LongPressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    public LongPressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(null);
    }

    /**
     * selectAll runs first, so the default long-click handling acts on the whole text.
     */
    @Override
    public boolean performLongClick() {
        selectAll();
        return super.performLongClick();
    }

}
