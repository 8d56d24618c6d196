package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup's BasePopupView (the library is not served by any registry reachable
 * here). The popup is a full-window dimmed layer shown in its own dialog window. On the first
 * show() it builds its content and then calls onCreate(), so a subclass can look up its views
 * there. Every way of closing it (back key, a touch outside the content, dismissWith) goes
 * through dismiss(), so a subclass's dismiss() override sees them all.
 */
public class BasePopupView extends FrameLayout {
    private Dialog mDialog;
    private boolean mCreated;
    private boolean mDismissOnTouchOutside = true;
    private int mPopupWidth;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }

    /**
     * Settings from XPopup.Builder: whether a touch outside the content closes the popup, and the
     * content width in pixels (0 = its own width).
     */
    public void setup(boolean dismissOnTouchOutside, int popupWidth) {
        mDismissOnTouchOutside = dismissOnTouchOutside;
        mPopupWidth = popupWidth;
    }

    protected int getPopupWidth() {
        return mPopupWidth;
    }

    /**
     * The layout shown as the popup's content; 0 for none.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Puts the content in place; runs once, before onCreate().
     */
    protected void buildContent() {
    }

    /**
     * Runs once, on the first show(), after the content is in place.
     */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(this);
            mDialog.setOnCancelListener(dialog -> dismiss());
        }
        if (!mCreated) {
            mCreated = true;
            buildContent();
            onCreate();
        }
        mDialog.show();
        return this;
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            mDialog.dismiss();
        }
    }

    /**
     * Closes the popup, then runs after on the main thread.
     */
    public void dismissWith(Runnable after) {
        dismiss();
        if (after != null) {
            new Handler(Looper.getMainLooper()).post(after);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mDismissOnTouchOutside) {
            View content = getChildAt(0);
            Rect bounds = new Rect();
            if (content != null) {
                content.getHitRect(bounds);
            }
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }
}
