package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Stand-in for XPopup's CenterListPopupView: an optional title over a list of rows. Tapping a
 * row reports it to the listener and closes the popup.
 */
public class CenterListPopupView extends CenterPopupView {

    public CenterListPopupView(Context context, String title, String[] data, OnSelectListener listener) {
        super(context);
        LinearLayout panel = addPanel(true);
        addTitle(panel, title);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSelect(position, data[position]);
            }
            dismiss();
        });
        panel.addView(list);
    }
}
