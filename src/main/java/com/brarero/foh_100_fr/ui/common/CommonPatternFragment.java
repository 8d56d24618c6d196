/*
 * Runs a live PON optical test screen. Each JSON snapshot from the ApplicationEngine callback is
 * split into offline, just-online, unconfigured and online device lists. The device in focus and
 * the card's PON data are written to the labels, and downstream power, upstream power and ODN loss
 * are checked against thresholds. Thresholds come from the ThresholdSetting preference or four
 * built-in pairs, and the location spinner picks which pair applies; threshold or reading updates
 * end in setAllTestResult, which turns the icons and onuStatus into a pass or fail panel.
 * onuStatus, tempUserInfo, mCardInfo and the device lists are written by the callback and read
 * later by the PDF and spreadsheet exports.
 */
package com.brarero.foh_100_fr.ui.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.foh_100_fr.DataUtil;
import com.brarero.foh_100_fr.ExcelUtil;
import com.brarero.foh_100_fr.ui.MainActivity;
import com.brarero.foh_100_fr.ui.pdf.PDFDataModel;
import com.brarero.foh_100_fr.ui.pdf.PdfActivity;
import com.brarero.foh_100_fr.ui.setting.ThresholdSettingModel;
import com.brarero.foh_100_fr.util.FileUtil;
import com.brarero.foh_100_fr.util.RangeUtil;
import com.brarero.foh_100_fr.widget.test.ItemTestPowerView;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.operation.RogueOperation;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPatternFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView tv_ponid;
    private TextView tv_odn_class;
    private TextView tv_sn;
    private LinearLayout ll_itpv_1;
    private LinearLayout ll_itpv_2;
    private LinearLayout ll_itpv_3;
    private ItemTestPowerView itpv_1;
    private ItemTestPowerView itpv_2;
    private ItemTestPowerView itpv_3;
    private TextView tv_password;
    private TextView tv_pppoe;
    private TextView tv_onu_status;
    private LinearLayout ll_all_result;
    private LinearLayout ll_all_result_fail;
    private ImageView iv_olt_icon;
    private ImageView iv_onu_icon;
    private ImageView iv_odn_icon;
    private TextView tv_tx_power;
    private Spinner sp_location;
    private TextView tv_ds;
    private TextView tv_us;


    /**
     * Device state code driving the status label and the overall verdict: 0 means no device in
     * focus, 100 shows the onu_online string in green, and 101, 102 and 103 show other strings in
     * red. Any value above 100 forces the overall result to fail.
     */
    private int onuStatus = 0;
    /**
     * Threshold pairs indexed by position, not by type: 0 and 1 are the ONU pairs for location 0
     * and the other location, and 2 and 3 are the matching OLT pairs. Replaced by the parsed
     * preference list or the defaults on every onResume.
     */
    private List<ThresholdSettingModel> modelList = new ArrayList<>();
    /**
     * thisModel is the ONU pair applied to itpv_2 (upstream); oltModel is the OLT pair applied to
     * itpv_1 (downstream). Both stay null until onResume or a spinner selection sets them, and
     * updateTestDeatil then falls back to RangeUtil ranges.
     */
    private ThresholdSettingModel thisModel;
    private ThresholdSettingModel oltModel;
    /**
     * The threshold pick treats position 0 as pairs 0/2 and every other position as pairs 1/3,
     * while the ODN threshold shift and the PDF values check for exactly 1.
     */
    private int locationPosition = 0; //用户选择的下标
    /**
     * Written by the RogueOperation callback registered in onCreateView and read on the next data
     * callback, so a rogue flag changes onuStatus to 102 only when the following snapshot arrives.
     */
    private boolean isRouge = false;
    /**
     * Difference between the two OLT lower thresholds, used to shift the ODN loss range at
     * location 1. With the defaults it is -26 - (-28) = 2.
     */
    private float odn_dev = 0;
    /**
     * Display flags read from preferences in onResume: true shows the PON ID in hex and the SN
     * through CommandUtil.snToHexFormat, false shows the raw values.
     */
    private boolean ponHex = true;
    private boolean SNHex = true;
    /**
     * Rows for the device list in MainActivity, rebuilt from scratch on every data callback and
     * mixing RecyclerTitle headers with UserInfo entries.
     */
    private List<Object> objects = new ArrayList<>();

    /**
     * Device whose details fill the SN, password and PPPOE labels: the first online device when
     * any exist, otherwise a newly counted unconfigured device, otherwise null.
     */
    private UserInfo tempUserInfo;
    private CardInfo mCardInfo;
    /**
     * First online device seen, with onLineTime stamped when it first appears or changes;
     * updateTestDeatil holds back its upstream reading for 3 seconds after that stamp.
     */
    private UserInfo onlineUser;

    /**
     * Packs both strings into the fragment's arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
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
        // Binds every view used later; other methods use these fields without null checks, so they
        // must not run before this has inflated the layout.
        View view = inflater.inflate(R.layout.main_common_fragment_blank1, container, false);
        tv_ponid = view.findViewById(R.id.tv_ponid);
        tv_odn_class = view.findViewById(R.id.tv_odn_class);
        tv_sn = view.findViewById(R.id.tv_sn);

        ll_itpv_1 = view.findViewById(R.id.ll_itpv_1);
        ll_itpv_2 = view.findViewById(R.id.ll_itpv_2);
        ll_itpv_3 = view.findViewById(R.id.ll_itpv_3);

        itpv_1 = view.findViewById(R.id.itpv_1);
        itpv_2 = view.findViewById(R.id.itpv_2);
        itpv_3 = view.findViewById(R.id.itpv_3);
        tv_password = view.findViewById(R.id.tv_password);
        tv_pppoe = view.findViewById(R.id.tv_pppoe);
        tv_onu_status = view.findViewById(R.id.tv_onu_status);
        ll_all_result = view.findViewById(R.id.ll_all_result);
        ll_all_result_fail = view.findViewById(R.id.ll_all_result_fail);
        iv_olt_icon = view.findViewById(R.id.iv_olt_icon);
        iv_onu_icon = view.findViewById(R.id.iv_onu_icon);
        iv_odn_icon = view.findViewById(R.id.iv_odn_icon);
        sp_location = view.findViewById(R.id.sp_location);
        tv_tx_power = view.findViewById(R.id.tv_tx_power);
        tv_ds = view.findViewById(R.id.tv_ds);
        tv_us = view.findViewById(R.id.tv_us);

        // Initial titles for the three gauges; onResume and each data callback overwrite the first
        // two according to the current PON mode.
        itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
        itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1310nm");
        itpv_3.setTitle("ODN Loss", "");
        itpv_1.setUnitStr("dBm");
        itpv_2.setUnitStr("dBm");
        itpv_3.setUnitStr("dB");
        initListener(view);

        // Starting a fresh list here means each new view treats the first unconfigured list it
        // receives as the baseline, with no devices counted as new.
        tempUnRegister = new ArrayList<>();

        // Registers the anonymous callBack so data snapshots reach callBackData; onDestroy passes
        // null to the same method.
        ApplicationEngine.getInstance().addCallBack(callBack);


        // Only the rogue flag is kept; errorNumber is ignored.
        RogueOperation.getInstance().setRogueTestCallBack(new RogueOperation.RogueTestCallBack() {
            @Override
            public void onResult(boolean hasRogueCat, int errorNumber) {
                isRouge = hasRogueCat;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mode 0 uses the title_down_stream/title_up_stream strings, any other mode the _e
        // variants; the wavelength suffixes stay the same in both modes.
        if (MyApplication.getMyApplication().getPonMode() == 0) {
            itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
            itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1310nm");

            tv_ds.setText(getResources().getString(R.string.title_down_stream));
            tv_us.setText(getResources().getString(R.string.title_up_stream));
        } else {
            itpv_1.setTitle(getResources().getString(R.string.title_down_stream_e), "1490nm");
            itpv_2.setTitle(getResources().getString(R.string.title_up_stream_e), "1310nm");

            tv_ds.setText(getResources().getString(R.string.title_down_stream_e));
            tv_us.setText(getResources().getString(R.string.title_up_stream_e));
        }
        //更新阈值
        String s = SharedPreferenceUtils.getString("ThresholdSetting");
        // A stored value of three characters or fewer is treated like no setting and replaced by
        // the four default pairs below; anything longer is parsed by Gson as a list of
        // ThresholdSettingModel.
        if (s != null && s.length() > 3) {
            Type type = new TypeToken<List<ThresholdSettingModel>>() {
            }.getType();
            modelList = new Gson().fromJson(s,
                    type);
        } else {
            // Default pairs in the index order the rest of the class expects: ONU,ONU then ONU,SPL
            // then OLT,ONU then OLT,SPL.
            modelList.clear();
            ThresholdSettingModel model = new ThresholdSettingModel();
            model.type = "ONU,ONU";
            model.lower = -0.5f;
            model.upper = 5f;
            modelList.add(model);

            ThresholdSettingModel model1 = new ThresholdSettingModel();
            model1.type = "ONU,SPL";
            model1.lower = -2.5f;
            model1.upper = 3f;
            modelList.add(model1);

            ThresholdSettingModel model2 = new ThresholdSettingModel();
            model2.type = "OLT,ONU";
            model2.lower = -28f;
            model2.upper = -12f;
            modelList.add(model2);

            ThresholdSettingModel model3 = new ThresholdSettingModel();
            model3.type = "OLT,SPL";
            model3.lower = -26f;
            model3.upper = -10f;
            modelList.add(model3);
        }
        // Re-applies the selected location's pairs to the gauges; each update call also reruns
        // setAllTestResult.
        if (modelList.size() > locationPosition) {
            if (locationPosition == 0) {
                thisModel = modelList.get(0);
                oltModel = modelList.get(2);
            } else {
                thisModel = modelList.get(1);
                oltModel = modelList.get(3);
            }
            updateOnuThreshold(thisModel.lower, thisModel.upper);
            updateOltThreshold(oltModel.lower, oltModel.upper);
        }
        // Computed from entries 3 and 2 regardless of the size check above, so a stored list must
        // hold at least four entries. Example with defaults: -26 - (-28) = 2.
        odn_dev = modelList.get(3).lower - modelList.get(2).lower;
        String s1 = SharedPreferenceUtils.getString("PonId");
        // Only the exact value "String" turns hex display off; an empty value or any other value
        // keeps it on, which is why both other branches set true.
        if ("String".equals(s1)) {
            ponHex = false;
        } else if ("".equals(s1)) {
            ponHex = true;
        } else {
            ponHex = true;
        }

        s1 = SharedPreferenceUtils.getString("ONUID");
        if ("String".equals(s1)) {
            SNHex = false;
        } else if ("".equals(s1)) {
            SNHex = true;
        } else {
            SNHex = true;
        }
        // Refreshes the SN label for the format chosen above, using the device already in focus.
        if (tempUserInfo != null) {
            if (SNHex) {
                tv_sn.setText("SN :" + CommandUtil.snToHexFormat(tempUserInfo.sn));
            } else {
                tv_sn.setText("SN :" + tempUserInfo.sn);
            }
        }
        // PON ID shows ponIdHex upper-cased when ponHex, else the raw ponId; skipped while no card
        // data has arrived.
        if (mCardInfo != null && mCardInfo.ponId != null) {
            if (ponHex) {
                tv_ponid.setText("PON ID:" + mCardInfo.ponIdHex.toUpperCase());
            } else {
                tv_ponid.setText("PON ID:" + mCardInfo.ponId);
            }
        }
    }

    /**
     * Last PON mode applied by updateView; it starts at 0, so a first call while the mode is 0
     * returns without touching the views.
     */
    int showType = 0;

    /**
     * 变更界面的显示状态
     */
    public void updateView() {
        // Applies mode titles and resets the identity labels to their empty prefixes only when the
        // PON mode differs from the last one applied, so repeated calls in the same mode keep the
        // values shown.
        if (showType == MyApplication.getMyApplication().getPonMode()) {
            return;
        } else {
            showType = MyApplication.getMyApplication().getPonMode();
            if (MyApplication.getMyApplication().getPonMode() == 0) {
                itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
                itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1310nm");
                tv_ds.setText(getResources().getString(R.string.title_down_stream));
                tv_us.setText(getResources().getString(R.string.title_up_stream));
                // Mode 0 labels the two identity fields SN and Password; other modes label them
                // LOID and MAC.
                tv_sn.setText("SN :");
                tv_password.setText("Password :");
            } else {
                itpv_1.setTitle(getResources().getString(R.string.title_down_stream_e), "1490nm");
                itpv_2.setTitle(getResources().getString(R.string.title_up_stream_e), "1310nm");
                tv_ds.setText(getResources().getString(R.string.title_down_stream_e));
                tv_us.setText(getResources().getString(R.string.title_up_stream_e));
                tv_sn.setText("LOID :");
                tv_password.setText("MAC :");
            }
        }
    }

    private void initListener(View view) {
        // Choosing a location re-picks the ONU/OLT threshold pairs and re-judges the current
        // readings; the ODN range is re-shifted only on the next updateTestDeatil.
        sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                locationPosition = position;
                if (modelList.size() > position) {
                    if (locationPosition == 0) {
                        thisModel = modelList.get(0);
                        oltModel = modelList.get(2);
                    } else {
                        thisModel = modelList.get(1);
                        oltModel = modelList.get(3);
                    }
                    updateOnuThreshold(thisModel.lower, thisModel.upper);
                    updateOltThreshold(oltModel.lower, oltModel.upper);
                }
                // Runs even when the size check skipped the threshold update, so the verdict
                // always reflects the current icons and onuStatus.
                setAllTestResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The three header rows act as an accordion: tapping one toggles its detail panel and
        // always hides the other two. Only this row also toggles its own selected state.
        view.findViewById(R.id.ll_olt_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_1.getVisibility() == View.VISIBLE) {
                    ll_itpv_1.setVisibility(View.GONE);
                    view.findViewById(R.id.ll_olt_tx).setSelected(false);

                } else {
                    ll_itpv_1.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_olt_tx).setSelected(true);

                }
                ll_itpv_2.setVisibility(View.GONE);
                ll_itpv_3.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.ll_onu_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_2.getVisibility() == View.VISIBLE) {
                    ll_itpv_2.setVisibility(View.GONE);
                } else {
                    ll_itpv_2.setVisibility(View.VISIBLE);
                }
                ll_itpv_1.setVisibility(View.GONE);
                ll_itpv_3.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.ll_odn_loss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_3.getVisibility() == View.VISIBLE) {
                    ll_itpv_3.setVisibility(View.GONE);
                } else {
                    ll_itpv_3.setVisibility(View.VISIBLE);
                }
                ll_itpv_1.setVisibility(View.GONE);
                ll_itpv_2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Upstream thresholds go to itpv_2 and downstream thresholds to itpv_1 below; each call
     * re-judges the overall result right away.
     */
    private void updateOnuThreshold(float Lower, float Upper) {
        itpv_2.setLowerThreshold(Lower, Upper);
        setAllTestResult();
    }

    private void updateOltThreshold(float Lower, float Upper) {
        itpv_1.setLowerThreshold(Lower, Upper);
        setAllTestResult();
    }

    /**
     * Overall verdict: fail when any visible icon's gauge result is negative or onuStatus is above
     * 100, pass otherwise. If the downstream icon is hidden, or it passes and the upstream icon is
     * hidden, neither panel is changed and the previous verdict stays on screen.
     */
    private void setAllTestResult() {
        // With no device in focus both verdict panels are hidden.
        if (onuStatus == 0) {
            ll_all_result_fail.setVisibility(View.GONE);
            ll_all_result.setVisibility(View.GONE);
            return;
        }
        if (iv_olt_icon.getVisibility() == View.VISIBLE) {
            if (itpv_1.getResult() < 0) {
                ll_all_result_fail.setVisibility(View.VISIBLE);
                ll_all_result.setVisibility(View.GONE);
                return;
            }
            if (iv_onu_icon.getVisibility() == View.VISIBLE) {
                if (itpv_2.getResult() < 0) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                    return;
                }
                // The ODN gauge counts only when its icon is visible; a hidden ODN icon does not
                // block a pass.
                if (iv_odn_icon.getVisibility() == View.VISIBLE) {
                    if (itpv_3.getResult() < 0) {
                        ll_all_result_fail.setVisibility(View.VISIBLE);
                        ll_all_result.setVisibility(View.GONE);
                        return;
                    }
                }
                // Example: all readings in range but onuStatus 101 (new unconfigured device) or
                // 102 (rogue) still shows fail; only 100 shows pass.
                if (onuStatus > 100) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                } else {
                    ll_all_result_fail.setVisibility(View.GONE);
                    ll_all_result.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void stopGet() {
    }

    /**
     * Set by waitDialog and dismissed by save2PDF's delayed task before the PDF screen starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Snapshot of the previous unconfigured list, compared by hashCode and count to spot a device
     * whose count has grown.
     */
    List<UserInfo> tempUnRegister = new ArrayList<>();

    /**
     * Copies of the last online and offline lists for the spreadsheet exports; copy-on-write lists
     * let them be read while a new snapshot replaces their contents.
     */
    List<UserInfo> userInfos = new CopyOnWriteArrayList<>();
    List<UserInfo> offuserInfosTmp = new CopyOnWriteArrayList<>();

    /**
     * Receives engine events; only a disconnect and a data snapshot change state here, and the
     * temperature event is only logged.
     */
    ApplicationEngine.BrareroCallBack callBack = new ApplicationEngine.BrareroCallBack() {
        @Override
        public void connectBluetoothSuccess() {

        }

        @Override
        public void connectBluetoothFail() {

        }

        @Override
        public void dissConnectBluetooth() {
            // Clears list rows on disconnect; labels and gauges keep their last values until
            // clear() or a new snapshot.
            objects.clear();
        }

        @Override
        public void callBackData(String json) {
            // Empty payloads are ignored, so the previous screen stays as it is; any other payload
            // rebuilds objects completely.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            objects.clear();
            LogcatUtil.d("刷新界面");

            try {
                JSONObject jsonObject = new JSONObject(json);//数据
                // opt* returns null for absent keys, so missing sections become empty lists
                // through jsonToUserInfo, and a missing onurxpwr becomes an empty string that
                // updateTestDeatil reads as no signal.
                JSONArray jsonObjectOn = jsonObject.optJSONArray("on");
                JSONArray jsonObjectUncfg = jsonObject.optJSONArray("uncfg");
                JSONArray jsonObjectOff = jsonObject.optJSONArray("off");
                JSONObject jsonObjectJust = jsonObject.optJSONObject("just");
                JSONObject cardInfoJSON = jsonObject.optJSONObject("cardInfo");
                String onuRxpwr = jsonObject.optString("onurxpwr");

                CardInfo cardInfo = new CardInfo(cardInfoJSON);
                // PON mode is stored app-wide before the labels below are chosen, so updateView
                // and onResume later see the mode of this snapshot.
                MyApplication.getMyApplication().setPonMode(cardInfo.getPonMode());
                UserInfo userInfojust = new UserInfo(jsonObjectJust);
                // These locals shadow the fields of the same name; the online field is refreshed
                // from this list further down.
                List<UserInfo> userInfos = jsonToUserInfo(jsonObjectOn);
                List<UserInfo> offuserInfos = jsonToUserInfo(jsonObjectOff);
                List<UserInfo> unregisterInfos = jsonToUserInfo(jsonObjectUncfg);
                if (cardInfo.getPonMode() == 0) {
                    itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
                    itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1310nm");
                    tv_ds.setText(getResources().getString(R.string.title_down_stream));
                    tv_us.setText(getResources().getString(R.string.title_up_stream));
                } else {
                    itpv_1.setTitle(getResources().getString(R.string.title_down_stream_e), "1490nm");
                    itpv_2.setTitle(getResources().getString(R.string.title_up_stream_e), "1310nm");
                    tv_ds.setText(getResources().getString(R.string.title_down_stream_e));
                    tv_us.setText(getResources().getString(R.string.title_up_stream_e));
                }

                // Offline devices are listed newest-first by reversing the received order, under a
                // header carrying their count, and kept for export.
                offuserInfosTmp.clear();
                if (offuserInfos.size() != 0) {
                    Collections.reverse(offuserInfos);

                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_off_line_equipment), offuserInfos.size()));
                    objects.addAll(offuserInfos);

                    offuserInfosTmp.addAll(offuserInfos);
                }
                // A just-online entry is shown only when its hashCode is non-zero; the header
                // count is fixed at 1.
                if (userInfojust.hashCode() != 0) {
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_just_on_line_equipment), 1));
                    objects.add(userInfojust);
                }


                // Candidate for the device in focus; it stays null unless a grown unconfigured
                // device or an online device is found.
                UserInfo tempUnRegisterNew = null;
                if (unregisterInfos.size() != 0) {
                    Collections.reverse(unregisterInfos);

                    // Compares each new unconfigured entry with the snapshot: the first match by
                    // hashCode whose count has risen becomes the focus and sets onuStatus to 102
                    // if rogue, else 101, then both loops stop.
                    if (tempUnRegister.size() != 0) {
                        boolean isInsert = false;
                        for (UserInfo registerNew : unregisterInfos) {
                            for (UserInfo registerOld : tempUnRegister) {
                                if (registerNew.hashCode() == registerOld.hashCode()) {
                                    if (registerNew.count > registerOld.count) {
                                        tempUnRegisterNew = registerNew;
                                        isInsert = true;
                                        //有新设备
                                        if (isRouge) {
                                            onuStatus = 102;
                                        } else {
                                            onuStatus = 101;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (isInsert) {
                                break;
                            }
                        }
                        // With no growth, the snapshot is replaced so the next comparison starts
                        // from these counts. When growth was found the old snapshot is kept, so
                        // the same entry is detected again while its count stays higher.
                        if (!isInsert) {
                            //无新设备
                            tempUnRegister.clear();
                            tempUnRegister.addAll(unregisterInfos);

                        }
                    } else {
                        // With no earlier snapshot this list becomes the baseline and nothing is
                        // counted as new.
                        tempUnRegister.addAll(unregisterInfos);
                    }

                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_uncfg_equipment), unregisterInfos.size()));
                    objects.addAll(unregisterInfos);
                }
                //根据LLID 排序
                Collections.sort(userInfos, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo o1, UserInfo o2) {
                        // Orders online devices by llid ascending; only when both llids are 0 does
                        // onuId decide. Example: llid 0/onuId 5 and llid 0/onuId 3 sort as onuId 3
                        // first.
                        if (o1.llid == 0 && o2.llid == 0) {
                            return o1.onuId - o2.onuId;
                        }
                        return o1.llid - o2.llid;
                    }
                });
                // Online devices take precedence: they reset onuStatus to 100, or 102 when rogue,
                // and overwrite any unconfigured candidate chosen above.
                if (userInfos.size() != 0) {

                    if (isRouge) {
                        onuStatus = 102;//rouge
                    } else {
                        onuStatus = 100;
                    }

                    tempUnRegisterNew = userInfos.get(0);
                    // The online timer restarts only when the first sorted device changes identity
                    // by hashCode, so a stable device keeps its original timestamp across
                    // snapshots.
                    if (onlineUser == null) {
                        onlineUser = userInfos.get(0);
                        onlineUser.onLineTime = new Date().getTime();
                    } else if (onlineUser.hashCode() != userInfos.get(0).hashCode()) {
                        onlineUser = userInfos.get(0);
                        onlineUser.onLineTime = new Date().getTime();
                    }

                    objects.add(new RecyclerTitle(getResources().getString(R.string.common_pattern_on_line_equipment), userInfos.size()));
                    objects.addAll(userInfos);

                }

                // Replaces the field's contents instead of swapping the reference, keeping the
                // list object the export methods read.
                CommonPatternFragment.this.userInfos.clear();
                CommonPatternFragment.this.userInfos.addAll(userInfos);
                mCardInfo = cardInfo;
                // Without a PON ID the card section returns to grey placeholders, which also hides
                // the TX power value.
                if (mCardInfo.getPonId() == null || "".equals(mCardInfo.getPonId())) {
                    tv_ponid.setText("PON ID:");
                    tv_odn_class.setText("ODN Class");
                    tv_tx_power.setText("OLT TX Power");
                    tv_ponid.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_odn_class.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_tx_power.setTextColor(getResources().getColor(R.color.colorGray3));
                } else {
                    // Same hex-or-raw choice as onResume, made with the flag read there.
                    if (ponHex) {
                        tv_ponid.setText("PON ID:" + mCardInfo.ponIdHex.toUpperCase());
                    } else {
                        tv_ponid.setText("PON ID:" + mCardInfo.ponId);
                    }
                    tv_ponid.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));
                    // Example: classic type 2 gives the label "ODN Class B+".
                    tv_odn_class.setText("ODN " + setClassic(mCardInfo.getClassicType()));
                    tv_odn_class.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));

                    try {
                        // txPower 0 leaves the TX power label unchanged. Example: txPower 325
                        // gives 325 / 10 - 30 = 2.5, rounded half-up to one decimal and shown as
                        // "OLT TX Power: 2.5dBm".
                        if (cardInfo.txPower != 0) {

                            float f = cardInfo.txPower / 10f - 30f;
                            float power = new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tv_tx_power.setText("OLT TX Power: " + power + "dBm");
                            tv_tx_power.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Mode 0 shows SN (hex-formatted when SNHex) and Password; other modes show LOID
                // and MAC. The PPPOE label takes the first entry of pppoeAccounts.
                tempUserInfo = tempUnRegisterNew;
                boolean currentMode = MyApplication.getMyApplication().getPonMode() == 0;
                if (tempUserInfo != null) {
                    tv_sn.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));
                    tv_password.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));
                    tv_pppoe.setTextColor(getResources().getColor(com.brarero.otdr.R.color.colorBlack));
                    if (currentMode) {
                        if (SNHex) {
                            tv_sn.setText("SN :" + CommandUtil.snToHexFormat(tempUserInfo.sn));
                        } else {
                            tv_sn.setText("SN :" + tempUserInfo.sn);
                        }
                        tv_password.setText("Password :" + tempUserInfo.password);
                    } else {
                        tv_sn.setText("LOID :" + tempUserInfo.loid);
                        tv_password.setText("MAC :" + tempUserInfo.mac);
                    }
                    tv_pppoe.setText("PPPOE :" + tempUserInfo.pppoeAccounts[0]);
                } else {
                    tv_sn.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_password.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_pppoe.setTextColor(getResources().getColor(R.color.colorGray3));
                    if (currentMode) {
                        tv_sn.setText("SN :");
                        tv_password.setText("Password :");
                    } else {
                        tv_sn.setText("LOID :");
                        tv_password.setText("MAC :");
                    }
                    tv_pppoe.setText("PPPOE :");
                    // No device in focus resets onuStatus to 0, which hides the status label and
                    // both verdict panels.
                    onuStatus = 0;
                }
                // Status label first, then readings: updateTestDeatil ends in setAllTestResult,
                // which needs the onuStatus decided above.
                updateOnuState();
                String olttxpwr_value = null;
                if (CommonPatternFragment.this.tempUserInfo != null) {
                    olttxpwr_value = CommonPatternFragment.this.tempUserInfo.oltrxpwr;
                }
                // The upstream value comes from the focused device's oltrxpwr, or null when none;
                // the same values are passed to MainActivity along with the rebuilt rows.
                updateTestDeatil(cardInfo, onuRxpwr, olttxpwr_value);
                ((MainActivity) getActivity()).updateList(objects);
                ((MainActivity) getActivity()).updateTestDeatil(cardInfo, onuRxpwr, olttxpwr_value);

            } catch (JSONException e) {
                // A malformed payload stops here, after objects was cleared but before the
                // activity gets new rows.
                e.printStackTrace();
            }
        }

        @Override
        public void highTemperature(double temperature) {
            //温度
            LogcatUtil.d("温度：" + temperature);
        }
    };

    /**
     * 更新测试结果
     *
     * @param cardInfo
     * @param onurxpwr_value
     * @param olttxpwr_value
     */
    public void updateTestDeatil(CardInfo cardInfo, String onurxpwr_value, String olttxpwr_value) {
        // Null cardInfo, as passed by clear(), hides all three icons and puts the -9999 no-reading
        // value in every gauge. With a non-null cardInfo, onurxpwr_value must not be null, since
        // it is read without a check.
        if (cardInfo == null) {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            iv_olt_icon.setVisibility(View.INVISIBLE);
            iv_onu_icon.setVisibility(View.INVISIBLE);
            itpv_1.setValue(-9999f);
            itpv_2.setValue(-9999f);
            itpv_3.setValue(-9999f);

            return;
        }

        float onrrxpwr = 0;
        // Commas become dots so readings written with a decimal comma still parse; for example
        // "-18,3" becomes -18.3.
        if (onurxpwr_value.contains(",")) {
            onurxpwr_value = onurxpwr_value.replace(",", ".");
        }
        // An empty or unparseable reading (none yet) counts as no signal, like one below -35.
        try {
            onrrxpwr = Float.valueOf(onurxpwr_value);
        } catch (NumberFormatException e) {
            onrrxpwr = -9999f;
        }
        // Readings below -35 are treated as no signal, the same as a parse failure.
        if (onrrxpwr < -35) {
            onrrxpwr = -9999f;
        }

        float olttxpwr = 0;
        // A null upstream value (no device in focus) or a parse failure gives the -9999 no-reading
        // value.
        if (olttxpwr_value != null) {
            try {
                if (olttxpwr_value.contains(",")) {
                    olttxpwr_value = olttxpwr_value.replace(",", ".");
                }
                olttxpwr = Float.valueOf(olttxpwr_value);
            } catch (Exception e) {
                e.printStackTrace();
                olttxpwr = -9999f;
            }
        } else {
            olttxpwr = -9999f;
        }
        // The ODN gauge needs a PON ID; without one it is cleared and its icon hidden.
        if (cardInfo.ponId == null || "".equals(cardInfo.ponId)) {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            itpv_3.setValue(-9999f);
        } else {
            // ODN range comes from RangeUtil by class type; at exactly location 1 both bounds drop
            // by odn_dev, for example 2 with the default thresholds.
            int[] bytes = RangeUtil.getODNLoss(cardInfo.classicType);
            if (locationPosition == 1) {
                itpv_3.setLowerThreshold(bytes[0] - odn_dev, bytes[1] - odn_dev);
            } else {
                itpv_3.setLowerThreshold(bytes[0], bytes[1]);
            }
            try {
                // Loss is OLT TX power minus ONU receive power, rounded to two decimals. Example:
                // txPower 325 gives 2.5 dBm; with -18.3 dBm received the loss is 20.8 dB, and
                // setValue's result picks the success or error icon.
                if (cardInfo.txPower != 0 && onrrxpwr != -9999f) {

                    float f = cardInfo.txPower / 10f - 30f;
                    float odn_loss = f - onrrxpwr;

                    odn_loss = Float.valueOf(format2(odn_loss));


                    if (itpv_3.setValue(odn_loss)) {
                        iv_odn_icon.setImageResource(R.mipmap.icon_success);
                    } else {
                        iv_odn_icon.setImageResource(R.mipmap.icon_error);
                    }

                    iv_odn_icon.setVisibility(View.VISIBLE);
                } else if (onrrxpwr == -9999f) {
                    iv_odn_icon.setVisibility(View.INVISIBLE);
                    itpv_3.setValue(-9999f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Re-applies thresholds on each update; settings loaded by onResume win, otherwise
        // RangeUtil ranges for the card's class type are used.
        if (thisModel != null) {
            updateOnuThreshold(thisModel.lower, thisModel.upper);
        } else {
            float[] bytes = RangeUtil.getOnuTxPower(cardInfo.classicType);
            updateOnuThreshold(bytes[0], bytes[1]);
        }
        if (oltModel != null) {
            updateOltThreshold(oltModel.lower, oltModel.upper);
        } else {
            float[] bytes = RangeUtil.getTxPower(cardInfo.classicType);
            updateOltThreshold(bytes[0], bytes[1]);
        }
        boolean hasValue = false;
        // -9999 is the no-reading value, so any other number counts as a reading.
        if (olttxpwr != -9999f) {
            hasValue = true;
        }
        if (hasValue) {
            //在线设备过滤
            if (onlineUser != null) {
                long onLineTimeTmp = new Date().getTime() - onlineUser.onLineTime;
                if (onLineTimeTmp > 3 * 1000 && olttxpwr < 10) {
                    if (itpv_2.setValue(olttxpwr)) {
                        iv_onu_icon.setImageResource(R.mipmap.icon_success);
                    } else {
                        iv_onu_icon.setImageResource(R.mipmap.icon_error);
                    }
                    iv_onu_icon.setVisibility(View.VISIBLE);
                } else {
                    itpv_2.setValue(-9999f);
                    iv_onu_icon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (itpv_2.setValue(olttxpwr)) {
                    iv_onu_icon.setImageResource(R.mipmap.icon_success);
                } else {
                    iv_onu_icon.setImageResource(R.mipmap.icon_error);
                }
                iv_onu_icon.setVisibility(View.VISIBLE);
            }

        } else {
            // Passes the -9999 no-reading value straight to the gauge to clear it.
            itpv_2.setValue(olttxpwr);
            iv_onu_icon.setVisibility(View.INVISIBLE);
        }
        // Downstream gauge and icon follow the receive reading alone: visible with success or
        // error when a reading exists, otherwise cleared and hidden.
        if (onrrxpwr != -9999f) {
            if (itpv_1.setValue(onrrxpwr)) {
                iv_olt_icon.setImageResource(R.mipmap.icon_success);
            } else {
                iv_olt_icon.setImageResource(R.mipmap.icon_error);
            }
            iv_olt_icon.setVisibility(View.VISIBLE);
        } else {
            itpv_1.setValue(onrrxpwr);
            iv_olt_icon.setVisibility(View.INVISIBLE);
        }
        // Runs last so the verdict reads the icon visibility set above.
        setAllTestResult();
    }

    /**
     * Rounds half-up to two decimals through BigDecimal and returns the double's string form; for
     * example 3.14159f gives "3.14" and 20.8f gives "20.8".
     */
    public static String format2(float f) {
        return String.valueOf(new BigDecimal((double) f)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue());
    }

    /**
     * Codes up to 99, including 0, hide the label; 100 is green, 101 to 103 are red, and any other
     * code above 99 leaves the label's previous text and colour.
     */
    public void updateOnuState() {
        if (onuStatus > 99) {
            tv_onu_status.setVisibility(View.VISIBLE);
            if (onuStatus == 100) {
                tv_onu_status.setText(getResources().getString(R.string.onu_online));
                tv_onu_status.setTextColor(getResources().getColor(R.color.colorGreen1));
            } else if (onuStatus == 101) {
                tv_onu_status.setText(getResources().getString(R.string.onu_unreg));
                tv_onu_status.setTextColor(getResources().getColor(R.color.colorRed2));
            } else if (onuStatus == 102) {
                tv_onu_status.setText(getResources().getString(R.string.onu_rogue));
                tv_onu_status.setTextColor(getResources().getColor(R.color.colorRed2));

            } else if (onuStatus == 103) {
                tv_onu_status.setText(getResources().getString(R.string.onu_beam));
                tv_onu_status.setTextColor(getResources().getColor(R.color.colorRed2));
            }
        } else {
            tv_onu_status.setVisibility(View.GONE);
        }
    }


    /**
     * A null array gives an empty list; an element that is not a JSON object is skipped and the
     * rest are still parsed.
     */
    private List<UserInfo> jsonToUserInfo(JSONArray jsonArray) {
        List<UserInfo> userInfos = new ArrayList<>();
        if (jsonArray == null) {
            return userInfos;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                userInfos.add(new UserInfo(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfos;
    }

    /**
     * Starts the engine's data polling and the rogue online test each time the fragment becomes
     * visible; the results arrive through the callbacks registered in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferenceUtils.set(true);
        ApplicationEngine.getInstance().startGetDataFr();
        RogueOperation.getInstance().startOnLineTestFr();
    }

    /**
     * Passes null to the same addCallBack used at registration, after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationEngine.getInstance().addCallBack(null);

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Non-cancellable, so it stays on screen until save2PDF's delayed task dismisses it.
     */
    public void waitDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.tips));
        progressDialog.setCancelable(false);
        progressDialog.show();

    }


    /**
     * Resets the card and device labels to grey placeholders for the current mode and sets
     * onuStatus to 0 before the status and readings are cleared.
     */
    public void clear() {

        tv_ponid.setText("PON ID:");
        tv_odn_class.setText("ODN Class");
        tv_tx_power.setText("OLT TX Power");
        tv_ponid.setTextColor(getResources().getColor(R.color.colorGray3));
        tv_odn_class.setTextColor(getResources().getColor(R.color.colorGray3));
        tv_tx_power.setTextColor(getResources().getColor(R.color.colorGray3));

        tv_sn.setTextColor(getResources().getColor(R.color.colorGray3));
        tv_password.setTextColor(getResources().getColor(R.color.colorGray3));
        tv_pppoe.setTextColor(getResources().getColor(R.color.colorGray3));

        boolean currentMode = MyApplication.getMyApplication().getPonMode() == 0;
        if (currentMode) {
            tv_sn.setText("SN :");
            tv_password.setText("Password :");
        } else {
            tv_sn.setText("LOID :");
            tv_password.setText("MAC :");
        }

        tv_pppoe.setText("PPPOE :");
        onuStatus = 0;
        setAllTestResult();
        updateOnuState();
        // Null card data takes updateTestDeatil's early path, clearing all gauges and hiding the
        // icons.
        updateTestDeatil(null, null, null);

    }

    /**
     * Builds the PDF report inputs: the result is PASS or FAIL from whichever verdict panel is
     * visible and is omitted when both are hidden, and each table is passed as Gson JSON. The HTML
     * template is copied from assets into the app's pdf folder.
     */
    public void save2PDF() {
        String path = getActivity().getExternalFilesDir("").getAbsolutePath() + "/pdf";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtil.copyAsset2File(getActivity(), "pdf.html", path + "/pdf.html");
        Intent intent = new Intent(getActivity(), PdfActivity.class);
        if (ll_all_result.getVisibility() == View.VISIBLE) {
            intent.putExtra("result", "PASS");
        } else if (ll_all_result_fail.getVisibility() == View.VISIBLE) {
            intent.putExtra("result", "FAIL");
        }
        intent.putExtra("table2", new Gson().toJson(getSettingPDF()));
        intent.putExtra("table3", new Gson().toJson(getDevicePDF()));
        // getImagePDF also schedules gauge snapshots 100 ms later on this thread's looper; the
        // activity starts after 200 ms, so those snapshots are posted to run first.
        intent.putExtra("imageArr", new Gson().toJson(getImagePDF()));
        intent.putExtra("OLT", new Gson().toJson(getOLTPDF()));
        intent.putExtra("ONU", new Gson().toJson(getONUPDF()));

        waitDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                startActivity(intent);
            }
        }, 200);
    }

    /**
     * ONU table: status text only when the label is visible, identity keys chosen by PON mode, and
     * values read back from the labels with their prefixes stripped.
     */
    private PDFDataModel getONUPDF() {
        PDFDataModel model = new PDFDataModel();
        model.title = "ONU";
        String[] key = new String[4];
        String[] val = new String[4];
        key[0] = getResources().getString(R.string.status);
        if (tv_onu_status.getVisibility() == View.VISIBLE) {
            val[0] = tv_onu_status.getText().toString();
        } else {
            val[0] = "";
        }
        if (MyApplication.getMyApplication().getPonMode() == 0) {
            key[1] = "SN";
            val[1] = tv_sn.getText().toString().replace("SN :", "");
            key[2] = "Password";
            val[2] = tv_password.getText().toString().replace("Password :", "");
        } else {
            key[1] = "LOID";
            val[1] = tv_sn.getText().toString().replace("LOID :", "");
            key[2] = "MAC";
            val[2] = tv_password.getText().toString().replace("MAC :", "");
        }
        key[3] = "PPPOE";
        val[3] = tv_pppoe.getText().toString().replace("PPPOE :", "");

        model.keyStr = key;
        model.valStr = val;
        return model;
    }

    /**
     * OLT table: the PON ID is always written in upper-case hex here whatever ponHex is; the other
     * values are the labels minus their prefixes.
     */
    private PDFDataModel getOLTPDF() {
        PDFDataModel model = new PDFDataModel();
        model.title = "OLT";
        String[] key = new String[3];
        String[] val = new String[3];
        key[0] = "PON ID";
        key[1] = "ODN CLASS";
        key[2] = "OLT TX Power";
        if (mCardInfo == null || mCardInfo.ponId == null || "".equals(mCardInfo.ponId)) {
            val[0] = "";
            val[1] = "";
            val[2] = "";
        } else {
            val[0] = mCardInfo.ponIdHex.toUpperCase();
            val[1] = tv_odn_class.getText().toString().replace("ODN Class", "");
            val[2] = tv_tx_power.getText().toString().replace("OLT TX Power:", "");
        }

        model.keyStr = key;
        model.valStr = val;
        return model;
    }


    /**
     * Returns per-gauge flags, "true" when that gauge's icon is visible and "" otherwise, and for
     * each flagged gauge posts a 100 ms task that saves a snapshot as image1, image2 or image3
     * under the pdf folder.
     */
    private PDFDataModel getImagePDF() {
        PDFDataModel model = new PDFDataModel();
        model.title = "IMAGE";
        String[] val = new String[3];

        if (iv_olt_icon.getVisibility() == View.VISIBLE) {
            // The detail panel is made visible so the gauge has been laid out when the snapshot
            // runs; the task then hides the panel, even if it was open before.
            if (ll_itpv_1.getVisibility() == View.GONE) {
                ll_itpv_1.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = FileUtil.loadBitmapFromView(itpv_1);
                    File file1 = new File(getActivity().getExternalFilesDir("") + "/pdf/image1.jpg");
                    if (file1.exists()) {
                        file1.delete();
                    }
                    FileUtil.saveMyBitmap(bitmap, file1.getAbsolutePath());
                    if (ll_itpv_1.getVisibility() == View.VISIBLE) {
                        ll_itpv_1.setVisibility(View.GONE);
                    }
                }
            }, 100);
            val[0] = "true";
        } else {
            val[0] = "";
        }
        if (iv_onu_icon.getVisibility() == View.VISIBLE) {
            if (ll_itpv_2.getVisibility() == View.GONE) {
                ll_itpv_2.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = FileUtil.loadBitmapFromView(itpv_2);
                    File file1 = new File(getActivity().getExternalFilesDir("") + "/pdf/image2.jpg");
                    if (file1.exists()) {
                        file1.delete();
                    }
                    FileUtil.saveMyBitmap(bitmap, file1.getAbsolutePath());
                    if (ll_itpv_2.getVisibility() == View.VISIBLE) {
                        ll_itpv_2.setVisibility(View.GONE);
                    }
                }
            }, 100);
            val[1] = "true";
        } else {
            val[1] = "";
        }
        if (iv_odn_icon.getVisibility() == View.VISIBLE) {
            if (ll_itpv_3.getVisibility() == View.GONE) {
                ll_itpv_3.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = FileUtil.loadBitmapFromView(itpv_3);
                    File file1 = new File(getActivity().getExternalFilesDir("") + "/pdf/image3.jpg");
                    if (file1.exists()) {
                        file1.delete();
                    }
                    FileUtil.saveMyBitmap(bitmap, file1.getAbsolutePath());
                    if (ll_itpv_3.getVisibility() == View.VISIBLE) {
                        ll_itpv_3.setVisibility(View.GONE);
                    }
                }
            }, 100);
            val[2] = "true";
        } else {
            val[2] = "";
        }

        model.valStr = val;
        return model;
    }

    /**
     * Maps class codes 0 to 4 to A, B, B+, C and C+; any other code gives "UnKnown".
     */
    public String setClassic(int classic) {
        String classicStr;
        switch (classic) {
            case 0:
                classicStr = "Class A";
                break;
            case 1:
                classicStr = "Class B";
                break;
            case 2:
                classicStr = "Class B+";
                break;
            case 3:
                classicStr = "Class C";
                break;
            case 4:
                classicStr = "Class C+";
                break;
            default:
                classicStr = "UnKnown";
                break;

        }
        return classicStr;
    }

    /**
     * Device table: firmware fields come from the last card data or are empty without it; the app
     * version row is a fixed literal.
     */
    private PDFDataModel getDevicePDF() {
        PDFDataModel model = new PDFDataModel();
        model.title = getResources().getString(R.string.activity_title_system_message);
        String[] key = new String[5];
        String[] val = new String[5];
        key[0] = getResources().getString(R.string.system_information_software_version);
        key[1] = getResources().getString(R.string.system_information_board_pon_type);
        key[2] = getResources().getString(R.string.system_information_fpga_version);
        key[3] = getResources().getString(R.string.system_information_voa_version);
        key[4] = getResources().getString(R.string.app_version);
        val[4] = "V 3.4.6";
        if (mCardInfo != null) {
            val[0] = mCardInfo.getVersion();
            val[1] = mCardInfo.getPonModeString();
            val[2] = mCardInfo.getFpgaVersion();
            val[3] = mCardInfo.getVoaVersion();
        } else {
            val[0] = "";
            val[1] = "";
            val[2] = "";
            val[3] = "";
        }

        model.keyStr = key;
        model.valStr = val;
        return model;
    }

    /**
     * Settings table: the location is the spinner's selected text, downstream rows show the OLT
     * pair and upstream rows the ONU pair for the location, so entries 0 to 3 of modelList must
     * exist.
     */
    private PDFDataModel getSettingPDF() {
        PDFDataModel model = new PDFDataModel();
        model.title = getResources().getString(com.brarero.otdr.R.string.setting);
        String[] key = new String[7];
        String[] val = new String[7];
        key[0] = getResources().getString(R.string.location);
        val[0] = sp_location.getSelectedItem().toString();
        if (MyApplication.getMyApplication().getPonMode() == 0) {
            key[1] = getResources().getString(R.string.title_down_stream) + " " + getResources().getString(R.string.title_lower_threshold);
            key[2] = getResources().getString(R.string.title_down_stream) + " " + getResources().getString(R.string.title_upper_threshold);
            key[3] = getResources().getString(R.string.title_up_stream) + " " + getResources().getString(R.string.title_lower_threshold);
            key[4] = getResources().getString(R.string.title_up_stream) + " " + getResources().getString(R.string.title_upper_threshold);

        } else {
            key[1] = getResources().getString(R.string.title_down_stream_e) + " " + getResources().getString(R.string.title_lower_threshold);
            key[2] = getResources().getString(R.string.title_down_stream_e) + " " + getResources().getString(R.string.title_upper_threshold);
            key[3] = getResources().getString(R.string.title_up_stream_e) + " " + getResources().getString(R.string.title_lower_threshold);
            key[4] = getResources().getString(R.string.title_up_stream_e) + " " + getResources().getString(R.string.title_upper_threshold);
        }
        // Location 0 reads entries 2 and 0; any other location reads entries 3 and 1, matching the
        // pairs applied to the gauges.
        if (locationPosition == 0) {
            val[1] = modelList.get(2).lower + " dBm";
        } else {
            val[1] = modelList.get(3).lower + " dBm";
        }

        if (locationPosition == 0) {
            val[2] = modelList.get(2).upper + " dBm";
        } else {
            val[2] = modelList.get(3).upper + " dBm";
        }
        if (locationPosition == 0) {
            val[3] = modelList.get(0).lower + " dBm";
        } else {
            val[3] = modelList.get(1).lower + " dBm";
        }

        if (locationPosition == 0) {
            val[4] = modelList.get(0).upper + " dBm";
        } else {
            val[4] = modelList.get(1).upper + " dBm";
        }

        key[5] = "ODN LOSS " + getResources().getString(R.string.title_lower_threshold);
        key[6] = "ODN LOSS " + getResources().getString(R.string.title_upper_threshold);
        // ODN rows repeat updateTestDeatil's range and location 1 shift; they stay empty without a
        // PON ID.
        if (mCardInfo == null || mCardInfo.ponId == null || "".equals(mCardInfo.ponId)) {
            val[5] = "";
            val[6] = "";
        } else {
            int[] bytes = RangeUtil.getODNLoss(mCardInfo.classicType);
            if (locationPosition == 1) {
                val[5] = bytes[0] - odn_dev + " dB";
                val[6] = bytes[1] - odn_dev + " dB";
            } else {
                val[5] = bytes[0] + " dB";
                val[6] = bytes[1] + " dB";
            }
        }

        model.keyStr = key;
        model.valStr = val;
        return model;
    }

    /**
     * Exports only the last online list.
     */
    public void saveUserInfos() {
        ExcelUtil.saveDevice(getActivity(), userInfos);
    }

    /**
     * Return the latest card data and the device in focus, both null until a snapshot provides
     * them.
     */
    public CardInfo getCardInfo() {
        return mCardInfo;
    }

    public UserInfo getUserInfo() {
        return tempUserInfo;
    }

    /**
     * Asks for model, OLT and PON text in a dialog; only on confirm is the list built and written
     * to the given path.
     */
    public void saveUserInfos(final String path) {
        View vi = LayoutInflater.from(getContext()).inflate(R.layout.file_manager_layout, null, false);
        final TextView model = vi.findViewById(R.id.model_value);
        final TextView olt = vi.findViewById(R.id.olt_value);
        final TextView pon = vi.findViewById(R.id.pon_value);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.tips);
        builder.setView(vi);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String modelText = model.getText().toString();
                String oltText = olt.getText().toString();
                String ponText = pon.getText().toString();

                // Each device takes the number stored by DataUtil for the same hashCode; devices
                // with no stored entry keep their own.
                for (UserInfo ui : userInfos) {
                    UserInfo u = DataUtil.getInstance().getUserInfo(ui.hashCode());
                    if (u != null) {
                        ui.number = u.number;
                    }
                }
                for (UserInfo ui : offuserInfosTmp) {
                    UserInfo u = DataUtil.getInstance().getUserInfo(ui.hashCode());
                    if (u != null) {
                        ui.number = u.number;
                    }
                }
                // Offline devices are written first, then online devices, in their last received
                // order.
                List<UserInfo> temp = new ArrayList<>();
                temp.addAll(offuserInfosTmp);
                temp.addAll(userInfos);
                ExcelUtil.saveDevice(getActivity(), path, temp, modelText, oltText, ponText);
            }
        });

        builder.show();
    }


}
