/*
 * Binds a list made only of device records: every position uses the same device layout, and
 * binding fills ONU ID, LOID, password, SN and MAC from a UserInfo. The adapter registers itself
 * as the click handler of each inflated row and stores the bound UserInfo as that row's tag, so
 * onClick passes it to the OnItemClickListener without looking up a position.
 */
package com.brarero.foh_100_fr.ui.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonPatternAdapter extends RecyclerView.Adapter<CommonPatternAdapter.UserViewHolder> implements View.OnClickListener {

    /**
     * The constructors replace this with the caller's list instance.
     */
    private List<UserInfo> mUserInfos = new ArrayList<>();

    public CommonPatternAdapter(List<UserInfo> mUserInfos) {
        this.mUserInfos = mUserInfos;
    }

    /**
     * The one-argument constructor leaves the listener null until setOnItemClickListener is
     * called.
     */
    public CommonPatternAdapter(List<UserInfo> mUserInfos, OnItemClickListener onItemClickListener) {
        this.mUserInfos = mUserInfos;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_device, parent, false);
        // One handler serves every row; onClick reads the tag that onBindViewHolder sets.
        view.setOnClickListener(this);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserInfo userInfo = mUserInfos.get(position);
        // The tag is set before the null check, so tapping a null entry reports null.
        holder.itemView.setTag(userInfo);
        if (userInfo != null) {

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

        } else {
            holder.showOnuIdTV.setText("");
            holder.showLoidTV.setText("");
            holder.showPasswordTV.setText("");
            holder.showSNTV.setText("");
            holder.showMacTV.setText("");
        }
    }

    /**
     * Always returns the base type, because there is only one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mUserInfos.size();
    }

    /**
     * The tag is the UserInfo bound at this row, or null for a null entry.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v.getTag());
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        //显示onu id
        TextView showOnuIdTV;
        //显示loid
        TextView showLoidTV;
        //显示密码
        TextView showPasswordTV;
        //显示sn
        TextView showSNTV;
        //显示mac
        TextView showMacTV;
        //显示光功率
        TextView showOpticalPowerTV;
        TextView showSOpticalPowerTV;


        public UserViewHolder(View itemView) {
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

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    /**
     * item 点击响应事件
     */
    public interface OnItemClickListener {

        void onItemClick(Object object);

    }

}
