/*
 * Draws sampled data as one blue polyline scaled to fill the view, and listens for pinch gestures.
 * setData copies parallel x and y lists under the view's lock and asks for a redraw. onDraw holds
 * the same lock while it maps each sample to pixels and strokes a single path. Touch events go
 * only to the scale detector, whose callbacks log the gesture and record where it started but
 * leave the drawing unchanged.
 */
package com.brarero.foh_100.mvp.otdr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class OTDRView extends View {
    private static final String TAG = "OTDRView";
    Paint paint;
    /**
     * Reused on every draw and reset before it is rebuilt, so segments from earlier frames never
     * pile up.
     */
    Path path = new Path();

    /**
     * Parallel sample lists: y must hold at least as many entries as x, because onDraw reads y at
     * every index of x.
     */
    List<Double> x = new ArrayList<>();
    List<Double> y = new ArrayList<>();
    ScaleGestureDetector scaleGestureDetector;
    /**
     * Focus of the pinch in view pixels, captured once when a scale gesture begins.
     */
    private float focusX;
    private float focusY;
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
    });

    public OTDRView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }

    public OTDRView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }

    public OTDRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }


    private void init() {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.i(TAG, "focusX = " + detector.getFocusX());
                Log.i(TAG, "focusY = " + detector.getFocusY());
                Log.i(TAG, "scale = " + detector.getScaleFactor());
                LogcatUtil.d("缩放事件");
                // Returning false marks the event as not consumed, so getScaleFactor keeps
                // accumulating from the start of the gesture instead of from the previous event.
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                LogcatUtil.d("缩放开始");
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                // Returning true lets the detector go on to deliver onScale and onScaleEnd for
                // this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                LogcatUtil.d("缩放结束");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Returning true claims the whole touch stream, so the later move and up events of a pinch
        // still arrive.
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(x.size()==0)
            return;
        path.reset();
        // The path starts at the top-left corner, so the first segment runs from there to the
        // first sample.
        path.moveTo(0, 0);
        List<Pair<Double, Double>> list = new ArrayList<>();
        for (int i = 0; i < x.size(); i++) {
            // x scaled to the last sample, |y| scaled to a 200 range
            double r = x.get(i) / x.get(Math.round(x.size() - 1)) * getWidth();
            double t = Math.abs(y.get(i).doubleValue());
            double l = t / 200.0 * getHeight();
            Pair<Double, Double> pair = new Pair<>(r, l);
            path.lineTo((float) r, (float) l);
            list.add(pair);
        }
        canvas.drawPath(path, paint);
    }


    /**
     * Safe to call from any thread: postInvalidate queues the redraw on the UI thread, and
     * synchronized keeps onDraw from reading the lists while they are being replaced.
     */
    public synchronized void setData(List<Double> x, List<Double> y) {
        this.x.clear();
        this.y.clear();
        this.x.addAll(x);
        this.y.addAll(y);
        postInvalidate();
    }
}
