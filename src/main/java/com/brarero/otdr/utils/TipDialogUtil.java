/*
 * Shows one XPopup tip at a time (success, failure or loading) or dismisses it. Each public call
 * posts a Runnable to the shared handler, which drops null or empty text and sends a Message whose
 * what code picks the action: 1 success, 2 failure, 3 loading, -99 dismiss. handleMessage closes
 * any popup still shown and only then builds the next one in show, so a new tip replaces the old
 * one. The singleton keeps the last context it was given in a static field, and every message is
 * ignored until one has been set.
 */
package com.brarero.otdr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brarero.otdr.widget.MyTipDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

public class TipDialogUtil {

    /**
     * Shared by all calls. Each tipShow method replaces it with the caller's context, and new
     * popups are built on it.
     */
    private static Context mContext;
    private static TipDialogUtil util;

    /**
     * The popup currently or last shown; handleMessage checks it so that it is closed before the
     * next one appears.
     */
    private BasePopupView tipDialog;


    private TipDialogUtil() {

    }

    /**
     * synchronized so that two threads cannot both create the instance. getInstance passes the
     * static field itself, so the context stays null here until one is given later.
     */
    synchronized private static void syncInit(Context context) {
        if (util == null) {
            util = new TipDialogUtil();
            mContext = context;
        }
    }

    /**
     * The first call creates the instance, and its handler binds to the Looper of the calling
     * thread, so that thread must have a Looper, normally the main thread.
     */
    public static TipDialogUtil getInstance() {

        if (util == null) {
            syncInit(mContext);
        }
        return util;
    }

    public void setApplicatonContext(Context context) {
        mContext = context;
    }


    public void tipShowFail(Context context, final String str) {
        mContext = context;
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Null or empty text sends no message, so any popup already shown stays.
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                Message message = new Message();
                message.what = 2;
                message.obj = str;
                handler.sendMessage(message);

            }
        });
    }

    public void tipShowLoading(Context context, final String str) {
        mContext = context;
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(str)) {
                    return;
                }
                Message message = new Message();
                message.what = 3;
                message.obj = str;
                handler.sendMessage(message);

            }
        });
    }
    public void tipShowSuccess(Context context, final String str) {
        mContext = context;
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(str)) {
                    return;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                handler.sendMessage(message);

            }
        });
    }


    /**
     * -99 matches no case in show, so the shown popup is closed and nothing new is built.
     */
    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Message message = new Message();
                message.what = -99;
                handler.sendMessage(message);

            }
        });
    }




    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Until a context is set, every message is dropped, including dismiss.
            if (null == mContext) {
                return;
            }

            if (null != tipDialog) {
                if (tipDialog.isShow()) {
                    // The message is copied because the Looper recycles msg once handleMessage
                    // returns, while the dismiss callback runs later.
                    final Message pending = Message.obtain(msg);
                    tipDialog.dismissWith(new Runnable() {
                        @Override
                        public void run() {
                            show(pending);

                        }
                    });
                } else {
                    show(msg);
                }
            } else {
                show(msg);
            }

        }
    };

    private void show(Message msg) {
        switch (msg.what) {

            // Success passes 1 and failure passes -1 to MyTipDialog, together with the message
            // text.
            case 1: {  //默认操作成功

                try {
                    tipDialog = new XPopup.Builder(mContext)

                            .asCustom(new MyTipDialog(mContext, 1, msg.obj.toString()))
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {    //默认操作失败
                tipDialog = new XPopup.Builder(mContext)
                        .asCustom(new MyTipDialog(mContext, -1, msg.obj.toString()))
                        .show();
            }
            break;
            case 3: {   //加载
                // If the current popup is a loading popup still reported as shown, only its title
                // changes. Otherwise a new loading popup is built that a touch outside does not
                // close.
                if (tipDialog != null && tipDialog.isShow() && tipDialog instanceof LoadingPopupView) {
                    ((LoadingPopupView) tipDialog).setTitle(msg.obj.toString());
                } else {
                    tipDialog = new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(false)
                            .asLoading(msg.obj.toString())
                            .show();
                }
            }
            break;
            default: {

            }
            break;
        }
    }


}
