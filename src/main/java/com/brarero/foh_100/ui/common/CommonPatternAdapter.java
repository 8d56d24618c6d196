/*
 * Shows a list of UserInfo in a RecyclerView, with one device layout per row. Each bind writes the
 * element into its row's tag and fills five text fields. The adapter itself is registered as every
 * row's click listener, and onClick forwards that tag, so the callback receives the tapped row's
 * UserInfo.
 */
package com.brarero.foh_100.ui.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonPatternAdapter extends RecyclerView.Adapter<CommonPatternAdapter.UserViewHolder> implements View.OnClickListener {
    private List<UserInfo> mUserInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CommonPatternAdapter(List<UserInfo> userInfos) {
        // This constructor leaves the listener null; taps are ignored until setOnItemClickListener
        // is called.
        this.mUserInfos = userInfos;
    }

    public CommonPatternAdapter(List<UserInfo> userInfos, OnItemClickListener onItemClickListener) {
        this.mUserInfos = userInfos;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_device, parent, false);
        // The adapter is registered once per inflated view and not on every bind, because the
        // element travels through the tag.
        view.setOnClickListener(this);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        UserInfo userInfo = mUserInfos.get(position);
        // The tag is written before the null check, so a null element also replaces a stale tag,
        // and tapping that row passes null. Its text views keep their earlier values.
        holder.itemView.setTag(userInfo);
        if (userInfo == null) {
            return;
        }
        String onuId = String.valueOf(userInfo.onuId);
        String loid = userInfo.loid;
        String password = userInfo.password;
        String sn = userInfo.sn;
        String mac = userInfo.mac;
        holder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
        holder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
        holder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
        holder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
        holder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Returns the list size; an empty list gives 0 rows.
        return mUserInfos.size() > 0 ? mUserInfos.size() : 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView showOnuIdTV, showLoidTV, showPasswordTV, showSNTV, showMacTV, showOpticalPowerTV, showSOpticalPowerTV;
        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            showOnuIdTV = itemView.findViewById(R.id.common_show_onu_id_tv);
            showLoidTV = itemView.findViewById(R.id.common_show_loid_tv);
            showPasswordTV = itemView.findViewById(R.id.common_show_pass_tv);
            showSNTV = itemView.findViewById(R.id.common_show_sn_tv);
            showMacTV = itemView.findViewById(R.id.common_show_mac_tv);
            showOpticalPowerTV = itemView.findViewById(R.id.common_show_r_optical_power_tv);
            showSOpticalPowerTV = itemView.findViewById(R.id.common_show_s_optical_power_tv);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag is the UserInfo stored by the most recent bind of this row.
            onItemClickListener.onItemClick(v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object object);
    }
}
