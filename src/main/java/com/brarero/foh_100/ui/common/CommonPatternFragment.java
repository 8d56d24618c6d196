/*
 * Receives JSON device snapshots through an ApplicationEngine callback and turns each one into the
 * list shown by a RecyclerView. The list holds title rows followed by offline, just-online,
 * unconfigured and online devices. Each snapshot also sets the display type and card values of a
 * PON topology view. onCreateView registers the callback and onDestroyView passes null in its
 * place, while onStart and onResume ask the engine to start fetching data. The latest online and
 * offline lists are kept in fields so the saveUserInfos methods can export them through ExcelUtil.
 */
package com.brarero.foh_100.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.foh_100_fr.DataUtil;
import com.brarero.foh_100.ExcelUtil;
import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.operation.GetLoidOperation4;
import com.brarero.foh_100.widget.test.PonTopology3View;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.model.BaseModel;
import com.brarero.sdk.bluetooth.model.ModelHomeNew;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常规模式
 */
public class CommonPatternFragment extends Fragment implements View.OnClickListener {


    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared with the adapter: RecyclerTitle header rows mixed with UserInfo device rows, cleared
     * and rebuilt on every non-empty callbackData.
     */
    private List<Object> objects = new ArrayList<>();
    private CommonPattern2Adapter adapter;
    private RecyclerView recyclerView;
    private PonTopology3View ponTopologyView;
    private GetLoidOperation4 getLoidOperation;
    /**
     * Card info from the last fully parsed snapshot; null until then and returned as-is by
     * getCardInfo.
     */
    private CardInfo mCardInfo;
    /**
     * Online devices of the last snapshot in sorted order; copy-on-write, so the export loops
     * iterate over a fixed snapshot even if the list is cleared and refilled meanwhile.
     */
    List<UserInfo> userInfos = new CopyOnWriteArrayList<>();
    /**
     * Offline devices of the last snapshot in reversed arrival order, kept only for the path-based
     * export.
     */
    List<UserInfo> offuserInfosTmp = new CopyOnWriteArrayList<>();

    public static CommonPatternFragment newInstance(String param1, String param2) {
        CommonPatternFragment fragment = new CommonPatternFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_common_fragment_blank, container, false);
        recyclerView = view.findViewById(com.brarero.foh_100_combine.R.id.common_recycler_view);
        ponTopologyView = view.findViewById(R.id.ponTopologyView);

