/*
 * Shows a centred XPopup dialog holding a PonTopology4View preset to showPos, with an OK button
 * that dismisses it. On dismiss, the callback receives the view's current show type. Only the
 * two-argument constructor sets the callback.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.view.View;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.test.PonTopology4View;
import com.lxj.xpopup.core.CenterPopupView;

public class TestModePopup extends CenterPopupView {
    private PonTopology4View view;
    private int pos = 0;
    private ShowTypeCallBack showTypeCallBack;

    public interface ShowTypeCallBack {
        void onResult(int type);
    }

    public TestModePopup(Context context) {
        super(context);
    }

    public TestModePopup(Context context, int showPos, ShowTypeCallBack callBack) {
        super(context);
        this.pos = showPos;
        showTypeCallBack = callBack;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal and reports the type shown at that moment, which may differ from
        // showPos.
        showTypeCallBack.onResult(view.getShowType());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view = findViewById(R.id.pt_pon);
        view.setShowType(pos);
        findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_test_mode;
    }
}
