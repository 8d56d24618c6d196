/*
 * Unlike XPopup's Builder, which carries many more popup options, this stub's Builder keeps only
 * the touch-outside flag and the content width, and each as... method passes them to its popup
 * through setup() in asCustom.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Stand-in for XPopup's entry point (the library is not served by any registry reachable here):
 * a Builder that hands its settings to a popup, custom or built in, and the primary colour the
 * built-in popups use for their confirm button.
 */
public class XPopup {
    private static int sPrimaryColor = Color.parseColor("#2196F3");

    private XPopup() {
    }

    public static void setPrimaryColor(int color) {
        sPrimaryColor = color;
    }

    public static int getPrimaryColor() {
        return sPrimaryColor;
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private int popupWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /**
         * Width of the popup's content in pixels.
         */
        public Builder popupWidth(int width) {
            this.popupWidth = width;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setup(dismissOnTouchOutside, popupWidth);
            return popupView;
        }

        public LoadingPopupView asLoading(String title) {
            LoadingPopupView popup = new LoadingPopupView(context);
            popup.setTitle(title);
            asCustom(popup);
            return popup;
        }

        public BasePopupView asCenterList(String title, String[] data, OnSelectListener selectListener) {
            return asCustom(new CenterListPopupView(context, title, data, selectListener));
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                       CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            return asCustom(new ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText,
                    confirmListener, cancelListener, isHideCancel));
        }
    }
}
