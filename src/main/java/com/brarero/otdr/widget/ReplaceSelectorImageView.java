/*
 * Image view that dims to half brightness while pressed and goes back to full brightness on
 * release or cancel. If the norBackGround attribute is set, it is used as the initial image.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.brarero.otdr.R;

public class ReplaceSelectorImageView extends AppCompatImageView {

    /**
     * Stays 0 when the norBackGround attribute is absent, and in that case no image is set.
     */
    private int norResId = 0;

    public ReplaceSelectorImageView(Context context) {
        this(context, null);
    }

    public ReplaceSelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplaceSelectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ReplaceSelectorImageView);
        norResId = array.getResourceId(R.styleable.ReplaceSelectorImageView_norBackGround,
                0);
        // The TypedArray is recycled once the single attribute has been read.
        array.recycle();
        if(norResId != 0) {
            setImageResource(norResId);
        }
    }


    /**
     * Always returning true keeps this view receiving the gesture, so the ACTION_UP or ACTION_CANCEL
     * that restores brightness arrives.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first keeps the standard click and press handling.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            changeLight(0.5f);
        }else if(event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL){
            changeLight(1.0f);
        }
        return true;
    }

    // 设置亮度 (1为原图，小于1变暗)
    private void changeLight(Float brightness) {
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(brightness, brightness, brightness, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        setLayerType(LAYER_TYPE_HARDWARE, paint);
    }
}
