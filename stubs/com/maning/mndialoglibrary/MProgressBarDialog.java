/*
 * Builds the dark box once, in the private constructor, which only Builder.build() calls.
 * showProgress clamps the value and passes it to the ProgressView, the percent text and the
 * message, which is hidden when null or empty. ProgressView redraws from its stored value on
 * invalidate.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MNProgressHUD's MProgressBarDialog (the library is not served by any registry
 * reachable here): a dark box with a progress graphic, the percentage and a message. Style 0
 * draws a horizontal bar, any other style a ring. showProgress() shows the dialog if needed and
 * updates it; the user cannot close it, the caller dismisses it.
 */
public class MProgressBarDialog {
    private final Dialog dialog;
    private final ProgressView progressView;
    private final TextView percentView;
    private final TextView messageView;

    private MProgressBarDialog(Context context, int style) {
        float density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(220, 0, 0, 0));
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        progressView = new ProgressView(context, style);
        box.addView(progressView, new LinearLayout.LayoutParams((int) (style == 0 ? 200 * density : 64 * density),
                (int) (style == 0 ? 8 * density : 64 * density)));
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        box.addView(percentView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        box.addView(messageView);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Shows progress (0 to 100) and the message.
     */
    public void showProgress(int progress, String message) {
        int p = Math.max(0, Math.min(100, progress));
        progressView.setProgress(p);
        percentView.setText(p + "%");
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private int style;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(context, style);
        }
    }

    private static class ProgressView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int style;
        private int progress;

        ProgressView(Context context, int style) {
            super(context);
            this.style = style;
        }

        void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            if (style == 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
                paint.setColor(Color.WHITE);
                // The white fill's width is proportional to the progress, so 50% on a 400 px bar
                // fills 200 px, with its ends rounded by half the height.
                canvas.drawRoundRect(new RectF(0, 0, w * progress / 100f, h), h / 2, h / 2, paint);
            } else {
                float stroke = Math.min(w, h) / 10f;
                RectF ring = new RectF(stroke, stroke, w - stroke, h - stroke);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(Color.DKGRAY);
                canvas.drawOval(ring, paint);
                paint.setColor(Color.WHITE);
                // The arc starts at the top (-90°) and runs clockwise, so 25% sweeps 90°.
                canvas.drawArc(ring, -90, 360 * progress / 100f, false, paint);
            }
        }
    }
}
