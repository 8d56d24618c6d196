/*
 * Lets the user view and edit lower and upper dBm thresholds for four measurement pairs, and keeps
 * them in shared preferences as a JSON list under the key ThresholdSetting. initView binds eight
 * value views and fills them from the stored list. initListener gives each of eight buttons a
 * number picker seeded from its view's text; a confirmed pick writes the new text back and calls
 * saveParams. The text views are the only working copy: saveParams rebuilds all four entries from
 * their text on every save, so what they display is exactly what gets stored. initView must run
 * before initListener and saveParams, which read the views it binds.
 */
package com.brarero.foh_100_fr.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100_fr.util.DialogUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ThresholdSettingActivity extends AppCompatActivity {

    /**
     * Each pair shows one measurement's lower and upper threshold as a signed decimal, with " dBm"
     * appended once a value has been picked.
     */
    TextView tv_onu_lower;
    TextView tv_onu_upper;

    TextView tv_spl_lower;
    TextView tv_spl_upper;

    TextView tv_olt_onu_lower;
    TextView tv_olt_onu_upper;

    TextView tv_olt_spl_lower;
    TextView tv_olt_spl_upper;

    /**
     * Direction labels only; their wording depends on the application's PON mode.
     */
    TextView tv_ds;
    TextView tv_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 左上角的返回按钮
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initView();
        initListener();
    }

    private void initView() {
        tv_onu_lower = findViewById(R.id.tv_onu_lower);
        tv_onu_upper = findViewById(R.id.tv_onu_upper);
        tv_spl_lower = findViewById(R.id.tv_spl_lower);
        tv_spl_upper = findViewById(R.id.tv_spl_upper);
        tv_olt_onu_lower = findViewById(R.id.tv_olt_onu_lower);
        tv_olt_onu_upper = findViewById(R.id.tv_olt_onu_upper);
        tv_olt_spl_lower = findViewById(R.id.tv_olt_spl_lower);
        tv_olt_spl_upper = findViewById(R.id.tv_olt_spl_upper);

        tv_ds = findViewById(R.id.tv_ds);
        tv_us = findViewById(R.id.tv_us);

        // Mode 0 uses one pair of stream titles; any other mode value uses the _e pair.
        if(MyApplication.getMyApplication().getPonMode() == 0) {
            tv_ds.setText(getResources().getString(R.string.title_down_stream));
            tv_us.setText(getResources().getString(R.string.title_up_stream));
        } else {
            tv_ds.setText(getResources().getString(R.string.title_down_stream_e));
            tv_us.setText(getResources().getString(R.string.title_up_stream_e));
        }

        // Expected to hold the list written by saveParams.
        String thresholdSetting = SharedPreferenceUtils.getString("ThresholdSetting");
        // A null or very short value, such as an empty "[]" list of 2 characters, loads nothing,
        // and the views keep their layout text.
        if(thresholdSetting != null && thresholdSetting.length() > 3) {
            List<ThresholdSettingModel> tsm = new ArrayList<>();

            // TypeToken keeps the generic element type, so Gson builds ThresholdSettingModel
            // objects rather than maps.
            Type listType = new TypeToken<List<ThresholdSettingModel>>(){}.getType();
            tsm = new Gson().fromJson(thresholdSetting, listType);

            // Types are matched by exact string: entries with other types are ignored, and if a
            // type appears twice the later entry wins.
            for(ThresholdSettingModel ts : tsm) {
                if(ts.type != null) {
                    if (ts.type.equals("ONU,ONU")) {
                        // Loaded values are shown without the " dBm" suffix; float2TextStr adds
                        // only the sign.
                        tv_onu_lower.setText(float2TextStr(ts.lower));
                        tv_onu_upper.setText(float2TextStr(ts.upper));
                    } else if (ts.type.equals("ONU,SPL")) {
                        tv_spl_lower.setText(float2TextStr(ts.lower));
                        tv_spl_upper.setText(float2TextStr(ts.upper));
                    } else if (ts.type.equals("OLT,ONU")) {
                        tv_olt_onu_lower.setText(float2TextStr(ts.lower));
                        tv_olt_onu_upper.setText(float2TextStr(ts.upper));
                    } else if (ts.type.equals("OLT,SPL")) {
                        tv_olt_spl_lower.setText(float2TextStr(ts.lower));
                        tv_olt_spl_upper.setText(float2TextStr(ts.upper));
                    }
                }
            }
        }
    }

    private void initListener() {
        // Flow shared by all eight buttons: strip the suffix from the current text, pad it with
        // getMyValue, open the picker with it, and on confirm write the new value and save
        // everything.
        findViewById(R.id.btn_onu_lower).setOnClickListener(v -> {
            String lower = tv_onu_lower.getText().toString();
            // Text loaded by initView has no suffix, hence the check before replacing.
            if(lower.contains(" dBm")) {
                lower = lower.replace(" dBm", "");
            }

            // The padded text is the picker's starting value; the first listener handles confirm,
            // and the second does nothing, so cancelling leaves both the text and the stored list
            // unchanged.
            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_lower_threshold), getMyValue(lower), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The code reads whichButton as the picked value in hundredths of a
                            // dBm: -1250 becomes -12.5 and shows as "-12.5 dBm", 300 shows as
                            // "+3.0 dBm", and 0 shows as "+0.0 dBm".
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            // Zero counts as non-negative and gets a plus, the same rule
                            // float2TextStr uses.
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_onu_lower.setText(ds + " dBm");

                            // Must come after setText, because saveParams reads this view back;
                            // saving first would store the old value.
                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Upper ONU threshold, same flow with the upper title; nothing here keeps it above the
        // lower value.
        findViewById(R.id.btn_onu_upper).setOnClickListener(v -> {
            String upper = tv_onu_upper.getText().toString();
            if(upper.contains(" dBm")) {
                upper = upper.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_upper_threshold), getMyValue(upper), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_onu_upper.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Lower bound of the ONU,SPL entry, same flow as above.
        findViewById(R.id.btn_spl_lower).setOnClickListener(v -> {
            String lower = tv_spl_lower.getText().toString();
            if(lower.contains(" dBm")) {
                lower = lower.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_lower_threshold), getMyValue(lower), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_spl_lower.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Upper bound of the ONU,SPL entry.
        findViewById(R.id.btn_spl_upper).setOnClickListener(v -> {
            String upper = tv_spl_upper.getText().toString();
            if(upper.contains(" dBm")) {
                upper = upper.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_upper_threshold), getMyValue(upper), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_spl_upper.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // This and the next three buttons edit the OLT,ONU and OLT,SPL entries in the same way.
        findViewById(R.id.btn_olt_onu_lower).setOnClickListener(v -> {
            String lower = tv_olt_onu_lower.getText().toString();
            if(lower.contains(" dBm")) {
                lower = lower.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_lower_threshold), getMyValue(lower), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_olt_onu_lower.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Upper bound of the OLT,ONU entry.
        findViewById(R.id.btn_olt_onu_upper).setOnClickListener(v -> {
            String upper = tv_olt_onu_upper.getText().toString();
            if(upper.contains(" dBm")) {
                upper = upper.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_upper_threshold), getMyValue(upper), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_olt_onu_upper.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Lower bound of the OLT,SPL entry.
        findViewById(R.id.btn_olt_spl_lower).setOnClickListener(v -> {
            String lower = tv_olt_spl_lower.getText().toString();
            if(lower.contains(" dBm")) {
                lower = lower.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_lower_threshold), getMyValue(lower), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_olt_spl_lower.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });

        // Upper bound of the OLT,SPL entry, the last of the eight.
        findViewById(R.id.btn_olt_spl_upper).setOnClickListener(v -> {
            String upper = tv_olt_spl_upper.getText().toString();
            if(upper.contains(" dBm")) {
                upper = upper.replace(" dBm", "");
            }

            DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this, getResources().getString(R.string.title_upper_threshold), getMyValue(upper), "dBm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            float f = whichButton / 100.0F;
                            String ds = String.valueOf(f);
                            if(f >= 0) {
                                ds = "+" + ds;
                            }
                            tv_olt_spl_upper.setText(ds + " dBm");

                            saveParams();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
        });
    }

    //重写onOptionsItemSelected方法以后在点击activity里面的图标的时候直接关闭该activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; values were already saved on each confirm, so nothing
        // is written here.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes all four entries in the order ONU,ONU, ONU,SPL, OLT,ONU, OLT,SPL. Each of the eight
     * views must hold parseable text here; if one still shows non-numeric layout text, text2Float
     * throws and nothing is saved.
     */
    private void saveParams() {
        List<ThresholdSettingModel> tsm = new ArrayList<>();

        ThresholdSettingModel tsm1 = new ThresholdSettingModel();
        String onu_lower = tv_onu_lower.getText().toString();
        // These type strings must match the ones initView compares against, or saved values will
        // not load back.
        tsm1.type = "ONU,ONU";
        tsm1.lower = text2Float(onu_lower);
        tsm1.upper = text2Float(tv_onu_upper.getText().toString());

        ThresholdSettingModel tsm2 = new ThresholdSettingModel();
        tsm2.type = "ONU,SPL";
        tsm2.lower = text2Float(tv_spl_lower.getText().toString());
        tsm2.upper = text2Float(tv_spl_upper.getText().toString());

        tsm.add(tsm1);
        tsm.add(tsm2);

        ThresholdSettingModel tsm3 = new ThresholdSettingModel();
        String olt_onu_lower = tv_olt_onu_lower.getText().toString();
        tsm3.type = "OLT,ONU";
        tsm3.lower = text2Float(olt_onu_lower);
        tsm3.upper = text2Float(tv_olt_onu_upper.getText().toString());

        ThresholdSettingModel tsm4 = new ThresholdSettingModel();
        tsm4.type = "OLT,SPL";
        tsm4.lower = text2Float(tv_olt_spl_lower.getText().toString());
        tsm4.upper = text2Float(tv_olt_spl_upper.getText().toString());

        tsm.add(tsm3);
        tsm.add(tsm4);

        // The whole stored list is replaced in one write, so any previously stored entries with
        // other types are dropped.
        SharedPreferenceUtils.setString("ThresholdSetting", new Gson().toJson(tsm));
    }

    /**
     * Negative values keep their own minus sign, while zero and positive values get a plus: -12.5
     * gives "-12.5" and 3.0 gives "+3.0". String.valueOf always uses a dot, which text2Float
     * relies on when parsing back.
     */
    private String float2TextStr(float f) {
        String ftr;
        if(f < 0) {
            ftr = String.valueOf(f);
        } else {
            ftr = "+" + String.valueOf(f);
        }

        return ftr;
    }

    /**
     * Inverse of the display format: "+3.0 dBm" becomes 3.0 and "-12.5" becomes -12.5;
     * Float.valueOf throws NumberFormatException if anything else is left.
     */
    private float text2Float(String s) {
        if(s.contains(" dBm")) {
            s = s.replace(" dBm", "");
        }

        if(s.contains("+")) {
            s = s.replace("+", "");
        }

        return Float.valueOf(s);
    }

    // 整数部分不足两位时在前面补 "0"（无 "+" 的负数再加 "-"）
    private String getMyValue(String value) {
        // Trace: "+5.0" has no minus, so both prefixes are empty, the integer part "5" has one
        // digit, and the result is "0+5.0". "-5.0" has no plus, so strPreFix is "-" and the result
        // is "-0-5.0". "+12.5" and "-12.5" have two integer digits and come back unchanged,
        // because the prefix goes in front of the whole original value, signs included.
        String minusPreFix = "-";
        String strPreFix = "";
        String digits;
        // Every minus sign is removed from the digits, and minusPreFix is cleared when there was
        // none.
        if (value.contains("-")) {
            digits = value.replace("-", "");
        } else {
            digits = value;
            minusPreFix = "";
        }
        // The minus prefix is kept only when the value has no plus sign.
        if (digits.contains("+")) {
            digits = digits.replace("+", "");
        } else {
            strPreFix = minusPreFix;
        }
        // Only the integer part is measured; a comma counts as the decimal separator when there is
        // no dot.
        if (digits.contains(".")) {
            digits = digits.substring(0, digits.indexOf("."));
        } else if (digits.contains(",")) {
            digits = digits.substring(0, digits.indexOf(","));
        }
        // An empty string also counts as short: "" gives "0".
        if (digits.length() < 2) {
            return strPreFix + "0" + value;
        }

        return value;
    }
}
