/*
 * Hosts the ONU list: onCreateView builds a RecyclerView with a CommonPattern2Adapter over a list
 * instance the fragment shares with it, and updateList refills that same instance, notifies the
 * adapter, and toggles the empty-state view. updateList uses the adapter and ll_empty, which exist
 * only after onCreateView, so it must be called after onCreateView. Tapping a device sends a
 * loiditem read request to the service engine and then opens LoidItemActivity with the chosen
 * UserInfo.
 */
package com.brarero.foh_100_fr.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.ui.common.MyLinearLayoutManager;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class OnuListFragment extends Fragment {

    private RecyclerView recyclerView;
    private CommonPattern2Adapter adapter;
    /**
     * This instance is handed to the adapter and is only changed in place, never reassigned, so
     * the adapter always sees its current contents.
     */
    private List<Object> objects = new ArrayList<>();

    private LinearLayout ll_empty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onu_list, container, false);

        recyclerView = view.findViewById(com.brarero.foh_100_combine.R.id.common_recycler_view);

        // A vertical, non-reversed layout with a divider drawn between rows.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));

        ll_empty = view.findViewById(R.id.ll_empty);

        adapter = new CommonPattern2Adapter(objects, new CommonPattern2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object object) {
                // The read request is sent before the detail screen starts; the cast relies on the
                // adapter reporting a UserInfo for device taps.
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.loiditem));
                UserInfo userInfo = (UserInfo) object;
                Intent intent = new Intent(getActivity(), LoidItemActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity must read the parcelable under the same "userinfo" key.
                bundle.putParcelable("userinfo", userInfo);
                intent.putExtras(bundle);
                LogcatUtil.d("跳转.............");
                // The activity is started through the container's context, which the listener
                // captures as a final parameter.
                container.getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Copies the entries into the shared list, so later changes to the argument do not reach the
     * adapter.
     */
    public void updateList(List<Object> list) {
        objects.clear();
        objects.addAll(list);
        adapter.notifyDataSetChanged();
        System.out.println(">>>>>>" + objects.size());
        // The empty-state layout shows only when there are zero entries.
        if (objects.size() == 0) {
            ll_empty.setVisibility(View.VISIBLE);
        } else {
            ll_empty.setVisibility(View.GONE);
        }
    }

}
