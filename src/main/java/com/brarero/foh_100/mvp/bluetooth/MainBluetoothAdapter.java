/*
 * Backs a RecyclerView list of Bluetooth scan entries in which header rows and device rows share
 * one list of BluetoothDeviceDTO. Single entries are added with a duplicate check on device
 * address and then re-sorted by signal strength, while bulk lists are appended as given.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all split rows on the entry's item
 * type. A device row keeps its entry as the view tag, and the adapter itself is the click listener
 * that hands that tag to the registered OnItemClickListener.
 */
package com.brarero.foh_100.mvp.bluetooth;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;
import com.brarero.sdk.bluetooth.BluetoothEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainBluetoothAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Shared source for every row, headers included; positions given to the bind and type methods
     * index straight into it.
     */
    private List<BluetoothDeviceDTO> bluetoothDevices = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * 添加一条记录
     *
     * @param bluetoothDeviceDTO
     */
    public void addBluetoothDevice(BluetoothDeviceDTO bluetoothDeviceDTO) {
        // An entry without a device, such as one built for a header row, is appended at the end
        // with no duplicate check and no re-sort.
        if (bluetoothDeviceDTO.bluetoothDevice == null) {
            bluetoothDevices.add(bluetoothDeviceDTO);
            notifyDataSetChanged();
            return;
        }
        boolean isOld = false;
        // Linear scan: an entry counts as already present when an existing entry with a device and
        // a non-null address has the same address; existing entries lacking either are skipped.
        for (BluetoothDeviceDTO bluetoothDevice : bluetoothDevices) {
            if (bluetoothDevice.bluetoothDevice == null) {
                continue;
            }
            if (bluetoothDevice.bluetoothDevice.getAddress() != null) {
                if (bluetoothDevice.bluetoothDevice.getAddress().equals(bluetoothDeviceDTO.bluetoothDevice.getAddress())) {
                    isOld = true;
                    break;
                }
            }
        }
        // A repeated address is not added again, so the first entry seen for that address stays,
        // with its original rssi.
        if (isOld == false) {
            bluetoothDevices.add(bluetoothDeviceDTO);
            notifyDataSetChanged();
        }

        // The sort runs on every call that has a device, repeats included, and reorders all
        // entries, header entries among them.
        Collections.sort(bluetoothDevices, new Comparator<BluetoothDeviceDTO>() {
            @Override
            public int compare(BluetoothDeviceDTO o1, BluetoothDeviceDTO o2) {
                // Descending by rssi: with o1 at -40 and o2 at -70 the result is -70 - (-40) =
                // -30, so the -40 entry comes first.
                return o2.rssi - o1.rssi;
            }
        });
    }

    /**
     * Appends the whole list as given, with no duplicate check and no sort.
     */
    public void addBluetoothDevices(List<BluetoothDeviceDTO> bluetoothDeviceArrayList) {
        bluetoothDevices.addAll(bluetoothDeviceArrayList);
        notifyDataSetChanged();
    }

    public void clear() {
        bluetoothDevices.clear();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //主页  每个项目的展示
        RecyclerView.ViewHolder viewHolder;
        // View type 0 is the header layout and any other value is the device layout, matching the
        // 0 or 1 returned by getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_recycle_item_bluetooth_header, parent, false);
            viewHolder = new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_recycle_item_bluetooth, parent, false);
            viewHolder = new MainBluetoothAdapter.ViewHolder(view);
        }

        return viewHolder;
    }

    private boolean isHeader(int position) {
        if (bluetoothDevices.get(position).getItemType() == BluetoothEngine.ITEM_HEADER) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The casts below hold because isHeader and getItemViewType test the same ITEM_HEADER
        // condition, so each holder arrives with the class created for its type.
        if (isHeader(position)) {
            //header
            BluetoothDeviceDTO header = bluetoothDevices.get(position);
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            headerHolder.itemTitleTV.setText(header.itemTitle);
        } else {
            BluetoothDeviceDTO bluetoothDeviceDTO = bluetoothDevices.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            // Device rows dereference bluetoothDevice, so a non-header entry must carry a device;
            // an empty address or name is shown as blank.
            holder.bluetoothMacTV.setText(TextUtils.isEmpty(bluetoothDeviceDTO.bluetoothDevice.getAddress()) ? "" : bluetoothDeviceDTO.bluetoothDevice.getAddress());
            holder.bluetoothNameTV.setText(TextUtils.isEmpty(bluetoothDeviceDTO.bluetoothDevice.getName()) ? "" : bluetoothDeviceDTO.bluetoothDevice.getName());
            holder.bluetoothLevel.setText(bluetoothDeviceDTO.rssi+"dBm");
            if (bluetoothDeviceDTO.bluetoothDevice.getBluetoothClass() != null) {
                bluetoothDeviceDTO.bluetoothDevice.getBluetoothClass().getDeviceClass();
            }
            // The entry is stored as the tag so onClick can hand it to the listener without
            // needing the position.
            holder.itemView.setTag(bluetoothDeviceDTO);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bluetoothDevices.get(position).getItemType() == BluetoothEngine.ITEM_HEADER) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return bluetoothDevices.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Passes the tapped row's BluetoothDeviceDTO; with no listener registered the tap does
            // nothing.
            onItemClickListener.onClick(v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Holds the views of one device row, found once when the row view is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView bluetoothIconIV;
        public TextView bluetoothNameTV;
        public TextView bluetoothMacTV;
        public TextView bluetoothLevel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bluetoothIconIV = itemView.findViewById(R.id.main_recycle_bluetooth_icon);
            bluetoothNameTV = itemView.findViewById(R.id.main_recycle_bluetooth_name);
            bluetoothMacTV = itemView.findViewById(R.id.main_recycle_bluetooth_mac);
            bluetoothLevel =itemView.findViewById(R.id.tv_rssi);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView itemTitleTV;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            itemTitleTV = itemView.findViewById(R.id.main_recycle_bluetooth_header_title);
        }
    }
}
