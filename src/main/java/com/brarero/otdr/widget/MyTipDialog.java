/*
 * Centered XPopup dialog that shows a message in the dialog_tip layout, with a fail icon for a
 * negative type and a success icon otherwise.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.lxj.xpopup.core.CenterPopupView;

public class MyTipDialog extends CenterPopupView {
    Context context;

    String text;

    int type;

    public MyTipDialog(Context context,int type,String text) {
        super(context);
        this.context = context;
        this.text = text;
        this.type = type;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_tip;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(text);
        // The title is made visible only for non-null text; otherwise its visibility stays as the
        // layout sets it.
        if(text != null){
            tvTitle.setVisibility(View.VISIBLE);
        }

        ImageView ivIcon = findViewById(R.id.iv_icon);
        if(type < 0){
            ivIcon.setImageResource(R.drawable.ic_fail);
        }else{
            ivIcon.setImageResource(R.drawable.ic_success);
        }
    }


}
