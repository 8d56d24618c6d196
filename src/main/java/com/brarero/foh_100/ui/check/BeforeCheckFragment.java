/*
 * A port-marking screen: a grid of EndCheckModel ports where each port can be marked vacant
 * (status 4), mapped to an ONU taken from the not-yet-marked list (status 1 when that ONU is on, 2
 * when off), or cleared back to -1. A callback registered with ApplicationEngine receives JSON
 * holding "on", "uncfg" and "off" arrays, updates the three counters and rebuilds noMarkList from
 * the off list minus ONUs already mapped in markList. It also tags online ONUs with their port
 * number and posts an OnuDetailMessage on EventBus. The port list is pushed in through
 * updateDataList, and marks are reported back through FreshCallBack. lockObject serializes the
 * rebuilds of markList and noMarkList between the data callback and the click handlers.
 */
package com.brarero.foh_100.ui.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.model.BaseModel;
import com.brarero.sdk.bluetooth.model.ModelHomeNew;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeforeCheckFragment extends Fragment{

    /**
     * Counters for unregistered ("uncfg") ONUs, online ONUs and the target count, which is the
     * size of noMarkList.
     */
    private TextView tv_unreg_number,tv_on_number,tv_target_number;
    private GridView gv_grid;
    private EndCheckAdapter adapter;
    /**
     * The adapter holds this same list object, which is never reassigned, so refilling it in place
     * is enough for the grid to see changes.
     */
    private List<EndCheckModel> datalist = new ArrayList<>();
    private FreshCallBack freshCallBack;
    private Object lockObject = new Object();
    /**
     * Offline ONUs from the latest data that are not mapped to any port; these are the choices
     * offered when mapping a port.
     */
    private List<UserInfo>noMarkList = new ArrayList<>();
    /**
     * Ports currently mapped to an ONU, meaning statusCheck is 1 or 2.
     */
    private List<EndCheckModel>markList = new ArrayList<>();
    private LinearLayout ll_flag;
    /**
     * The last offline list received, kept so noMarkList can be rebuilt after a mark or clear
     * without waiting for new data.
     */
    private List<UserInfo> tempOffUserInfos = new ArrayList<>();
    /**
     * When true, serial numbers are shown through CommandUtil.snToHexFormat; onResume sets it from
     * the "ONUID" preference.
     */
    private boolean SNHex = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_check, container, false);
        gv_grid = view.findViewById(R.id.gv_grid);
        tv_unreg_number = view.findViewById(R.id.tv_unreg_number);
        tv_on_number = view.findViewById(R.id.tv_on_number);
        tv_target_number = view.findViewById(R.id.tv_target_number);
        adapter = new EndCheckAdapter(getActivity(),datalist);
        ll_flag = view.findViewById(R.id.ll_flag);
        gv_grid.setAdapter(adapter);
        gv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A statusCheck of -1 means the port is unmarked; any other value opens the
                // details dialog with a clear option.
                if (datalist.get(position).statusCheck != -1){
                    //The port has been marked: show its details with an option to clear it.
                    String state = datalist.get(position).statusCheckStr;
                    String fiberState = "";
                    // Mapped ports keep "Occupied" in statusCheckStr and the on/off text in
                    // statusDetail, while vacant ports keep their state text in statusCheckStr
                    // itself.
                    if (datalist.get(position).statusCheck != 4){
                        fiberState = datalist.get(position).statusDetail;
                    }else {
                        fiberState = state;
                    }
                    UserInfo userInfo = null;
                    if (datalist.get(position).userInfo != null){
                        // The hex formatting is applied to a clone, so the stored SN stays in raw
                        // form for the SN matching in getNoMarkList and callBackData.
                        userInfo = datalist.get(position).userInfo.clone();
                        if (SNHex){
                            userInfo.sn = CommandUtil.snToHexFormat(userInfo.sn);
                        }

                    }
                    DialogUtil.showOnuInfoDialog(getActivity(), datalist.get(position).portIndex, datalist.get(position).statusCheck, fiberState, userInfo, getResources().getString(R.string.clear),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Clear port status
                                    datalist.get(position).statusCheck = -1;
                                    datalist.get(position).statusCheckStr = "";
                                    datalist.get(position).userInfo = null;
                                    datalist.get(position).timestarp = "";
                                    datalist.get(position).longitude = "";
                                    datalist.get(position).latitude = "";
                                    datalist.get(position).before1310 = "";
                                    datalist.get(position).before1490 = "";
                                    // Rebuilding markList from datalist drops the cleared port,
                                    // and recomputing from the saved off list puts its ONU back
                                    // among the choices.
                                    synchronized (lockObject){
                                        updateMarkList();
                                        getNoMarkList(tempOffUserInfos);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });

                }else{
                    // The title is 1-based, so position 0 shows as "Port 1". The first listener
                    // marks the port vacant and the second maps an ONU to it.
                    DialogUtil.showCheckOptionDialog(getActivity(), "Port " + (position + 1), "Vacant", getResources().getString(R.string.mark_port), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status 4 is not added to markList, because updateMarkList keeps only
                            // 1 and 2, so a vacant port never hides an ONU.
                            datalist.get(position).statusCheck = 4;
                            datalist.get(position).statusCheckStr = CommandUtil.getState(datalist.get(position).statusCheck);
                            datalist.get(position).timestarp = CommandUtil.getNowDate();
                            datalist.get(position).longitude = SharedPreferenceUtils.getString("longitude");
                            datalist.get(position).latitude = SharedPreferenceUtils.getString("latitude");
                            // freshCallBack is called without a null check, so freshDataList must
                            // have been called before any port is marked.
                            freshCallBack.refreshData(datalist);
                            adapter.notifyDataSetChanged();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Select the ONU to be mapped on this port
                            if (noMarkList.size() > 0){
                                // Labels are numbered from 1: index runs from 1 to size and fills
                                // arr[index - 1], so two ONUs give "1. SN:…" and "2. SN:…".
                                String[] arr = new String[noMarkList.size()];
                                if (SNHex){
                                    for (int index = 1; index < noMarkList.size()+1; index++) {
                                        arr[index -1] = index + ". SN:" + CommandUtil.snToHexFormat(noMarkList.get(index -1).sn);
                                    }
                                }else {
                                    for (int index = 1; index < noMarkList.size()+1; index++) {
                                        arr[index -1] = index + ". SN:" + noMarkList.get(index -1).sn;
                                    }
                                }

                                List<UserInfo>tempNoMarkList = new ArrayList<>();//Snapshot, so the selection matches the shown list.
                                tempNoMarkList.addAll(noMarkList);
                                // position1 indexes the snapshot, which stays aligned with arr
                                // even if the data callback rebuilds noMarkList while the popup is
                                // open.
                                new XPopup.Builder(getContext()).popupWidth(800).asCenterList(getResources().getString(R.string.target_fiber), arr,
                                        new OnSelectListener() {
                                            @Override
                                            public void onSelect(int position1, String text) {
                                                //Check if the ONU being marked is ON status
                                                if (tempNoMarkList.get(position1).isON){
                                                    //ON
                                                    datalist.get(position).statusCheck = 1;
                                                }else {
                                                    //OFF
                                                    datalist.get(position).statusCheck = 2;
                                                }

                                                // A mapped port gets "Occupied" as its headline and
                                                // the on/off text as its detail, which the details
                                                // dialog shows later.
                                                if (datalist.get(position).statusCheck != 4){
                                                    datalist.get(position).statusCheckStr = "Occupied";
                                                    datalist.get(position).statusDetail = CommandUtil.getState(datalist.get(position).statusCheck);
                                                }else {
                                                    datalist.get(position).statusCheckStr = CommandUtil.getState(datalist.get(position).statusCheck);
                                                }
                                                datalist.get(position).userInfo = tempNoMarkList.get(position1);
                                                datalist.get(position).timestarp = CommandUtil.getNowDate();
                                                datalist.get(position).longitude = SharedPreferenceUtils.getString("longitude");
                                                datalist.get(position).latitude = SharedPreferenceUtils.getString("latitude");
                                                if (datalist.get(position).userInfo != null){
                                                    // Records the ONU's current oltrxpwr and onurxpwr as
                                                    // the before1310 and before1490 readings taken at
                                                    // marking time.
                                                    datalist.get(position).before1310 = datalist.get(position).userInfo.oltrxpwr;
                                                    datalist.get(position).before1490 = datalist.get(position).userInfo.onurxpwr;
                                                }
                                                freshCallBack.refreshData(datalist);
                                                adapter.notifyDataSetChanged();
                                                // Adding the port and recomputing removes the chosen
                                                // ONU from noMarkList and lowers the target counter
                                                // by one.
                                                synchronized (lockObject){
                                                    markList.add(datalist.get(position));
                                                    getNoMarkList(tempOffUserInfos);
                                                }
                                            }
                                        }).show();
                            }else {
                                // setPrimaryColor is a static XPopup setter, so the black color
                                // also applies to popups shown afterwards.
                                XPopup.setPrimaryColor(getResources().getColor(R.color.colorBlack));
                                new XPopup.Builder(getContext())
                                        .asConfirm(getResources().getString(R.string.tip), getResources().getString(R.string.no_mark), getResources().getString(R.string.ok), getResources().getString(R.string.ok),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        }, null, true)
                                        .show();
                            }

                        }
                    });

                }

            }
        });
        ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ONUDetailActivity.class);
                startActivity(intent);
            }
        });
        // Registers the data callback and starts acquisition each time the view is created.
        start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the value "String" switches to plain SNs; an empty or any other value keeps hex
        // formatting.
        String onuId = SharedPreferenceUtils.getString("ONUID");
        if ("String".equals(onuId)){
            SNHex = false;
        }else if ("".equals(onuId)){
            SNHex = true;
        }else{
            SNHex = true;
        }
    }

    /**
     * Initialize data event listener.
     */
    private void initData() {
        // Only callBackData does work; the Bluetooth state and temperature callbacks are left
        // empty.
        ApplicationEngine.getInstance().addCallBack(new ApplicationEngine.BrareroCallBack() {
            @Override
            public void connectBluetoothSuccess() {

            }

            @Override
            public void callBackData(String data) {
                LogUtils.d("Befor>>>>>>" + data);
                try {
                    // The whole parse runs under lockObject so that markList and noMarkList are
                    // not rebuilt at the same moment as a mark or clear in the click handlers.
                    synchronized (lockObject){
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray on = jsonObject.optJSONArray("on");
                        JSONArray uncfg = jsonObject.optJSONArray("uncfg");
                        JSONArray off = jsonObject.optJSONArray("off");
                        List<UserInfo> onList = CommandUtil.jsonToUserInfo(on);
                        List<UserInfo> unList = CommandUtil.jsonToUserInfo(uncfg);
                        List<UserInfo> offList = CommandUtil.jsonToUserInfo(off);
                        if (unList.size() > 0) {
                            tv_unreg_number.setText(unList.size() + "");
                        } else {
                            tv_unreg_number.setText("0");
                        }
                        if (onList != null) {
                            tv_on_number.setText(String.valueOf(onList.size()));
                        } else {
                            tv_on_number.setText("0");
                        }
                        //Save offline data.
                        tempOffUserInfos = offList;
                        getNoMarkList(offList);
                        //Let the detail page refresh its lists.
                        OnuDetailMessage onuDetailMessage = new OnuDetailMessage();
                        //Give online ONUs that are mapped to a port their port number.
                        for (EndCheckModel userInfo1 : datalist) {
                            if (userInfo1.userInfo != null && userInfo1.userInfo.sn != null) {
                                for (UserInfo onu : onList) {
                                    if (onu != null && onu.sn != null && userInfo1.userInfo.sn.equals(onu.sn)) {
                                        onu.number = userInfo1.portIndex + "";
                                        break;
                                    }
                                }
                            }

                        }
                        onuDetailMessage.onLineList = onList;
                        onuDetailMessage.unRegisterList = unList;
                        // The message carries the fragment's own noMarkList object, which later
                        // data and marks clear and refill in place.
                        onuDetailMessage.unMarkList = noMarkList;
                        EventBus.getDefault().post(onuDetailMessage);
                        JSONObject cardObj = jsonObject.optJSONObject("cardInfo");
                        CardInfo cardInfo = new CardInfo(cardObj);
                        // The parent is updated only when the PON id is non-empty and this
                        // fragment is nested; the cast requires the parent to be CheckFragment,
                        // and the hex id is sent in upper case.
                        if (cardInfo.getPonId() != null && !"".equals(cardInfo.getPonId()) && getParentFragment() != null) {
                            ((CheckFragment) getParentFragment()).updatePonid(cardInfo.getPonId(), cardInfo.ponIdHex.toUpperCase());
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure skips the rest of the update, so the counters and lists keep
                    // their previous values.
                    e.printStackTrace();
                }
            }

            @Override
            public void dissConnectBluetooth() {


            }

            @Override
            public void highTemperature(double temp) {

            }

            @Override
            public void connectBluetoothFail() {

            }
        });
    }

    /**
     * Resets all three counters to "0" after starting, and any exception from setText is
     * swallowed.
     */
    public void start() {
        //Register the data listener and start acquiring data.
        initData();
        ApplicationEngine.getInstance().startGetDataG();
        try {
            tv_unreg_number.setText("0");
            tv_on_number.setText("0");
            tv_target_number.setText("0");
        } catch (Exception e) {

        }
    }

    /**
     * Resumes data acquisition, unless no model is connected or the model is ModelHomeNew.
     */
    public void doStart() {
        // Acquisition is resumed only when a model is connected and it is not a ModelHomeNew.
        BaseModel model = BluetoothEngine.getBluetoothEngine().getModelManager().getModel();
        if (model == null || model instanceof ModelHomeNew){
            return;
        }
        else {
            ApplicationEngine.getInstance().startGetDataG();
        }
    }

    /**
     * Empties the choices without touching the target counter.
     */
    public void clear() {
        noMarkList.clear();
    }

    /**
     * For each offline ONU, a matching SN on a marked port refreshes that port's userInfo and
     * leaves the ONU out; otherwise the ONU is added. For example, an off list of A, B and C with
     * a port mapped to B gives A and C and a target counter of 2. Callers shown here hold
     * lockObject while calling it.
     */
    public void getNoMarkList(List<UserInfo> offLine) {
        noMarkList.clear();
        for (UserInfo info : offLine) {
            boolean isAdd = false;
            for (int index = 0;index < markList.size(); index++){
                if (markList.get(index).userInfo != null && info.sn.equals(markList.get(index).userInfo.sn)){
                    isAdd = true;
                    markList.get(index).userInfo = info;
                    break;
                }
            }
            if (!isAdd){
                noMarkList.add(info);
            }
        }
        if (noMarkList != null){
            tv_target_number.setText(String.valueOf(noMarkList.size()));
        }else {
            tv_target_number.setText("0");
        }
    }

    /**
     * Stores the receiver notified after each mark; it gets this fragment's own datalist.
     */
    public void freshDataList(FreshCallBack callBack) {
        freshCallBack = callBack;
    }

    /**
     * Replaces the contents in place and rebuilds markList, but noMarkList is only recomputed on
     * the next data update, mark or clear.
     */
    public void updateDataList(List<EndCheckModel> list) {
        this.datalist.clear();
        this.datalist.addAll(list);
        updateMarkList();
        adapter.notifyDataSetChanged();

    }

    /**
     * Unmarked (-1) and vacant (4) ports are left out, so only ports holding an ONU block that ONU
     * from being chosen again.
     */
    public void updateMarkList() {
        markList.clear();
        for (EndCheckModel model : datalist){
            if (model.statusCheck == 1 || model.statusCheck == 2){
                markList.add(model);
            }
        }
    }


    public interface FreshCallBack {
        void refreshData(List<EndCheckModel> list);
    }

}
