package com.brarero.otdr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.model.OTDREvents;

import java.util.List;

/**
 * Event table of OTDRDetailView. Row 0 is the header holding the column titles; the selected event
 * is highlighted and an event that failed its threshold (state below 0) is shown in red.
 */
public class OTDREventAdapter extends BaseAdapter {
    private Context context;
    private List<OTDREvents> list;

    public OTDREventAdapter(Context context, List<OTDREvents> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_otdr_event, parent, false);
        }
        OTDREvents events = list.get(position);
        String[] values = {events.number, events.type, events.distance, events.loss,
                events.attenCoofficent, events.relflect, events.tLoss};
        int[] ids = {R.id.tv_number, R.id.tv_type, R.id.tv_distance, R.id.tv_loss,
                R.id.tv_atten, R.id.tv_relflect, R.id.tv_tloss};
        int color = context.getResources().getColor(events.state < 0 ? R.color.red : R.color.black);
        for (int i = 0; i < ids.length; i++) {
            TextView textView = convertView.findViewById(ids[i]);
            textView.setText(values[i]);
            textView.setTextColor(color);
            textView.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        }
        convertView.setBackgroundResource(events.isSelected ? R.color.colorGray : R.color.white);
        return convertView;
    }
}
