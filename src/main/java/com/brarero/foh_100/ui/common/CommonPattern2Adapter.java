/*
 * Shows a mixed list in a RecyclerView, with header rows taken from RecyclerTitle elements and
 * device rows taken from UserInfo elements. getItemViewType picks a view type from each element's
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element
 * at the same position back to its class. Device rows are first reset to default text and
 * visibility. They are then filled according to UserInfo.version, then with PPPoE accounts, a port
 * label and optical power, which depends on a stored preference. Tapping a device row's root hands
 * its UserInfo to the listener.
 */
package com.brarero.foh_100.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.Const;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonPattern2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Holds RecyclerTitle and UserInfo elements in display order. The constructor replaces this
     * empty list with the caller's own reference, so later changes made by the caller show up
     * after the usual notify calls.
     */
    private List<Object> objects = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder for background
     * colours. This works because RecyclerView creates a holder before it binds one.
     */
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    /**
     * The listener may be null, in which case row taps do nothing.
     */
    public CommonPattern2Adapter(List<Object> objects, OnItemClickListener onItemClickListener) {
        this.objects = objects;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The view types 1 and 2 are the values getItemViewType returns for RecyclerTitle and
        // UserInfo elements.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_device, parent, false);
            return new UserViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, and the cast of the element is sound because
        // getItemViewType derived the holder's type from this same element.
        if (holder instanceof TitleViewHolder) {
            RecyclerTitle recyclerTitle = (RecyclerTitle) objects.get(position);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            // The title colour comes from comparing the type text with three localized strings:
            // green, blue or dark orange on a match. Any other text, including one built under a
            // different locale, falls through to red.
            if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_on_line_equipment)))//在线设备
                viewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGreen));
            else if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_just_on_line_equipment)))//刚上线设备
                viewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorblue));
            else if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_uncfg_equipment)))//未配置设备
                viewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_orange));
            else
                viewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorRed));
            // A type text with num 3 is shown as the type followed by ":3".
            viewHolder.title.setText(recyclerTitle.type + ":" + recyclerTitle.num);
        } else if (holder instanceof UserViewHolder) {

            // The element is cast before the null check, and a null element returns early, leaving
            // whatever the recycled view last displayed.
            final UserInfo userInfo = (UserInfo) objects.get(position);
            UserViewHolder userHolder = (UserViewHolder) holder;
            if (userInfo == null)
                return;
            String onuId = String.valueOf(userInfo.onuId);
            String loid = userInfo.loid;
            String password = userInfo.password;
            String sn = userInfo.sn;
            String mac = userInfo.mac;
            String oltrxpwr = userInfo.oltrxpwr;
            String oltrxpwrvalue = userInfo.oltrxpwrvalue;
            String onurxpwr = userInfo.onurxpwr;
            userHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
            LogcatUtil.d("上下线的次数" + userInfo.count);
            // The background is white for a count of 0 and for odd counts, and gray for even
            // non-zero counts: 3 gives white and 4 gives gray. The explicit zero check matters
            // because 0 % 2 == 0 would otherwise pick gray.
            if (userInfo.count == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, userInfo.count % 2 == 0 ?
                        R.color.colorGray : R.color.colorWhite));
            }
            //设置默认可显示的PPPOE账号
            userHolder.showPPPOEAccount1.setVisibility(View.VISIBLE);
            userHolder.showPPPOEAccount2.setVisibility(View.VISIBLE);
            userHolder.showPPPOEAccount3.setVisibility(View.VISIBLE);
            userHolder.titlePPPOEAccount1.setVisibility(View.VISIBLE);
            userHolder.titlePPPOEAccount2.setVisibility(View.VISIBLE);
            userHolder.titlePPPOEAccount3.setVisibility(View.VISIBLE);
            // Holders are recycled and each version branch below writes only some fields, so the
            // title and values are cleared first; without this a row would show leftovers from the
            // element it was last bound to.
            userHolder.titleOnuIdTV.setText("ONU_ID：");
            userHolder.showOnuIdTV.setText("");
            userHolder.showSNTV.setText("");
            userHolder.showPasswordTV.setText("");
            userHolder.showMacTV.setText("");


            // Each version branch writes only its own fields; the others stay empty. A version
            // matching no branch changes only LOID, the PPPoE views and the fields below.
            if (userInfo.version == 0X7F) {
                //onu_id
                userHolder.titleOnuIdTV.setText("ONU_ID：");
                // onuId comes from String.valueOf, so the empty check only guards against an empty
                // result.
                userHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                //sn
                userHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                userHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
            } else if (userInfo.version == 0x42) {
                //onu_id
                userHolder.titleOnuIdTV.setText("ONU_ID：");
                userHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                //sn
                userHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                userHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
            } else if (userInfo.version == 0x74) {
                //llid
                userHolder.titleOnuIdTV.setText("LLID：");
                // For this version the ONU id slot shows the LLID under a changed title.
                // Concatenation prints the number even when it is 0.
                userHolder.showOnuIdTV.setText("" + userInfo.llid);
                //mac
                userHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
            } else if (userInfo.version == 0x36) {
                //onu_id
                userHolder.titleOnuIdTV.setText("ONU_ID：");
                userHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                //mac
                userHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
            } else if (userInfo.version == 0x46) {
                //不需要显示pppoe账号
                userHolder.showPPPOEAccount1.setVisibility(View.GONE);
                userHolder.showPPPOEAccount2.setVisibility(View.GONE);
                userHolder.showPPPOEAccount3.setVisibility(View.GONE);
                userHolder.titlePPPOEAccount1.setVisibility(View.GONE);
                userHolder.titlePPPOEAccount2.setVisibility(View.GONE);
                userHolder.titlePPPOEAccount3.setVisibility(View.GONE);
                //loid
                userHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
                //sn
                userHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                //password
                userHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                //mac
                userHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
            } else if (userInfo.version == 0x48) {
                //onu_id
                userHolder.titleOnuIdTV.setText("ONU_ID：");
                userHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                //sn
                userHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                //password
                userHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
            }
            // Every version except 0x36 reads indices 0 to 2 of pppoeAccounts, so that array must
            // hold at least three entries. For 0x46 the text is still set, but the views stay
            // hidden.
            if (userInfo.version != 0x36) {
                //pppoe账号 默认显示三个账号信息

                String pppoeAccount1;
                String pppoeAccount2;
                String pppoeAccount3;
                if (!Const.secrecy) {
                    pppoeAccount1 = userInfo.pppoeAccounts[0];
                    pppoeAccount2 = userInfo.pppoeAccounts[1];
                    pppoeAccount3 = userInfo.pppoeAccounts[2];
                } else {
                    pppoeAccount1 = userInfo.pppoeAccounts[0];
                    pppoeAccount2 = userInfo.pppoeAccounts[1];
                    pppoeAccount3 = userInfo.pppoeAccounts[2];
                }

                userHolder.showPPPOEAccount1.setText(TextUtils.isEmpty(pppoeAccount1) ? "" : pppoeAccount1);
                userHolder.showPPPOEAccount2.setText(TextUtils.isEmpty(pppoeAccount2) ? "" : pppoeAccount2);
                userHolder.showPPPOEAccount3.setText(TextUtils.isEmpty(pppoeAccount3) ? "" : pppoeAccount3);
            } else {
                // Version 0x36 clears the account text, but the PPPoE views keep the visibility
                // set by the reset.
                userHolder.showPPPOEAccount1.setText("");
                userHolder.showPPPOEAccount2.setText("");
                userHolder.showPPPOEAccount3.setText("");
            }
            // A new listener is attached on every bind and captures this bind's final userInfo. A
            // recycled row therefore always reports the element it shows now.
            userHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(userInfo);
                    }
                }
            });

            // The port label is shown only for a non-null, non-empty number, so "7" shows "Port
            // 7"; a null or empty number hides the label.
            if (userInfo.number != null && !"".equals(userInfo.number)) {
                userHolder.tv_port.setVisibility(View.VISIBLE);
                userHolder.tv_port.setText("Port " + userInfo.number);
            } else {
                userHolder.tv_port.setVisibility(View.GONE);
            }
            //光功率 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
            if (userInfo.total == 0)
                //onu未启用
            {
                // A total of 0 clears both power readings regardless of the preference.
                userHolder.show1310nmTV.setText("");
                userHolder.show1490nmTV.setText("");
            } else {
                // The stored optical-power preference switches the readings on; when it is off,
                // both fields are cleared.
                if (SharedPreferenceUtils.getOpticalPower()) {
                    // The 1310 field is blank when StringUtil.is0 reports oltrxpwrvalue; otherwise
                    // it shows oltrxpwr with "dBm" appended. The 1490 field shows onurxpwr the
                    // same way, so "-18.5" appears as "-18.5dBm", and an empty value gives blank
                    // text.
                    userHolder.show1310nmTV.setText(StringUtil.is0(oltrxpwrvalue) ? "" : oltrxpwr + "dBm");
                    userHolder.show1490nmTV.setText(!TextUtils.isEmpty(onurxpwr) ? (onurxpwr + "dBm") : "");
                } else {
                    userHolder.show1310nmTV.setText("");
                    userHolder.show1490nmTV.setText("");
                }

            }
            //光功率 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Classes other than RecyclerTitle and UserInfo get the default type from the superclass.
        if (objects.get(position) instanceof RecyclerTitle) {
            return 1;
        } else if (objects.get(position) instanceof UserInfo) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return objects.size() > 0 ? objects.size() : 0;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Looks up every row view once per inflated layout, so binding only sets text and visibility.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView showOnuIdTV, showLoidTV, showPasswordTV, showSNTV, showMacTV, showOpticalPowerTV, showSOpticalPowerTV, show1310nmTV, show1490nmTV,
                showPPPOEAccount1, showPPPOEAccount2, showPPPOEAccount3, titlePPPOEAccount1, titlePPPOEAccount2, titlePPPOEAccount3, titleOnuIdTV, tv_port;
        LinearLayout viewRoot;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            showOnuIdTV = itemView.findViewById(R.id.common_show_onu_id_tv);
            showLoidTV = itemView.findViewById(R.id.common_show_loid_tv);
            showPasswordTV = itemView.findViewById(R.id.common_show_pass_tv);
            showSNTV = itemView.findViewById(R.id.common_show_sn_tv);
            showMacTV = itemView.findViewById(R.id.common_show_mac_tv);
            showOpticalPowerTV = itemView.findViewById(R.id.common_show_r_optical_power_tv);
            showSOpticalPowerTV = itemView.findViewById(R.id.common_show_s_optical_power_tv);
            show1310nmTV = itemView.findViewById(R.id.common_show_1310_s_optical_power_tv);
            show1490nmTV = itemView.findViewById(R.id.common_show_1490_r_optical_power_tv);
            showPPPOEAccount1 = itemView.findViewById(R.id.common_show_pppoe_account_tv1);
            showPPPOEAccount2 = itemView.findViewById(R.id.common_show_pppoe_account_tv2);
            showPPPOEAccount3 = itemView.findViewById(R.id.common_show_pppoe_account_tv3);
            titlePPPOEAccount1 = itemView.findViewById(R.id.common_pppoe_account_tv1);
            titlePPPOEAccount2 = itemView.findViewById(R.id.common_pppoe_account_tv2);
            titlePPPOEAccount3 = itemView.findViewById(R.id.common_pppoe_account_tv3);
            titleOnuIdTV = itemView.findViewById(R.id.common_onu_id_tv);
            viewRoot = itemView.findViewById(R.id.view_root);
            tv_port = itemView.findViewById(R.id.tv_port);
        }
    }

    /**
     * Passes the clicked view's tag to the listener, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v.getTag());
        }
    }

    /**
     * The row click listeners read this field when a tap happens, so a replacement applies to rows
     * that are already bound too.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the UserInfo of the tapped device row.
         */
        void onItemClick(Object object);
    }
}