        // The click handler casts the item to UserInfo, so the adapter must pass only device rows
        // here; a RecyclerTitle would throw ClassCastException.
        adapter = new CommonPattern2Adapter(objects, new CommonPattern2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object o) {
                LogcatUtil.d("...........");
                if (getLoidOperation != null) {
                    getLoidOperation.stopGet();
                }
                // The loiditem read request is sent to the service before the detail activity is
                // started with the clicked device as the "userinfo" parcelable.
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.loiditem));
                UserInfo info = (UserInfo) o;
                Intent intent = new Intent(container.getContext(), LoidItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userinfo", info);
                intent.putExtras(bundle);
                LogcatUtil.d("跳转.............");
                container.getContext().startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new MyLinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Registration is undone in onDestroyView by passing null, so callbacks reach this
        // fragment only while its views exist.
        ApplicationEngine.getInstance().addCallBack(callBack);
        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Once posted, it logs the engine's current data and reposts itself every 2000 ms on the same
     * handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            String data = ApplicationEngine.getInstance().getData();


            LogcatUtil.d("接收到的数据：" + data);

            handler.postDelayed(this, 2000);
        }
    };

    ApplicationEngine.BrareroCallBack callBack = new ApplicationEngine.BrareroCallBack() {
        @Override
        public void connectBluetoothSuccess() {

        }

        @Override
        public void connectBluetoothFail() {

        }

        @Override
        public void dissConnectBluetooth() {
            // On disconnect the list empties at once rather than keeping stale devices.
            objects.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void callBackData(String data) {
            // Empty payloads are ignored, so the previous list stays on screen.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // The list is cleared before parsing; if the JSON is malformed, the catch leaves it
            // empty and the earlier notify has already shown that.
            objects.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The opt accessors return null for missing keys, and jsonToUserInfo turns a null
                // array into an empty list, so any of the three groups may be absent.
                JSONArray onArray = jsonObject.optJSONArray("on");
                JSONArray uncfgArray = jsonObject.optJSONArray("uncfg");
                JSONArray offArray = jsonObject.optJSONArray("off");
                JSONObject xjustObject = jsonObject.optJSONObject("just");
                JSONObject cardInfoObject = jsonObject.optJSONObject("cardInfo");
                String onuRxPwr = jsonObject.optString("onurxpwr");
                CardInfo cardInfo = new CardInfo(cardInfoObject);
                // The PON mode is stored app-wide before the list is built, so other screens see
                // the mode of the newest snapshot.
                MyApplication.getMyApplication().setPonMode(cardInfo.getPonMode());
                UserInfo xjustUserInfo = new UserInfo(xjustObject);//刚上线的设备
                List<UserInfo> onUserInfos = jsonToUserInfo(onArray);
                List<UserInfo> offUserInfos = jsonToUserInfo(offArray);
                List<UserInfo> uncfgUserInfos = jsonToUserInfo(uncfgArray);
                offuserInfosTmp.clear();
                // Sections are appended in a fixed order: offline, just-online, unconfigured, then
                // online. Each section is added only when it has entries, and its title carries
                // the entry count.
                if (offUserInfos.size() != 0) {//离线设备
                    Collections.reverse(offUserInfos);
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_off_line_equipment), offUserInfos.size()));
                    objects.addAll(offUserInfos);
                    offuserInfosTmp.addAll(offUserInfos);
                }

                // The just-online entry is shown only when its hashCode is non-zero, always under
                // a title with count 1.
                if (xjustUserInfo.hashCode() != 0) {//刚上线的设备
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_just_on_line_equipment), 1));
                    objects.add(xjustUserInfo);
                }

                if (uncfgUserInfos.size() != 0) {//未配置设备.
                    Collections.reverse(uncfgUserInfos);
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_uncfg_equipment), uncfgUserInfos.size()));
                    objects.addAll(uncfgUserInfos);
                }

                // Devices are ordered by llid, with onuId used only when both llids are 0.
                // Example: llid 0/onuId 3 vs llid 0/onuId 1 gives 2, so onuId 1 comes first. llid
                // 2 vs llid 5 gives -3, so llid 2 comes first.
                Collections.sort(onUserInfos, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo o1, UserInfo o2) {
                        if (o1.llid == 0 && o2.llid == 0) {
                            return o1.onuId - o2.onuId;
                        }
                        return o1.llid - o2.llid;
                    }
                });


                if (onUserInfos.size() != 0) {//在线设备
                    objects.add(new RecyclerTitle(getResources().getString(R.string.common_pattern_on_line_equipment), onUserInfos.size()));
                    objects.addAll(onUserInfos);
                }
                // The export copy of the online list is replaced only after sorting, so exports
                // follow the on-screen order.
                userInfos.clear();
                userInfos.addAll(onUserInfos);

                // The show type is chosen from the online and offline counts. Examples: on 0/off 1
                // gives NO_CONNECT, on 1/off 0 gives ONE_CONNECT, on 3/off 0 gives MUILT_CONNECT
                // and on 2/off 1 gives MUILT_CONNECT_OFFLINE. Anything else, such as on 0/off 0 or
                // on 0/off 2, falls to DEFAULT.
                if (onUserInfos.size() == 0 && offUserInfos.size() == 1) {
                    ponTopologyView.setShowType(PonTopology3View.NO_CONNECT);
                } else if (onUserInfos.size() == 1 && offUserInfos.size() == 0) {
                    ponTopologyView.setShowType(PonTopology3View.ONE_CONNECT);
                } else if (onUserInfos.size() > 1 && offUserInfos.size() == 0) {
                    ponTopologyView.setShowType(PonTopology3View.MUILT_CONNECT);
                } else if (onUserInfos.size() > 0 && offUserInfos.size() > 0) {
                    ponTopologyView.setShowType(PonTopology3View.MUILT_CONNECT_OFFLINE);
                } else {
                    ponTopologyView.setShowType(PonTopology3View.DEFAULT);
                }
                // mCardInfo is updated only when parsing got this far, so a failed snapshot keeps
                // the previous card info.
                mCardInfo = cardInfo;
                ponTopologyView.setONURX(onuRxPwr);
                ponTopologyView.setPonId(mCardInfo.getPonId());
                ponTopologyView.setClassic(mCardInfo.getClassicType());
                ponTopologyView.setTxPower(mCardInfo.getTxPower());

                // A second notify is needed because the rows were added after the first notify,
                // which only showed the cleared list.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void highTemperature(double temperature) {
            LogcatUtil.d("温度：" + temperature);
        }
    };


    @Override
    public void onClick(View v) {

    }

    /**
     * Converts each array element to a UserInfo in order. Elements that are not JSON objects are
     * logged and skipped, and a null array yields an empty list.
     */
    private List<UserInfo> jsonToUserInfo(JSONArray jsonArray) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (jsonArray == null) {
            return userInfoList;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo(jsonObject);
                userInfoList.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfoList;
    }




    /**
     * Stops the LOID operation when one is present; otherwise does nothing.
     */
    public void stopGet() {
        if (getLoidOperation != null) {
            getLoidOperation.stopGet();
        }
    }

    @Override
    public void onStart() {
        LogUtils.e(">>>>>>onStart");
        // Each start resumes the LOID operation if present and asks the engine to begin fetching
        // data.
        super.onStart();
        if (getLoidOperation != null) {
            getLoidOperation.startGet();
        }
        SharedPreferenceUtils.set(true);
        ApplicationEngine.getInstance().startGetDataG();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume requests data again unless no model is set or the current model is a
        // ModelHomeNew. A normal start followed by resume can therefore call startGetDataG twice.
        BaseModel baseModel = BluetoothEngine.getBluetoothEngine().getModelManager().getModel();
        if (baseModel != null && !(baseModel instanceof ModelHomeNew)) {
            ApplicationEngine.getInstance().startGetDataG();
        }
    }

    @Override
    public void onDestroyView() {
        ApplicationEngine.getInstance().addCallBack(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The LOID operation is closed only at destroy, not at stop, so it can be restarted in a
        // later onStart.
        if (getLoidOperation != null) {
            getLoidOperation.close();
        }
        LogcatUtil.d("销毁");
    }

    /**
     * 保存该在线列表
     */
    public void saveUserInfos() {
        // Exports only the online list, without the offline devices and dialog values used by the
        // path-based overload.
        ExcelUtil.saveDevice(getActivity(), userInfos);
    }

    /**
     * Shows a non-cancelable dialog with model, OLT and PON fields. Confirming exports to the
     * given path, and Cancel closes it with no export.
     */
    public void saveUserInfos(final String path) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.file_manager_layout, null, false);
        final TextView model = view.findViewById(R.id.model_value);
        final TextView olt = view.findViewById(R.id.olt_value);
        final TextView pon = view.findViewById(R.id.pon_value);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.tips);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String modelStr = model.getText().toString();
                String oltStr = olt.getText().toString();
                String ponStr = pon.getText().toString();

                // Each device's number is copied from DataUtil's record with the same hashCode.
                // The instances are the ones in the adapter list, so the screen rows change too.
                for (UserInfo userInfo : userInfos) {
                    UserInfo userInfo1 = DataUtil.getInstance().getUserInfo(userInfo.hashCode());
                    if (userInfo1 != null) {
                        userInfo.number = userInfo1.number;
                    }
                }
                for (UserInfo userInfo : offuserInfosTmp) {
                    UserInfo userInfo1 = DataUtil.getInstance().getUserInfo(userInfo.hashCode());
                    if (userInfo1 != null) {
                        userInfo.number = userInfo1.number;
                    }
                }
                // The exported list puts the offline devices first, then the online ones.
                List<UserInfo> userInfoList = new ArrayList<>();
                userInfoList.addAll(offuserInfosTmp);
                userInfoList.addAll(userInfos);

                ExcelUtil.saveDevice(getActivity(), path, userInfoList, modelStr, oltStr, ponStr);
            }
        });
        alertDialog.show();
    }


    /**
     * Returns null until the first snapshot has been parsed in full.
     */
    public CardInfo getCardInfo() {
        return mCardInfo;
    }
}
