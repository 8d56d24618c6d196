/*
 * Binds FirmwareInfo entries to list rows whose single button either downloads or upgrades,
 * depending on each entry's check flag. The adapter keeps the caller's list rather than a copy, so
 * the caller edits that list and calls notifyDataSetChanged, while clicks go out through
 * ClickCallBack with the row position.
 */
package com.brarero.foh_100.ui.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.model.upgrade.FirmwareInfo;

import java.util.List;

public class UpgradeDownloadAdapter extends BaseAdapter {

    private Context context;
    private List<FirmwareInfo> dataList;
    private ClickCallBack callBack;

    public UpgradeDownloadAdapter(Context context, List<FirmwareInfo> dataList, ClickCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every field below is set on each call to
        // overwrite the old row's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_firmware_download, null);
        }

        CheckBox cb = convertView.findViewById(R.id.cb_checkbook);
        cb.setChecked(dataList.get(position).isCheck());
        TextView tv = convertView.findViewById(R.id.tv_name);
        tv.setText(dataList.get(position).getName());
        TextView txt = convertView.findViewById(R.id.tv_log);
        // The log text may hold a backslash followed by n; each such pair becomes a real line
        // break.
        txt.setText(dataList.get(position).getLog().replace("\\n", "\n"));
        Button btn = convertView.findViewById(R.id.btn_download);
        if (dataList.get(position).isCheck()) {
            btn.setText("升级");
        } else {
            btn.setText("下载");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not at bind time, so the button acts on the
                // entry's current state.
                if (dataList.get(position).isCheck()) {
                    callBack.upgrade(position);
                } else {
                    callBack.downloadFile(position);
                }
            }
        });


        return convertView;
    }

    /**
     * Implemented by the activity; index is the row position in the shared list.
     */
    public interface ClickCallBack {
        public void downloadFile(int index);
        public void upgrade(int index);
    }

}
