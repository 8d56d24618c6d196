/*
 * Shows a grid of per-port check results and lets the user start a check on one port through
 * QingCheckApi. A tap stores the port position in selectIndex, then offers either to mark the port
 * with status 4 or to run a check. Running a check opens a blocking progress dialog and calls
 * startQingCheck. The result arrives in the callback registered in onCreateView, which writes it
 * into the model at selectIndex, reports the whole list through FreshCallBack, redraws the grid
 * and forwards any PON id to the parent fragment. onResume decides whether serial numbers are
 * shown in hex in the info dialog.
 */
package com.brarero.foh_100.ui.check;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.QingCheckApi;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EndCheckFragment extends Fragment {

    private EndCheckAdapter adapter;
    private List<EndCheckModel> datalist = new ArrayList<>();
    private GridView gv_grid;
    private FreshCallBack freshCallBack;
    /**
     * Position of the last tapped port. The check result callback writes into datalist at this
     * index, so the index must still be valid in the list when a result arrives.
     */
    private int selectIndex = 0;
    /**
     * Replaced by each showDialog call. It is dismissed by the result callback or by the
     * start-fail, timeout and power-on-fail states.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onResume. When true, the info dialog shows the serial number after conversion by
     * CommandUtil.snToHexFormat.
     */
    private boolean SNHex=true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_check, container, false);
        gv_grid = view.findViewById(R.id.gv_grid);
        adapter = new EndCheckAdapter(getActivity(), datalist);
        gv_grid.setAdapter(adapter);
        gv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                selectIndex = index;
                // A status of -1 skips the info dialog and goes straight to the check options.
                if (datalist.get(index).statusCheck != -1) {
                    String statusCheckStr = datalist.get(index).statusCheckStr;
                    // Statuses 3 and 4 keep their text in statusCheckStr. For any other status the
                    // result callback puts "Occupied" there and the state text in statusDetail, so
                    // the detail is shown instead.
                    String s = datalist.get(index).statusCheck != 4
                            && datalist.get(index).statusCheck != 3 ? datalist.get(index).statusDetail
                            : statusCheckStr;
                    UserInfo info = null;
                    if( datalist.get(index).userInfo!=null){
                        // The clone lets the serial number be reformatted for display without
                        // changing the UserInfo kept in the model.
                        info=datalist.get(index).userInfo.clone();
                        if(SNHex){
                            info.sn=CommandUtil.snToHexFormat(info.sn);
                        }
                    }

                    DialogUtil.showOnuInfoDialog(getActivity(), datalist.get(index).portIndex,
                            datalist.get(index).statusCheck,
                            s, info,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogUtil.showCheckOptionDialog(getActivity(), "Port " + (index + 1),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Marks the port with status 4 and drops the
                                                    // previous ONU data, stamping the current time and
                                                    // the stored longitude and latitude before redrawing
                                                    // the grid.
                                                    datalist.get(index).statusCheck = 4;
                                                    datalist.get(index).userInfo=null;
                                                    datalist.get(index).statusCheckStr =
                                                            CommandUtil.getState(datalist.get(index).statusCheck);
                                                    datalist.get(index).timestarp = CommandUtil.getNowDate();
                                                    datalist.get(index).longitude =
                                                            SharedPreferenceUtils.getString("longitude");
                                                    datalist.get(index).latitude =
                                                            SharedPreferenceUtils.getString("latitude");
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The progress dialog cannot be cancelled, so it
                                                    // stays open until the result callback or onRevState
                                                    // dismisses it.
                                                    showDialog();
                                                    QingCheckApi.getInstance().startQingCheck();


                                                }
                                            });
                                }
                            });
                } else {
                    // Same two options as above, for a port whose status is -1. Here the manual
                    // marking also reports the list through FreshCallBack.
                    DialogUtil.showCheckOptionDialog(getActivity(),
                            "Port " + (index + 1), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    datalist.get(index).statusCheck = 4;
                                    datalist.get(index).statusCheckStr = CommandUtil.getState(datalist.get(index).statusCheck);
                                    datalist.get(index).timestarp = CommandUtil.getNowDate();
                                    datalist.get(index).longitude =
                                            SharedPreferenceUtils.getString("longitude");
                                    datalist.get(index).latitude =
                                            SharedPreferenceUtils.getString("latitude");
                                    if (freshCallBack != null) {
                                        freshCallBack.refreshData(datalist);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog();
                                    QingCheckApi.getInstance().startQingCheck();
                                }
                            });
                }
            }
        });

        // Registered each time the view is created. Every result is applied to the port at
        // selectIndex, whichever port was tapped last.
        QingCheckApi.getInstance().qingCheckPowerOn(new QingCheckApi.QingCheckResultCallback() {
            @Override
            public void onRevQingChececkState(int qingChecekState, UserInfo userInfo, CardInfo cardInfo) {
                LogUtils.e("测试结果>>>>>>" + qingChecekState + "...." + new Gson().toJson(userInfo));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                datalist.get(selectIndex).statusCheck = qingChecekState;
                // Example: state 3 sets statusCheckStr to CommandUtil.getState(3), while state 2
                // sets statusCheckStr to "Occupied" and statusDetail to getState(2).
                if (qingChecekState == 4 || qingChecekState == 3) {
                    datalist.get(selectIndex).statusCheckStr = CommandUtil.getState(datalist.get(selectIndex).statusCheck);

                } else {
                    datalist.get(selectIndex).statusCheckStr = "Occupied";
                    datalist.get(selectIndex).statusDetail= CommandUtil.getState(datalist.get(selectIndex).statusCheck);
                }
               // A null userInfo is stored as is, and the after1310 and after1490 fields then keep
               // their earlier values.
               datalist.get(selectIndex).userInfo = userInfo;
                datalist.get(selectIndex).timestarp = CommandUtil.getNowDate();
                datalist.get(selectIndex).longitude =
                        SharedPreferenceUtils.getString("longitude");
                datalist.get(selectIndex).latitude =
                        SharedPreferenceUtils.getString("latitude");
                if (datalist.get(selectIndex).userInfo != null) {
                    // oltrxpwr goes into after1310 and onurxpwr into after1490; the before fields
                    // are not touched here.
                    datalist.get(selectIndex).after1310 = datalist.get(selectIndex).userInfo.oltrxpwr;
                    datalist.get(selectIndex).after1490 = datalist.get(selectIndex).userInfo.onurxpwr;
                }
                if (freshCallBack != null) {
                    freshCallBack.refreshData(datalist);
                }
                adapter.notifyDataSetChanged();

                // Only a non-null, non-empty PON id is forwarded. The cast requires the parent
                // fragment to be a CheckFragment, and ponIdHex is upper-cased before it is passed
                // on.
                if (cardInfo != null&&cardInfo.getPonId() != null&&!"".equals(cardInfo.getPonId())) {
                    if (getParentFragment() != null) {
                        ((CheckFragment) getParentFragment()).updatePonid(cardInfo.getPonId(),cardInfo.ponIdHex.toUpperCase());
                    }
                }
            }

            @Override
            public void onRevState(int qingChecekState, String message) {
                // Start failure and timeout each dismiss the dialog if one exists and show a
                // toast.
                if (qingChecekState == QingCheckApi.STATE_QINGCHECK_START_FAIL) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.getInstance().toastShowL("Test start fail");
                } else if (qingChecekState == QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.getInstance().toastShowL("Test timeout");
                } else if (qingChecekState == QingCheckApi.STATE_QINGCHECK_POWERON_FAIL && progressDialog != null) {
                    progressDialog.dismiss();
                    ToastUtil.getInstance().toastShowL("Please connect bluetooth");
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the exact value "String" turns hex display off; an empty value or any other value
        // keeps it on.
        String onuid = SharedPreferenceUtils.getString("ONUID");
        if("String".equals(onuid)){
            SNHex=false;
        }else if("".equals(onuid)){
            SNHex=true;
        }else{
            SNHex=true;
        }
    }

    /**
     * Stores the listener that receives the full list after a check result or after the status -1
     * branch marks a port.
     */
    public void freshDataList(FreshCallBack freshCallBack) {
        this.freshCallBack = freshCallBack;
    }

    /**
     * Replaces the contents in place, so the list object given to the adapter stays the same.
     * Before onCreateView the adapter is null and only the data is stored.
     */
    public void updateDataList(List<EndCheckModel> list) {
        datalist.clear();
        datalist.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Creates a new dialog that cannot be cancelled, with the tips title and the testing message,
     * each time it is called.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.tips));
        progressDialog.setMessage(getResources().getString(R.string.otdr_testing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Receives the whole list whenever the fragment reports a port status change.
     */
    public interface FreshCallBack {
        void refreshData(List<EndCheckModel> list);
    }
}
