/*
 * Shows a mixed list of section headers and device records: getItemViewType maps each entry by its
 * runtime class to view type 1 (RecyclerTitle) or 2 (UserInfo), onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the entry back and fills the holder. A header's text
 * color is chosen by comparing its type text with three string resources. A device row picks which
 * identifier fields to fill from userInfo.version, alternates its background by userInfo.count,
 * and shows power readings only when a stored preference allows. Row taps pass the bound UserInfo
 * to the OnItemClickListener given in the constructor or in setOnItemClickListener.
 */
package com.brarero.foh_100_fr.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
     * The constructor replaces this empty list with the caller's list, keeping the same instance,
     * so later changes the caller makes to that list show up after a notify call. Every entry must
     * be a RecyclerTitle or a UserInfo, because binding casts according to the view type.
     */
    private List<Object> objects = new ArrayList<Object>();

    /**
     * Taken from the parent in each onCreateViewHolder and read in onBindViewHolder for the row
     * background, so binding depends on at least one holder having been created first.
     */
    private Context mContext;

    public CommonPattern2Adapter(List<Object> objects, OnItemClickListener onItemClickListener) {
        this.objects = objects;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // The values 1 and 2 match what getItemViewType returns; both layouts are inflated with
        // attachToRoot false, as RecyclerView requires.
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class chooses the branch, so the entry at this position must have the
        // matching class or the cast throws ClassCastException.
        if (holder instanceof TitleViewHolder) {
            RecyclerTitle title = (RecyclerTitle) objects.get(position);

            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

            // The header text is green when it equals the online string, blue when it equals the
            // just-online string, gray when it equals the unconfigured string, and red otherwise;
            // a null title.type throws here.
            if (title.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_on_line_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGreen));
            } else if (title.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_just_on_line_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorblue));
            } else if (title.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_uncfg_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColorGray2));
            } else {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorRed));
            }

            // The count is appended with no separator, so a type of "X" and a num of 3 display as
            // "X3".
            titleViewHolder.title.setText(title.type + title.num);
        } else if (holder instanceof UserViewHolder) {
            UserInfo userInfo = (UserInfo) objects.get(position);
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            // A null entry skips all binding, including the click listener.
            if (userInfo != null) {

                String onuId = String.valueOf(userInfo.onuId);
                String loid = userInfo.loid;
                String password = userInfo.password;
                String sn = userInfo.sn;
                String mac = userInfo.mac;
                String oltrxpwr = userInfo.oltrxpwr;
                String oltrxpwrvalue = userInfo.oltrxpwrvalue;
                String onuRpower = userInfo.onurxpwr;

                // This stays empty and is the fallback text for the 1490nm field when onurxpwr is
                // empty.
                String rPower = "";

                userViewHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);

                LogcatUtil.d("上下线的次数" + userInfo.count);

                // A count of 0, or any odd count, gives white; a nonzero even count gives gray.
                // For example, count 3 gives white and count 4 gives gray. The gray comes from
                // another module's R class.
                if (userInfo.count == 0) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, userInfo.count % 2 == 0 ? com.brarero.otdr.R.color.colorGray : R.color.colorWhite));
                }
                // Because holders are recycled, this resets the shared fields before the version
                // branches: the PPPoE rows become visible, the ID label goes back to "ONU_ID：",
                // and the ID, SN, password and MAC are cleared, so each branch only fills what its
                // version uses.
                userViewHolder.showPPPOEAccount1.setVisibility(View.VISIBLE);
                userViewHolder.showPPPOEAccount2.setVisibility(View.VISIBLE);
                userViewHolder.showPPPOEAccount3.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount1.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount2.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount3.setVisibility(View.VISIBLE);
                userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                userViewHolder.showOnuIdTV.setText("");
                userViewHolder.showSNTV.setText("");
                userViewHolder.showPasswordTV.setText("");
                userViewHolder.showMacTV.setText("");
                // Versions 127, 66 and 72 fill the ONU ID, SN and password. Version 116 relabels
                // the ID as LLID and fills it with the MAC. Version 54 fills the ONU ID and MAC.
                // Version 70 hides the PPPoE rows and fills LOID, SN, password and MAC. Any other
                // version keeps only the LOID.
                if (userInfo.version == 127) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);

                } else if (userInfo.version == 66) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                } else if (userInfo.version == 116) {
                    userViewHolder.titleOnuIdTV.setText("LLID：");
                    // Concatenating with an empty string turns llid into text whatever its value,
                    // including zero.
                    userViewHolder.showOnuIdTV.setText(userInfo.llid + "");
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 54) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 70) {
                    userViewHolder.showPPPOEAccount1.setVisibility(View.GONE);
                    userViewHolder.showPPPOEAccount2.setVisibility(View.GONE);
                    userViewHolder.showPPPOEAccount3.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount1.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount2.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount3.setVisibility(View.GONE);
                    userViewHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 72) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                }

                // Every version except 54 reads pppoeAccounts indices 0 to 2, so the array needs
                // at least three elements at this point; version 54 clears the three fields
                // instead.
                if (userInfo.version != 54) {
                    String account1;
                    String account2;
                    String account3;
                    if (!Const.secrecy) {
                        account1 = userInfo.pppoeAccounts[0];
                        account2 = userInfo.pppoeAccounts[1];
                        account3 = userInfo.pppoeAccounts[2];
                    } else {
                        account1 = userInfo.pppoeAccounts[0];
                        account2 = userInfo.pppoeAccounts[1];
                        account3 = userInfo.pppoeAccounts[2];
                    }

                    userViewHolder.showPPPOEAccount1.setText(TextUtils.isEmpty(account1) ? "" : account1);
                    userViewHolder.showPPPOEAccount2.setText(TextUtils.isEmpty(account2) ? "" : account2);
                    userViewHolder.showPPPOEAccount3.setText(TextUtils.isEmpty(account3) ? "" : account3);
                } else {
                    userViewHolder.showPPPOEAccount1.setText("");
                    userViewHolder.showPPPOEAccount2.setText("");
                    userViewHolder.showPPPOEAccount3.setText("");
                }

                // A new listener is attached on each bind and captures this entry, so a recycled
                // row reports the entry bound to it most recently. The listener field is read at
                // click time, so a later setOnItemClickListener still takes effect.
                userViewHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(userInfo);
                        }
                    }
                });

                // The power fields are filled only when userInfo.total is nonzero and the stored
                // optical-power preference is on; otherwise both are cleared. A value that is not
                // blanked gets a "dBm" suffix, so "-20.5" shows as "-20.5dBm".
                if (userInfo.total != 0 && SharedPreferenceUtils.getOpticalPower()) {
                    userViewHolder.show1310nmTV.setText(StringUtil.is0(oltrxpwr) ? "" : oltrxpwr + "dBm");
                    userViewHolder.show1490nmTV.setText(TextUtils.isEmpty(onuRpower) ? rPower : onuRpower + "dBm");
                } else {
                    userViewHolder.show1310nmTV.setText("");
                    userViewHolder.show1490nmTV.setText("");
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Entries of any other class fall back to the base view type, which is 0.
        if (objects.get(position) instanceof RecyclerTitle) {
            return 1;
        } else if (objects.get(position) instanceof UserInfo) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Forwards the clicked view's tag to the item listener when one is set.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(v.getTag());
    }

    /**
     * This may be null; each caller checks it before use.
     */
    private CommonPattern2Adapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(CommonPattern2Adapter.OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    /**
     * item 点击响应事件
     */
    public interface OnItemClickListener {

        /**
         * Row taps in this adapter pass the bound UserInfo; the adapter-level onClick passes the
         * view's tag.
         */
        void onItemClick(Object object);

    }

    /**
     * Looks up the header TextView once, when the holder is created.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        //title
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(butterknife.R.id.title);
        }
    }

    /**
     * Finds every device-row view once per holder, so binding does not search the view tree again.
     */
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
        //1310nm / 1490nm 光功率
        TextView show1310nmTV;
        TextView show1490nmTV;
        //显示PPPOE账号
        TextView showPPPOEAccount1;
        TextView showPPPOEAccount2;
        TextView showPPPOEAccount3;

        TextView titlePPPOEAccount1;
        TextView titlePPPOEAccount2;
        TextView titlePPPOEAccount3;

        TextView titleOnuIdTV;

        /**
         * The row click listener is set on this view rather than on itemView.
         */
        LinearLayout viewRoot;

        public UserViewHolder(View itemView) {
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
        }
    }

}
