/*
 * Hosts three child screens in one container and shows one at a time: a table-setup screen (mode
 * 0), a before-check screen (mode 1) and an end-check screen (mode 2). All three share a list of
 * EndCheckModel rows. The list is restored from the "TableData" preference on creation. It is
 * replaced by child callbacks, Excel import or a clear, and is written back as JSON by
 * saveDataNow. changeFragment is the single switch point: it records the mode, swaps visibility,
 * sends a service signal or starts the before-check screen, then pushes the list to the visible
 * screen. onResume reads the PON ID and SN display formats from preferences.
 */
package com.brarero.foh_100.ui.check;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.ExcelUtil;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.TestModePopup;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.SetPAMPowerOnOffSignal;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckFragment extends Fragment{


    /**
     * Shared rows for all screens; always refilled in place with clear and addAll, so the same
     * list instance is what updateDataList hands to the check screens.
     */
    private List<EndCheckModel> datalist = new ArrayList<EndCheckModel>();

    private AddTableFragment addFragment;
    private EndCheckFragment endFragment;
    private BeforeCheckFragment beforeFragment;


    /**
     * Starts as the setup screen so the first hide() in changeFragment has a fragment to hide.
     */
    private Fragment nowFragmet = null;

    private int fragmentState = 0;
    /**
     * Mode index 0, 1 or 2 as used by changeFragment; defaults to the before-check screen and is
     * overridden by the "TestMode" preference when it parses.
     */
    private int posMode = 1;

    String ponid;
    String hexPonId;
    /**
     * Chooses whether the PON label and the save dialog show hexPonId (true) or ponid (false).
     */
    boolean ponHex;
    /**
     * Passed to ExcelUtil.saveDeviceEndMode to choose the SN format of the exported file.
     */
    private boolean SNHex = true;
    private TextView tv_ponid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check, container, false);
        addFragment = new AddTableFragment();
        endFragment = new EndCheckFragment();
        beforeFragment = new BeforeCheckFragment();
        tv_ponid = rootView.findViewById(R.id.tv_ponid);
        // All children are added once and two are hidden, so later switches are only hide/show and
        // each child keeps its own state.
        getChildFragmentManager().beginTransaction().add(R.id.fl_check, addFragment).add(R.id.fl_check, endFragment)
                .add(R.id.fl_check, beforeFragment).hide(endFragment).hide(beforeFragment).commit();
        nowFragmet = addFragment;
        String testmode = SharedPreferenceUtils.getString("TestMode");
        LogUtils.e(">>>>>>>save data11=" + testmode);
        // A value that does not parse as an integer throws inside Integer.valueOf; the exception
        // is caught and posMode stays at its default.
        if (!testmode.equals("")) {
            try {
                posMode = Integer.valueOf(testmode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String save_data = SharedPreferenceUtils.getString("TableData");
        LogUtils.e(">>>>>>>save data=" + save_data);
        // A non-empty saved table jumps straight to the saved mode; an empty one stays on setup.
        // After clearAllData the stored JSON is "[]", which parses to an empty list and leads to
        // changeFragment(0). Malformed JSON is caught, leaving the list empty on the setup screen.
        if (!"".equals(save_data)) {
            try {
                Type type = new TypeToken<List<EndCheckModel>>(){}.getType();
                List<EndCheckModel> list = new Gson().fromJson(save_data, type);
                datalist.addAll(list);
                if (datalist.size() > 0) {
                    changeFragment(posMode);
                    updateDataList();
                } else {
                    changeFragment(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the user builds a table, the rows are stored and persisted first. The mode is then
        // re-read, because "TestMode" may have changed since creation, before switching to the
        // check screen.
        addFragment.setCreateTable(new AddTableFragment.CreateTableCallBack() {
            @Override
            public void createTable(List<? extends EndCheckModel> dataTable) {
                datalist.clear();
                datalist.addAll(dataTable);
                saveDataNow();
                String testmode = SharedPreferenceUtils.getString("TestMode");
                if (!testmode.equals("")) {
                    try {
                        posMode = Integer.valueOf(testmode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                changeFragment(posMode);
                updateDataList();
            }
        });
        // Both check screens report edited rows back; replacing and persisting here keeps the
        // stored table equal to the latest results.
        endFragment.freshDataList(new EndCheckFragment.FreshCallBack() {
            @Override
            public void refreshData(List<EndCheckModel> dataModel) {
                datalist.clear();
                datalist.addAll(dataModel);
                saveDataNow();
            }
        });
        beforeFragment.freshDataList(new BeforeCheckFragment.FreshCallBack() {
            @Override
            public void refreshData(List<EndCheckModel> dataModel) {
                datalist.clear();
                datalist.addAll(dataModel);
                saveDataNow();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the before-check run when the user returns while that screen is visible.
        if (nowFragmet instanceof BeforeCheckFragment) {
            ((BeforeCheckFragment) nowFragmet).doStart();
        }
        // Only the exact value "String" selects the raw form; an empty or any other value selects
        // hex.
        String ponid_state = SharedPreferenceUtils.getString("PonId");
        if ("String".equals(ponid_state)){
            ponHex = false;
        } else if ("".equals(ponid_state)){
            ponHex = true;
        } else {
            ponHex = true;
        }

        // ponid is set only by updatePonid, so before the first ID arrives the label is left
        // untouched.
        if (ponid != null) {
            if (ponHex) {
                tv_ponid.setText("PON ID:"+hexPonId);
                tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                tv_ponid.setText("PON ID:"+ponid);
                tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }

        // Same rule as for the PON ID: only "String" turns off hex SN output.
        String onuid_state = SharedPreferenceUtils.getString("ONUID");
        if ("String".equals(onuid_state)){
            SNHex = false;
        } else if ("".equals(onuid_state)){
            SNHex = true;
        } else {
            SNHex = true;
        }

    }

    /**
     * On the setup screen the mode is only remembered for a later switch; elsewhere the view
     * switches immediately.
     */
    public void updateFragment(int pressNum) {
        posMode = pressNum;
        if (!(nowFragmet instanceof AddTableFragment)) {
            changeFragment(pressNum);
        }
    }

    /**
     * A null or empty ponid is ignored and the previous IDs and label are kept.
     */
    public void updatePonid(String ponid, String hexPonId) {
        if (ponid != null) {
            if (ponid.length() > 0) {
                this.ponid = ponid;
                this.hexPonId = hexPonId;
                if (ponHex) {
                    tv_ponid.setText("PON ID:"+hexPonId);
                    tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
                } else {
                    tv_ponid.setText("PON ID:"+ponid);
                    tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }
        }
    }


    /**
     * In mode 1 the before-check screen starts at once. Other modes send the power signal after
     * 1000 ms through a Handler bound to the calling thread's looper.
     */
    public void connectDevice() {
        if (posMode != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal((byte) 23));
                }
            },1000);
        } else {
            beforeFragment.start();
        }
    }


    /**
     * Example: pressNum 2 stores mode 2, shows endFragment, sends the power signal, then passes
     * the rows to the end-check screen. Modes 0 and 2 send the same signal; mode 1 calls
     * beforeFragment.start() instead.
     */
    public void changeFragment(final int pressNum) {
        fragmentState = pressNum;
        posMode = pressNum;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment showFragment = null;
        if (pressNum == 0) {
            showFragment = addFragment;
            ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal((byte) 23));
        } else if (pressNum == 1) {
            showFragment = beforeFragment;
            beforeFragment.start();
        } else if (pressNum == 2) {
            showFragment = endFragment;
            ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal((byte) 23));
        }
        fragmentTransaction.hide(nowFragmet).show(showFragment).commit();
        // Must be updated after the transaction is built, since hide() needs the previously
        // visible screen.
        nowFragmet = showFragment;
        // Runs after nowFragmet changes so the newly shown screen receives the current rows.
        updateDataList();
    }

    /**
     * Only the two check screens take rows; when the setup screen is visible nothing is pushed.
     */
    private void updateDataList() {
        if (nowFragmet != null) {
            if (nowFragmet instanceof EndCheckFragment) {
                ((EndCheckFragment) nowFragmet).updateDataList(datalist);
            } else if (nowFragmet instanceof  BeforeCheckFragment) {
                ((BeforeCheckFragment)nowFragmet).updateDataList(datalist);
            }
        }
    }


    public void loadExcel(final String folderPath) {
        // The imported rows replace the whole table rather than being appended.
        List<EndCheckModel> result_datalist = ExcelUtil.xls2String(new File(folderPath));
        datalist.clear();
        datalist.addAll(result_datalist);
        int selectIndex = 0;
        String testmode = SharedPreferenceUtils.getString("TestMode");
        if (!testmode.equals("")) {
            try {
                // "TestMode" is stored 1-based while the popup index is 0-based; for example "2"
                // preselects index 1, and choosing it gives posMode 2, the end-check screen.
                selectIndex = Integer.valueOf(testmode) - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From the setup screen the user picks a mode first, and the rows are persisted only after
        // a choice; on a check screen the current mode is kept and saved at once.
        if (nowFragmet instanceof AddTableFragment) {
            new XPopup.Builder(getActivity())
                    .asCustom(new TestModePopup(getActivity(), selectIndex, new TestModePopup.ShowTypeCallBack() {
                        @Override
                        public void onResult(int position) {
                            posMode = position + 1;
                            changeFragment(posMode);
                            updateDataList();
                            saveDataNow();
                        }
                    }))
                    .show();
        } else {
            changeFragment(posMode);
            updateDataList();
            saveDataNow();
        }
    }

    /**
     * Needs at least one row. The OLT and PON fields are prefilled from the first row, and the PON
     * falls back to the current PON ID in the chosen format when the row has none.
     */
    public void saveUserInfos(final String folderPath) {
        if (datalist != null && datalist.size() > 0) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.file_manager_layout, null, false);
            TextView tv_model_title = popupView.findViewById(R.id.model_title);
            tv_model_title.setVisibility(View.GONE);
            TextView tv_model_value = popupView.findViewById(R.id.model_value);
            tv_model_value.setVisibility(View.GONE);
            TextView olt = popupView.findViewById(R.id.olt_value);
            TextView pon = popupView.findViewById(R.id.pon_value);
            if (datalist.get(0).ponName != null) {
                pon.setText(datalist.get(0).ponName);
            } else {
                if (ponid != null) {
                    if (ponid.length() > 0) {
                        if (ponHex) {
                            pon.setText(hexPonId);
                        } else {
                            pon.setText(ponid);
                        }
                    }
                }
            }
            if (datalist.get(0).oltName != null) {
                olt.setText(datalist.get(0).oltName);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tips);
            builder.setView(popupView);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String oltname = olt.getText().toString();
                    String ponname = pon.getText().toString();
                    // The range string spans every row, for example 16 rows give "1:16"; the names
                    // are taken from the fields as the user edited them.
                    if (ExcelUtil.saveDeviceEndMode(getActivity(), folderPath, datalist, "1:" + datalist.size(), oltname, ponname, SNHex)) {
                        ToastUtil.getInstance().toastShowL("File save complete");
                    } else {
                        ToastUtil.getInstance().toastShowL("File save failed");
                    }
                }
            });
            builder.show();
        } else {
            ToastUtil.getInstance().toastShowL("The saved data cannot be empty");
        }
    }

    /**
     * Empties and persists the table, resets the before-check screen and returns to setup, which
     * also sends the power signal.
     */
    public void clearAllData() {
        if (datalist != null) {
            datalist.clear();
            saveDataNow();
        }
        if (beforeFragment != null) {
            beforeFragment.clear();
        }
        updateDataList();
        changeFragment(0);
    }

    public void saveDataNow() {
        LogUtils.e(">>>>>>>save data");
        // Serializes the whole list under the key that onCreateView restores from.
        SharedPreferenceUtils.setString("TableData", new Gson().toJson(datalist));
    }
}
