/*
 * Shows an editable table of loss settings (six rows) and wavelength settings (two rows), each row
 * being a title plus two value cells held in optionArray and waveArray. init loads the arrays from
 * shared preferences as JSON, or builds defaults. setOption then inflates one row view per entry
 * and wires each editable cell to a number picker that writes the picked value back into the
 * array. The value "---" marks a cell as disabled throughout. Edits stay in memory until
 * saveSettingParams writes both arrays back, and the reset button rebuilds defaults without saving
 * them.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.lang.reflect.Type;

public class MoreSettingView extends LinearLayout {
    private Context context;
    /**
     * Each row is {title, first value, second value}. Titles are refilled from string resources,
     * and values are kept as the strings shown.
     */
    String[][] optionArray = new String[6][3];
    /**
     * Same row shape as optionArray, but only the first value column is visible on screen.
     */
    String[][] waveArray = new String[2][3];
    LinearLayout ll_loss;
    LinearLayout ll_wave;
    /**
     * When false, option rows from index 2 on are greyed out and cannot be edited.
     */
    boolean isShowAll = true;

    public MoreSettingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MoreSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MoreSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The arrays must be loaded before setOption runs, since it reads every cell. Reset restores
     * defaults in memory and rebuilds the rows, but does not save them.
     */
    void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_more_setting, null);
        ll_loss = view.findViewById(R.id.ll_loss);
        ll_wave = view.findViewById(R.id.ll_wave);
        View tv_reset = view.findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(v -> {
            getDefaultParams();
            setOption();
        });
        getParams();
        setOption();
        this.addView(view);
    }

    /**
     * Removes the old layout before inflating again, so rows are not added twice. This also
     * reloads the stored values, which drops unsaved edits.
     */
    public void initData(boolean isShowAll) {
        this.isShowAll = isShowAll;
        removeAllViews();
        init();
    }

    /**
     * These keys match the ones read in getParams, so a saved table comes back on the next init.
     */
    public void saveSettingParams() {
        String OptionsParams = new Gson().toJson(optionArray);
        String WavelengthsParams = new Gson().toJson(waveArray);
        SharedPreferenceUtils.setString("OptionsParams", OptionsParams);
        SharedPreferenceUtils.setString("WavelengthsParams", WavelengthsParams);
    }

    void setOption() {
        // Clearing first lets reset and repeated calls rebuild the rows without duplicates.
        ll_loss.removeAllViews();
        ll_wave.removeAllViews();
        for (int i = 0; i < optionArray.length; i++) {
            int finalIndex = i;
            // One row view per option, inflated without a parent and then appended to ll_loss.
            View view = LayoutInflater.from(context).inflate(R.layout.item_setting_option, null);
            LinearLayout ll_root = view.findViewById(R.id.ll_root);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_text1 = view.findViewById(R.id.tv_text1);
            TextView tv_text2 = view.findViewById(R.id.tv_text2);

            // Restricted rows show plain white text on grey and get no click listeners.
            if (i > 1 && !isShowAll) {
                ll_root.setBackgroundColor(Color.parseColor("#AAAAAA"));
                tv_title.setBackgroundColor(Color.parseColor("#AAAAAA"));
                tv_text1.setText(optionArray[i][1]);
                tv_text1.setTextColor(Color.parseColor("#FFFFFF"));
                tv_text2.setText(optionArray[i][2]);
                tv_text2.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                ll_root.setBackgroundColor(Color.WHITE);
                tv_title.setBackgroundColor(getResources().getColor(R.color.blue_list));
                // Editable values are shown underlined in blue; "---" cells are grey and clicking
                // them does nothing.
                if (!optionArray[i][1].equals("---")) {
                    tv_text1.setText(Html.fromHtml("<u>" + optionArray[i][1] + "</u>"));
                    tv_text1.setTextColor(Color.parseColor("#0000FF"));
                } else {
                    tv_text1.setText(optionArray[i][1]);
                    tv_text1.setTextColor(Color.parseColor("#A9A9A9"));
                }

                if (!optionArray[i][2].equals("---")) {
                    tv_text2.setText(Html.fromHtml("<u>" + optionArray[i][2] + "</u>"));
                    tv_text2.setTextColor(Color.parseColor("#0000FF"));
                } else {
                    tv_text2.setText(optionArray[i][2]);
                    tv_text2.setTextColor(Color.parseColor("#A9A9A9"));
                }

                tv_text1.setOnClickListener(v -> {
                    if (!optionArray[finalIndex][1].equals("---")) {
                        String values = optionArray[finalIndex][1];
                        // A three-character value gets a leading zero before it goes to the
                        // picker, so "0.8" becomes "00.8".
                        if (optionArray[finalIndex][1].length() == 3) {
                            values = "0" + values;
                        }
                        DialogUtil.showNumberPickerDialogSet(context, "", values, false,
                                (di, which) -> {
                                    // Float division keeps fractions: a picked 800 is stored as
                                    // "0.8", and 18400 as "18.4".
                                    optionArray[finalIndex][1] = Float.valueOf(which) / 1000 + "";
                                    tv_text1.setText(Html.fromHtml("<u>" + optionArray[finalIndex][1] + "</u>"));
                                }, (di, which) -> {

                                });
                    }
                });
                tv_text2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!optionArray[finalIndex][2].equals("---")) {
                            String values = optionArray[finalIndex][2];
                            // For signed values only the digits are padded, so "-5" becomes "-05"
                            // and "-40" stays "-40". Unsigned values shorter than two characters
                            // get one leading zero.
                            if (optionArray[finalIndex][2].contains("-")) {
                                values = values.replace("-", "");
                                if (values.length() < 2) {
                                    values = "0" + values;
                                }
                                values = "-" + values;
                            } else {
                                if (optionArray[finalIndex][2].length() < 2) {
                                    values = "0" + values;
                                }
                            }
                            DialogUtil.showNumberPickerDialogSet(context, "", values, true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Integer division drops any fraction: a picked -40000
                                            // is stored as "-40", and so is -40500.
                                            optionArray[finalIndex][2] = which / 1000 + "";
                                            tv_text2.setText(Html.fromHtml("<u>" + optionArray[finalIndex][2] + "</u>"));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    }
                });
            }
            tv_title.setText(optionArray[i][0]);
            ll_loss.addView(view);
        }
        // Wavelength rows reuse the option row layout; each listener captures its row index to
        // choose the number format.
        for (int i = 0; i < waveArray.length; i++) {
            int finalIndex1 = i;
            View view = LayoutInflater.from(context).inflate(R.layout.item_setting_option, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(waveArray[i][0]);

            TextView tv_text1 = view.findViewById(R.id.tv_text1);
            if (!waveArray[i][1].equals("---")) {
                tv_text1.setText(Html.fromHtml("<u>" + waveArray[i][1] + "</u>"));
                tv_text1.setTextColor(Color.parseColor("#0000FF"));
            } else {
                tv_text1.setText(waveArray[i][1]);
                tv_text1.setTextColor(Color.parseColor("#A9A9A9"));
            }

            tv_text1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!waveArray[finalIndex1][1].equals("---")) {
                        String values = waveArray[finalIndex1][1];
                        // Single-character values such as "3" are padded to "03" for the picker.
                        if (values.length() == 1) {
                            values = "0" + values;
                        }
                        DialogUtil.showNumberPickerDialogSet(context, "", values, false,
                                (di, which) -> {
                                    // Row 0 keeps three decimals, so a picked 182 gives "0.182";
                                    // row 1 uses integer division, so 3000 gives "3".
                                    if (finalIndex1 == 0) {
                                        waveArray[finalIndex1][1] = String.format("%.3f", (Float.valueOf(which) / 1000));
                                    } else {
                                        waveArray[finalIndex1][1] = which / 1000 + "";
                                    }
                                    tv_text1.setText(Html.fromHtml("<u>" + waveArray[finalIndex1][1] + "</u>"));
                                }, (di, which) -> {

                                });
                    }
                }
            });

            TextView tv_text2 = view.findViewById(R.id.tv_text2);
            // The second column is hidden for wavelength rows, even though it is still filled and
            // given a listener.
            tv_text2.setVisibility(INVISIBLE);
            if (!waveArray[i][2].equals("---")) {
                tv_text2.setText(Html.fromHtml("<u>" + waveArray[i][2] + "</u>"));
                tv_text2.setTextColor(Color.parseColor("#0000FF"));
            } else {
                tv_text2.setText(waveArray[i][2]);
                tv_text2.setTextColor(Color.parseColor("#A9A9A9"));
            }

            tv_text2.setOnClickListener(v -> {
                if (!waveArray[finalIndex1][2].equals("---")) {
                    String values = waveArray[finalIndex1][2];
                    if (values.length() == 1) {
                        values = "0" + values;
                    }
                    DialogUtil.showNumberPickerDialogSet(context, "", values, false,
                            (di, which) -> {
                                if (finalIndex1 == 0) {
                                    waveArray[finalIndex1][2] = String.format("%.3f", (Float.valueOf(which) / 1000));
                                } else {
                                    waveArray[finalIndex1][2] = which / 1000 + "";
                                }
                                tv_text2.setText(Html.fromHtml("<u>" + waveArray[finalIndex1][2] + "</u>"));
                            }, (di, which) -> {

                            });
                }
            });
            ll_wave.addView(view);
        }
    }

    /**
     * Only the options key decides between defaults and stored data; the wavelength JSON is parsed
     * on the assumption that it was saved with it.
     */
    void getParams() {
        String OptionsParams = SharedPreferenceUtils.getString("OptionsParams");
        String WavelengthsParams = SharedPreferenceUtils.getString("WavelengthsParams");
        // Defaults are built when the lookup returns this "" literal itself; any other string is
        // parsed as JSON.
        if (OptionsParams == "") {
            getDefaultParams();
        } else {
            Type typeOfT = new TypeToken<String[][]>() {
            }.getType();
            optionArray = new Gson().fromJson(OptionsParams, typeOfT);
            waveArray = new Gson().fromJson(WavelengthsParams, typeOfT);
            // Titles are overwritten after parsing, so they come from the string resources and not
            // from the stored JSON.
            waveArray[0][0] = getResources().getString(R.string.eye_title_segment);
            waveArray[1][0] = getResources().getString(R.string.eye_title_total);
            optionArray[0][0] = getResources().getString(R.string.eye_title_connector);
            optionArray[1][0] = getResources().getString(R.string.eye_title_first_connector);
            optionArray[2][0] = getResources().getString(R.string.eye_title_last_connector);
            optionArray[3][0] = getResources().getString(R.string.eye_title_first_splitter);
            optionArray[4][0] = getResources().getString(R.string.eye_title_second_splitter);
            optionArray[5][0] = getResources().getString(R.string.eye_title_third_splitter);
        }
    }

    /**
     * Starts from fresh arrays, so any edits are discarded. A non-empty EyeParams string is split
     * on single spaces, and its tokens 11, 12 and 13 decide whether the three splitter rows are
     * enabled.
     */
    void getDefaultParams() {
        optionArray = new String[6][3];
        waveArray = new String[2][3];
        String EyeParams = SharedPreferenceUtils.getString("EyeParams");
        String[] strings = new String[0];
        if (EyeParams != "") {
            strings = EyeParams.split(" ");
        }
        // Wavelength defaults: 0.182 and 0.320 for the segment row, 3 and 3 for the total row.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                waveArray[i] = new String[]{getResources().getString(R.string.eye_title_segment), "0.182", "0.320"};
            } else if (i == 1) {
                waveArray[i] = new String[]{getResources().getString(R.string.eye_title_total), "3", "3"};
            }
        }
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                // The connector row's second value is "---", so that cell can never be edited.
                optionArray[i] = new String[]{getResources().getString(R.string.eye_title_connector), "0.8", "---"};
            } else if (i == 1) {
                optionArray[i] = new String[]{getResources().getString(R.string.eye_title_first_connector), "0.8", "-40"};
            } else if (i == 2) {
                optionArray[i] = new String[]{getResources().getString(R.string.eye_title_last_connector), "0.8", "-40"};
            } else if (i == 3) {
                // A token of "0" disables the splitter row with "---" in both cells, and any other
                // token enables it with 18.4 and -40. Without EyeParams every splitter row is
                // disabled, and a non-empty string must have at least 14 tokens.
                if (strings.length > 0) {
                    Boolean isSplitter = strings[11].equals("0");
                    if (isSplitter) {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_first_splitter), "---", "---"};
                    } else {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_first_splitter), "18.4", "-40"};
                    }
                } else {
                    optionArray[i] = new String[]{getResources().getString(R.string.eye_title_first_splitter), "---", "---"};
                }
            } else if (i == 4) {
                if (strings.length > 0) {
                    Boolean isSplitter = strings[12].equals("0");
                    if (isSplitter) {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_second_splitter), "---", "---"};
                    } else {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_second_splitter), "18.4", "-40"};
                    }
                } else {
                    optionArray[i] = new String[]{getResources().getString(R.string.eye_title_second_splitter), "---", "---"};
                }
            } else if (i == 5) {
                if (strings.length > 0) {
                    Boolean isSplitter = strings[13].equals("0");
                    if (isSplitter) {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_third_splitter), "---", "---"};
                    } else {
                        optionArray[i] = new String[]{getResources().getString(R.string.eye_title_third_splitter), "18.4", "-40"};
                    }
                } else {
                    optionArray[i] = new String[]{getResources().getString(R.string.eye_title_third_splitter), "---", "---"};
                }
            }
        }
    }
}
