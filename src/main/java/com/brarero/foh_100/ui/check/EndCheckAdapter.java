/*
 * Binds each EndCheckModel to a grid cell showing its port index, status text and an optional
 * detail line, colored by statusCheck. Statuses -1, 3 and 4 show only the colored status and hide
 * the detail. Every other status shows a black status and a colored detail line.
 */
package com.brarero.foh_100.ui.check;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.foh_100.R;

import java.util.List;

public class EndCheckAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the cells follow whatever the owner puts in this list.
     */
    List<EndCheckModel> dataList;

    public EndCheckAdapter(Context context, List<EndCheckModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; both branches below set the detail visibility and the status
        // color, so a recycled cell does not keep the previous row's layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_check, null);
        }
        TextView tv_index = convertView.findViewById(R.id.tv_index);
        tv_index.setText(""+dataList.get(position).portIndex);
        TextView tv_status = convertView.findViewById(R.id.tv_status);
        tv_status.setText(dataList.get(position).statusCheckStr);
        TextView tv_detail = convertView.findViewById(R.id.tv_detail);
        // Example: statusCheck 2 takes the else branch, shows the detail in dark orange and the
        // status in black; statusCheck 3 shows the status in blue with no detail.
        if (dataList.get(position).statusCheck == 4
                || dataList.get(position).statusCheck == -1
                || dataList.get(position).statusCheck == 3) {
            setTextColor(tv_status, position);
            tv_detail.setVisibility(View.GONE);
        } else {
            tv_detail.setText(dataList.get(position).statusDetail);
            setTextColor(tv_detail, position);
            tv_status.setTextColor(context.getResources().getColor(R.color.colorBlack));
            tv_detail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Colors whichever view it is given for statuses -1 to 8; other values such as 0 set no color,
     * so the view keeps the color it already had.
     */
    private void setTextColor(TextView tv_status, int position) {
        if (dataList.get(position).statusCheck == -1) {
            tv_status.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (dataList.get(position).statusCheck == 1) {
            tv_status.setTextColor(context.getResources().getColor(R.color.lime_green));
        } else if (dataList.get(position).statusCheck == 2) {
            tv_status.setTextColor(context.getResources().getColor(R.color.dark_orange));
        } else if (dataList.get(position).statusCheck == 3) {
            tv_status.setTextColor(context.getResources().getColor(R.color.doder_blue));
        } else if (dataList.get(position).statusCheck == 4) {
            tv_status.setTextColor(context.getResources().getColor(R.color.textColorGray));
        } else if (dataList.get(position).statusCheck == 5) {
            tv_status.setTextColor(context.getResources().getColor(R.color.colorRed2));
        } else if (dataList.get(position).statusCheck == 6) {
            tv_status.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }  else if (dataList.get(position).statusCheck == 7) {
            tv_status.setTextColor(context.getResources().getColor(R.color.blue_violet));
        }  else if (dataList.get(position).statusCheck == 8) {
            tv_status.setTextColor(context.getResources().getColor(R.color.olive));
        }
    }
}
