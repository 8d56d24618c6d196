package com.brarero.otdr.widget;

import android.content.Context;
import android.view.View;

import com.brarero.otdr.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centered popup asking whether to stop the running OTDR test. The listener runs on confirm.
 */
public class OTDRStopDialog extends CenterPopupView {
    private View.OnClickListener listener;

    public OTDRStopDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_otdr_stop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
