/*
 * Shows OTDR test options as label groups, restores the previous choices from a saved
 * space-separated parameter string, and on Start builds a new twelve-field string. That string is
 * saved under OtdrParams and returned to the caller in the params extra. The range and pulse-width
 * groups depend on each other through getSetting: picking a range swaps in that row's pulse
 * widths, and picking Auto replaces both with a single Auto label. The restore code reads fields
 * by position, so the order written in the Start handler and the order parsed on reopen must stay
 * in step.
 */
package com.brarero.foh_100.mvp.otdr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.foh_100.widget.MoreSettingView;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRParamsUtils;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OTDRSettingActivity extends AppCompatActivity {

    @BindView(R.id.labels_wavelength)
    LabelsView labelsWavelength;
    @BindView(R.id.labels_resolution)
    LabelsView labelsResolution;
    @BindView(R.id.labels_model)
    LabelsView labelsModel;
    @BindView(R.id.labels_time)
    LabelsView labelsTime;
    @BindView(R.id.labels_plusWidth)
    LabelsView labelsPlusWidth;
    @BindView(R.id.labels_range)
    LabelsView labelsRange;
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.tv_set)
    Button tvSet;
    @BindView(R.id.tv_refraction)
    TextView tvRefraction;
    @BindView(R.id.ll_test_time)
    LinearLayout llTestTime;
    @BindView(R.id.labels_type)
    LabelsView labelsType;
    @BindView(R.id.ll_range)
    LinearLayout llRange;
    @BindView(R.id.ll_puls_width)
    LinearLayout llPulsWidth;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.ms_setting)
    MoreSettingView ms_setting;
    @BindView(R.id.tv_end)
    TextView tv_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView or Android throws, and
        // ButterKnife.bind needs the inflated layout, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otdr_setting);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        List<String> label = new ArrayList<>();
        label.add(getString(R.string.title_auto));
        label.add(getString(R.string.title_manual));
        labelsType.setLabels(label);
        labelsType.setOnSelectChangeIntercept(new LabelsView.OnSelectChangeIntercept() {
            @Override
            public boolean onIntercept(TextView label, Object data, boolean select, boolean select1, int position) {
                // Position 0 is Auto, so range and pulse width collapse to one Auto label;
                // position 1 is Manual, so range labels are rebuilt from getSetting and pulse
                // widths start from the first row.
                if (position == 0) {
                    List<String> autoLabel = new ArrayList<>();
                    autoLabel.add(getString(R.string.title_auto));
                    labelsRange.setLabels(autoLabel);
                    labelsPlusWidth.setLabels(autoLabel);
                } else if (position == 1) {
                    List<String> rangs = new ArrayList<>();

                    //填充
                    List<OTDRSetting> dataList = getSetting();

                    for (OTDRSetting d : dataList) {
                        // A negative range means metres and a positive one kilometres, so -500
                        // shows as 500m and 10 as 10Km.
                        if (d.getRange() < 0) {
                            rangs.add((d.getRange() * -1) + "m");
                        } else {
                            rangs.add(d.getRange() + "Km");
                        }
                    }
                    labelsRange.setLabels(rangs);
                    updatePlusWidth(dataList.get(0).getPulsWidth());
                }
                // Returning false lets the selection change go ahead.
                return false;
            }
        });

        List<String> wavelength = new ArrayList<>();
        wavelength.add("1550nm");
        labelsWavelength.setLabels(wavelength);

        List<String> resolution = new ArrayList<>();
        resolution.add(getString(R.string.title_test_noraml));
        resolution.add(getString(R.string.title_test_high));
        labelsResolution.setLabels(resolution);

        List<String> model = new ArrayList<>();
        model.add(getString(R.string.title_test_avg));
        model.add(getString(R.string.title_test_real));
        labelsModel.setLabels(model);

        labelsModel.setOnSelectChangeIntercept(new LabelsView.OnSelectChangeIntercept() {
            @Override
            public boolean onIntercept(TextView label, Object data, boolean select, boolean select1, int position) {
                // Average mode (position 0) offers the six fixed test times; real-time mode offers
                // only the real-time label.
                if (position == 0) {
                    List<String> time = new ArrayList<>();
                    time.add("5s");
                    time.add("10s");
                    time.add("15s");
                    time.add("30s");
                    time.add("60s");
                    time.add("120s");
                    labelsTime.setLabels(time);
                } else {
                    List<String> time = new ArrayList<>();
                    time.add(getString(R.string.title_test_real));
                    labelsTime.setLabels(time);
                }
                return false;
            }
        });

        // The default time labels are the same six entries as average mode.
        List<String> time = new ArrayList<>();
        time.add("5s");
        time.add("10s");
        time.add("15s");
        time.add("30s");
        time.add("60s");
        time.add("120s");
        labelsTime.setLabels(time);

        List<String> rangs = new ArrayList<>();

        //填充
        List<OTDRSetting> dataList = getSetting();

        for (OTDRSetting d : dataList) {
            if (d.getRange() < 0) {
                rangs.add((d.getRange() * -1) + "m");
            } else {
                rangs.add(d.getRange() + "Km");
            }
        }
        labelsRange.setLabels(rangs);

        labelsRange.setOnSelectChangeIntercept(new LabelsView.OnSelectChangeIntercept() {
            @Override
            public boolean onIntercept(TextView label, Object data, boolean select, boolean select1, int position) {
                // The label position indexes dataList because the range labels were built from the
                // same list in the same order.
                updatePlusWidth(dataList.get(position).getPulsWidth());
                return false;
            }
        });
        // Pulse widths start from the first row (500 m) until a range is picked.
        updatePlusWidth(dataList.get(0).getPulsWidth());

        ms_setting.initData(false);

        btnBack.setOnClickListener(v -> {
            finish();
        });

        btnStart.setOnClickListener(v -> {
            // Each selected label is stripped back to a number, for example 1550nm gives 1550.
            String wave = ((String) labelsWavelength.getSelectLabelDatas().get(0)).replace("nm", "");
            String range = (String) labelsRange.getSelectLabelDatas().get(0);
            // 10Km becomes 10000 and 500m becomes 500, so range is sent in metres.
            if (range.contains("Km")) {
                range = range.replace("Km", "000");
            } else {
                range = range.replace("m", "");
            }
            String pulsWidth = (String) labelsPlusWidth.getSelectLabelDatas().get(0);
            // 30ns becomes 30 and a label such as 1us becomes 1000, so width is sent in
            // nanoseconds.
            if (pulsWidth.contains("ns")) {
                pulsWidth = pulsWidth.replace("ns", "");
            } else if (pulsWidth.contains("us")) {
                pulsWidth = pulsWidth.replace("us", "000");
            }

            // 10s becomes 10; if the stripped text equals the real-time label, 5 is sent instead.
            String testTime = (String) labelsTime.getSelectLabelDatas().get(0);
            testTime = testTime.replace("s", "");
            if (testTime.equals(getString(R.string.title_test_real))) {
                testTime = "5";
            }
            // getSelectLabels returns positions, so res is 0 for normal and 1 for high resolution.
            int res = (int) labelsResolution.getSelectLabels().get(0);
            // The index shown with three decimals is scaled by 10000, for example 1.5 gives 15000.
            int refractive = (int) (Float.valueOf(tvRefraction.getText().toString()) * 10000);
            String offset = tv_end.getText().toString().replace("dB","");
            // Mode is encoded as 4444 for average and 6666 for real-time; the restore code tests
            // for 4444.
            String isReal = (int) labelsModel.getSelectLabels().get(0) == 0 ? "4444" : "6666";

            // Auto overrides the manual choices with range 500000 and pulse 50000; on restore
            // 500000 gives 500, which is not below 500, so Auto is selected again.
            if ((int) labelsType.getSelectLabels().get(0) == 0) {
                range = "500000";
                pulsWidth = "50000";
            }

            // The more-settings panel is saved first, then both preference strings are read back
            // and parsed as JSON String[][] arrays.
            ms_setting.saveSettingParams();
            String optionsParams = SharedPreferenceUtils.getString("OptionsParams");
            String wavelengthParams = SharedPreferenceUtils.getString("WavelengthsParams");

            Type listType = new TypeToken<String[][]>() {
            }.getType();

            String[][] options = new Gson().fromJson(optionsParams, listType);
            String[][] wavelength_param = new Gson().fromJson(wavelengthParams, listType);

            // Fixed cells are used: options row 0 column 1 is splice loss, row 1 columns 1 and 2
            // are connector loss and reflectivity; wavelength row 1 column 1 serves 1550 and
            // column 2 anything else. Float.valueOf throws on non-numeric text.
            float spliceLoss = Float.valueOf(options[0][1]);
            float connectorLoss = Float.valueOf(options[1][1]);
            float reflectivity = Float.valueOf(options[1][2]);
            float totalLoss;
            if (wave.equals("1550")) {
                totalLoss = Float.valueOf(wavelength_param[1][1]);
            } else {
                totalLoss = Float.valueOf(wavelength_param[1][2]);
            }

            // The four loss values are also stored through OTDRParamsUtils.
            OTDRLightEyeParamsModel otdrLightEyeParamsModel = new OTDRLightEyeParamsModel();
            otdrLightEyeParamsModel.setSpliceLoss(spliceLoss);
            otdrLightEyeParamsModel.setConnectorLoss(connectorLoss);
            otdrLightEyeParamsModel.setReflectivity(reflectivity);
            otdrLightEyeParamsModel.setTotalLoss(totalLoss);
            OTDRParamsUtils.getInstance().saveOtdrParams(otdrLightEyeParamsModel);

            // Field order: resolution, wavelength, range in m, pulse width in ns, time in s, index
            // ×10000, end threshold in dB, mode code, splice ×10, connector ×10, then reflectivity
            // and total loss truncated to int; for example splice 0.2 gives 2.
            String result = res + " " + wave + " " + range + " " + pulsWidth + " " + testTime + " " + refractive + " " + offset + " " + isReal + " "
                    + (int) (spliceLoss * 10) + " " + (int) (connectorLoss * 10) + " " + (int) reflectivity + " " + (int) totalLoss;
            SharedPreferenceUtils.setString("OtdrParams", result);

            // The caller receives the same string in the params extra.
            setResult(Activity.RESULT_OK, new Intent().putExtra("params", result));
            finish();
        });

        tvSet.setOnClickListener(v -> {
            DialogUtil.showNumberPickerDialog(this, tvRefraction.getText().toString(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvRefraction.setText(String.format(Locale.US, "%.3f", which / 1000.0f));
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        });

        // Restore step: fields are read by position in the order written by the Start handler.
        String params = SharedPreferenceUtils.getString("OtdrParams");
        if (!params.equals("")) {
            String[] p = params.split(" ");
            if (p[0].equals("0")) {
                labelsResolution.setSelects(new int[]{0});
            } else {
                labelsResolution.setSelects(new int[]{1});
            }
            labelsWavelength.setSelects(new int[]{0});

            int range;
            // Values under 1000 were metres and become negative as in getSetting (500 gives -500);
            // others are divided to km (10000 gives 10, 500000 gives 500).
            if (Integer.valueOf(p[2]) < 1000) {
                range = Integer.valueOf(p[2]) * -1;
            } else {
                range = Integer.valueOf(p[2]) / 1000;
            }

            // Only manual ranges fall below 500, because Auto saved 500000, which gives 500; a 500
            // m range gives -500 and counts as manual.
            if (range < 500) {

                for (int i = 0; i < dataList.size(); i++) {
                    // The matching row selects its range label and reloads its pulse widths, then
                    // the width equal to the saved one is selected, for example 30 in {5, 10, 30}
                    // is index 2. If no row matches, nothing is selected.
                    if (range == dataList.get(i).getRange()) {
                        labelsRange.setSelects(new int[]{i});
                        updatePlusWidth(dataList.get(i).getPulsWidth());

                        int width = Integer.valueOf(p[3]);
                        for (int k = 0; k < dataList.get(i).getPulsWidth().length; k++) {
                            if (width == dataList.get(i).getPulsWidth()[k]) {
                                labelsPlusWidth.setSelects(new int[]{k});
                            }
                        }
                    }
                }
                llRange.setVisibility(View.VISIBLE);
                llPulsWidth.setVisibility(View.VISIBLE);
                labelsType.setSelects(new int[]{1});
            } else {
                List<String> label1 = new ArrayList<>();
                label1.add(getString(R.string.title_auto));
                labelsRange.setLabels(label1);
                labelsPlusWidth.setLabels(label1);
                labelsType.setSelects(new int[]{0});
            }

            // A saved time maps to its index in the six-entry list; any other number leaves the
            // time selection unchanged.
            if (!p[4].equals(getString(R.string.title_test_real))) {
                switch (Integer.valueOf(p[4])) {
                    case 5:
                        labelsTime.setSelects(new int[]{0});
                        break;
                    case 10:
                        labelsTime.setSelects(new int[]{1});
                        break;
                    case 15:
                        labelsTime.setSelects(new int[]{2});
                        break;
                    case 30:
                        labelsTime.setSelects(new int[]{3});
                        break;
                    case 60:
                        labelsTime.setSelects(new int[]{4});
                        break;
                    case 120:
                        labelsTime.setSelects(new int[]{5});
                        break;
                }
            } else {
                List<String> time1 = new ArrayList<>();
                time1.add(getString(R.string.title_test_real));
                labelsTime.setLabels(time1);
                labelsTime.setSelects(new int[]{0});
            }

            // Reverses the ×10000 scaling, so 15000 shows as 1.500.
            float refractivity = (float) Integer.valueOf(p[5]) / 10000;
            tvRefraction.setText(String.format(Locale.US, "%.3f", refractivity));
            tv_end.setText(p[6]+"dB");

            // Any code other than 4444 is treated as real-time, and the time labels are replaced
            // with the single real-time entry.
            if ("4444".equals(p[7])) {
                labelsModel.setSelects(new int[]{0});
            } else {
                labelsModel.setSelects(new int[]{1});
                List<String> time1 = new ArrayList<>();
                time1.add(getString(R.string.title_test_real));
                labelsTime.setLabels(time1);
                labelsTime.setSelects(new int[]{0});
            }

        } else {
            // When the stored string is empty, the screen starts in Auto with one Auto label for
            // range and pulse width.
            List<String> label1 = new ArrayList<>();
            label1.add(getString(R.string.title_auto));
            labelsRange.setLabels(label1);
            labelsPlusWidth.setLabels(label1);
            labelsType.setSelects(new int[]{0});
        }

        // Toggles the extra settings block between visible and gone.
        tvMore.setOnClickListener(v -> {
            if (llMore.getVisibility() == View.VISIBLE) {
                llMore.setVisibility(View.GONE);
            } else {
                llMore.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Widths are in nanoseconds; 1000 and above show in microseconds by integer division, so 1500
     * shows as 1us and 30 as 30ns.
     */
    void updatePlusWidth(int[] width) {

        List<String> pluse = new ArrayList<>();
        for (int p : width) {
            if (p >= 1000) {
                pluse.add(p / 1000 + "us");
            } else {
                pluse.add(p + "ns");
            }
        }
        labelsPlusWidth.setLabels(pluse);
    }

    /**
     * Fixed table of seven ranges; a negative range is metres, a positive one kilometres, and each
     * row lists its allowed pulse widths in nanoseconds. Each call builds a new list.
     */
    List<OTDRSetting> getSetting() {
        List<OTDRSetting> dataList = new ArrayList<>();
        OTDRSetting setting = new OTDRSetting();
        setting.setRange(-500);
        setting.setPulsWidth(new int[]{5, 10, 30});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(1);
        setting.setPulsWidth(new int[]{5, 10, 30, 50});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(2);
        setting.setPulsWidth(new int[]{5, 10, 30, 50, 100});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(5);
        setting.setPulsWidth(new int[]{5, 10, 30, 50, 100});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(10);
        setting.setPulsWidth(new int[]{5, 10, 30, 50, 100});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(20);
        setting.setPulsWidth(new int[]{30, 50, 100});
        dataList.add(setting);

        setting = new OTDRSetting();
        setting.setRange(40);
        setting.setPulsWidth(new int[]{30, 50, 100});
        dataList.add(setting);
        return dataList;
    }

    @OnClick(R.id.btn_end)
    public void endOnClick() {
        // The dB suffix is dropped and a single digit is padded, so 5 becomes 05, before the value
        // is handed to the picker.
        String endRange = tv_end.getText().toString().replace("dB","");
        if(endRange.length()==1){
            endRange = "0"+endRange;
        }
        DialogUtil.showNumberPickerDialogSet(this, getString(R.string.title_test_end), endRange,false, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker value is scaled by 1000; it is divided back and capped at 25 with a
                // toast, so 30000 gives 30 and is shown as 25dB.
                int value = which/1000;
                if(value > 25){
                    value = 25;
                    ToastUtil.getInstance().toastShowL(getString(R.string.end_range));
                }
                tv_end.setText(value+"dB");
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

}
