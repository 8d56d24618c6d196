/*
 * Builds and shows dialogs and passes the user's choice to caller-supplied listeners. Each call
 * creates a fresh dialog and keeps no state between calls. The ONU info dialogs color the status
 * text by the 1 to 8 codes that CommandUtil.getStateCode produces. The number-picker dialogs hand
 * the chosen reading to the ok listener as an int scaled by 1000, passed in its which argument
 * instead of a button constant.
 */
package com.brarero.foh_100.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.StringUtil;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Being abstract, it cannot be instantiated; every method is static.
 */
public abstract class DialogUtil {
    /**
     * 信息提示对话框
     */
    public static void showCommonAlertDialog(Context context, String title, String content) {
        // The single OK button only closes the dialog; nothing is reported back to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Either listener may be null. Cancel dismisses explicitly before calling cancelListener; the
     * OK handler hands the dialog and button constant to okListener without calling dismiss
     * itself.
     */
    public static void showCommonOkCancelAlertDialog(Context context, String title, String content, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
            }
        });
        builder.show();
    }


    /**
     * Shows a port's state and, for a non-null userInfo, its ONU details. ReTest dismisses and
     * then calls okListener, which must be non-null, and Close only dismisses.
     */
    public static void showOnuInfoDialog(Context context, int port, int onuStatuA, String statusStr, final UserInfo userInfo, final DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_onu_info, null);
        TextView portTextView = contentView.findViewById(R.id.tv_port);
        portTextView.setText("Port " + port);
        TextView tvStatus = contentView.findViewById(R.id.tv_status);
        tvStatus.setText(statusStr);
        if (userInfo != null) {
            TextView onuTextView = contentView.findViewById(R.id.common_show_onu_id_tv);
            // Concatenating with an empty string makes the call pass text; if onuId is an int,
            // passing it directly would pick setText(int), which looks up a string resource id.
            onuTextView.setText(userInfo.onuId + "");
            TextView loidtV = contentView.findViewById(R.id.common_show_loid_tv);
            loidtV.setText(userInfo.loid);
            TextView snTv = contentView.findViewById(R.id.common_show_sn_tv);
            snTv.setText(userInfo.sn);
            TextView pwtv = contentView.findViewById(R.id.common_show_pass_tv);
            pwtv.setText(userInfo.password);
            TextView mactv = contentView.findViewById(R.id.common_show_mac_tv);
            mactv.setText(userInfo.mac);
            TextView acc1 = contentView.findViewById(R.id.common_show_pppoe_account_tv1);
            TextView acc2 = contentView.findViewById(R.id.common_show_pppoe_account_tv2);
            TextView acc3 = contentView.findViewById(R.id.common_show_pppoe_account_tv3);
            // A null array blanks all three account fields. Otherwise the array needs at least
            // three entries, and only the first three are shown.
            if (userInfo.pppoeAccounts == null) {
                acc1.setText("");
                acc2.setText("");
                acc3.setText("");
            } else {
                acc1.setText(userInfo.pppoeAccounts[0]);
                acc2.setText(userInfo.pppoeAccounts[1]);
                acc3.setText(userInfo.pppoeAccounts[2]);
            }
            TextView tvOnurxpwr = contentView.findViewById(R.id.common_show_1490_r_optical_power_tv);
            // A value StringUtil.is0 accepts is shown blank; any other gets a dBm suffix, so -18.5
            // displays as "-18.5dBm".
            String tempOnurxpwr = StringUtil.is0(userInfo.onurxpwr) ? "" : userInfo.onurxpwr + "dBm";
            tvOnurxpwr.setText(tempOnurxpwr);
            TextView tvOltRxPwr = contentView.findViewById(R.id.common_show_1310_s_optical_power_tv);
            String tempOltRxPwrStr = StringUtil.is0(userInfo.oltrxpwr) ? "" : userInfo.oltrxpwr + "dBm";
            tvOltRxPwr.setText(tempOltRxPwrStr);
        }


        // unknown status codes keep the default text color
        Integer color = null;
        // The codes match CommandUtil.getStateCode, where -1 means the string matched no state;
        // that case is shown in black.
        if (onuStatuA == -1) {
            color = context.getResources().getColor(R.color.colorBlack);
        } else if (onuStatuA == 1) {
            // 1: presence (green)  在线绿色
            color = context.getResources().getColor(R.color.lime_green);
        } else if (onuStatuA == 2) {
            // 2: unregistered (orange)
            color = context.getResources().getColor(R.color.dark_orange);
        } else if (onuStatuA == 3) {
            // 3: close 掉电
            color = context.getResources().getColor(R.color.doder_blue);
        } else if (onuStatuA == 4) {
            // 4: idle (gray)  空闲灰色
            color = context.getResources().getColor(R.color.textColorGray);
        } else if (onuStatuA == 5) {
            // 5: break out(red) 断纤
            color = context.getResources().getColor(R.color.colorRed2);
        } else if (onuStatuA == 6) {
            // 6: fall  脱落
            color = context.getResources().getColor(R.color.colorAccent);
        } else if (onuStatuA == 7) {
            // 7: malice 恶意ONU
            color = context.getResources().getColor(R.color.blue_violet);
        } else if (onuStatuA == 8) {
            // 8: Long glow
            color = context.getResources().getColor(R.color.olive);
        }

        // The boxed Integer lets null mean no color was chosen, which a primitive int could not
        // tell apart from a real color value.
        if (color != null) {
            tvStatus.setTextColor(color);
        }

        LinearLayout layoutOnu = contentView.findViewById(R.id.ll_onu);

        // Without userInfo none of the detail fields were filled, so the whole block is hidden
        // instead of showing empty rows.
        if (userInfo == null) {
            layoutOnu.setVisibility(View.GONE);
        }
        builder.setView(contentView);
        // ReTest takes the negative slot and Close the positive slot, so their position on screen
        // follows the dialog's button roles, not the order of these calls.
        builder.setNegativeButton("ReTest", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Works like the overload above, but leftBtn sets the left button's label. Here pppoeAccounts
     * is indexed without a null check, so a non-null userInfo must carry an array of at least
     * three entries.
     */
    public static void showOnuInfoDialog(Context context, int port, int onuStatuA, String statusStr, final UserInfo userInfo, String leftBtn, final DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_onu_info, null);
        TextView portTextView = contentView.findViewById(R.id.tv_port);
        portTextView.setText("Port " + port);
        TextView tvStatus = contentView.findViewById(R.id.tv_status);
        tvStatus.setText(statusStr);
        if (userInfo != null) {
            TextView onuTextView = contentView.findViewById(R.id.common_show_onu_id_tv);
            onuTextView.setText(userInfo.onuId + "");
            TextView loidtV = contentView.findViewById(R.id.common_show_loid_tv);
            loidtV.setText(userInfo.loid);
            TextView snTv = contentView.findViewById(R.id.common_show_sn_tv);
            snTv.setText(userInfo.sn);
            TextView pwtv = contentView.findViewById(R.id.common_show_pass_tv);
            pwtv.setText(userInfo.password);
            TextView mactv = contentView.findViewById(R.id.common_show_mac_tv);
            mactv.setText(userInfo.mac);
            TextView acc1 = contentView.findViewById(R.id.common_show_pppoe_account_tv1);
            TextView acc2 = contentView.findViewById(R.id.common_show_pppoe_account_tv2);
            TextView acc3 = contentView.findViewById(R.id.common_show_pppoe_account_tv3);
            acc1.setText(userInfo.pppoeAccounts[0]);
            acc2.setText(userInfo.pppoeAccounts[1]);
            acc3.setText(userInfo.pppoeAccounts[2]);
            TextView tvOnurxpwr = contentView.findViewById(R.id.common_show_1490_r_optical_power_tv);
            String tempOnurxpwr = StringUtil.is0(userInfo.onurxpwr) ? "" : userInfo.onurxpwr + "dBm";
            tvOnurxpwr.setText(tempOnurxpwr);
            TextView tvOltRxPwr = contentView.findViewById(R.id.common_show_1310_s_optical_power_tv);
            String tempOltRxPwrStr = StringUtil.is0(userInfo.oltrxpwr) ? "" : userInfo.oltrxpwr + "dBm";
            tvOltRxPwr.setText(tempOltRxPwrStr);
        }


        // unknown status codes keep the default text color
        Integer color = null;
        if (onuStatuA == -1) {
            color = context.getResources().getColor(R.color.colorBlack);
        } else if (onuStatuA == 1) {
            // 1: presence (green)  在线绿色
            color = context.getResources().getColor(R.color.lime_green);
        } else if (onuStatuA == 2) {
            // 2: unregistered (orange)
            color = context.getResources().getColor(R.color.dark_orange);
        } else if (onuStatuA == 3) {
            // 3: close 掉电
            color = context.getResources().getColor(R.color.doder_blue);
        } else if (onuStatuA == 4) {
            // 4: idle (gray)  空闲灰色
            color = context.getResources().getColor(R.color.textColorGray);
        } else if (onuStatuA == 5) {
            // 5: break out(red) 断纤
            color = context.getResources().getColor(R.color.colorRed2);
        } else if (onuStatuA == 6) {
            // 6: fall  脱落
            color = context.getResources().getColor(R.color.colorAccent);
        } else if (onuStatuA == 7) {
            // 7: malice 恶意ONU
            color = context.getResources().getColor(R.color.blue_violet);
        } else if (onuStatuA == 8) {
            // 8: Long glow
            color = context.getResources().getColor(R.color.olive);
        }

        if (color != null) {
            tvStatus.setTextColor(color);
        }

        LinearLayout layoutOnu = contentView.findViewById(R.id.ll_onu);

        if (userInfo == null) {
            layoutOnu.setVisibility(View.GONE);
        }
        builder.setView(contentView);
        // The listener runs after the dismiss and must be non-null.
        builder.setNegativeButton(leftBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * The title comes from R.string.tip, and the message goes into the custom layout's tv_msg
     * instead of setMessage. With no cancel button, okListener (which must be non-null) is the
     * only callback, and closing by back press or an outside touch calls nothing.
     */
    public static void showTipUpgradeDialog(Context context, String str, final DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.tip));
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tip_dialog, null);
        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        tvMsg.setText(str);
        builder.setView(contentView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });
        builder.show();
    }

    /**
     * Returns the shown dialog so the caller can move it with setProgress within 0 to 100 and must
     * dismiss it. Because it is not cancelable, back presses do not close it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context); // 进度条
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
        return progressDialog;
    }

    public static void showCheckOptionDialog(Context context, String title, final View.OnClickListener emptyListener, final View.OnClickListener testListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_option, null);
        builder.setView(view);
        // show() runs before the buttons are wired because it returns the AlertDialog their
        // handlers need for dismissal; buttons inside a custom view do not close the dialog on
        // their own.
        AlertDialog dialog = builder.show();
        // Each button dismisses first and then calls its listener; both listeners must be
        // non-null.
        view.findViewById(R.id.btn_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                emptyListener.onClick(view);
            }
        });
        view.findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                testListener.onClick(view);
            }
        });
    }

    /**
     * Works like the overload above with caller-chosen labels: btn_empty always goes with
     * emptyListener and btn_test with testListener, whatever text they are given.
     */
    public static void showCheckOptionDialog(Context context, String title, String leftBtn, String rightBtn, final View.OnClickListener emptyListener, final View.OnClickListener testListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_option, null);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        Button left = view.findViewById(R.id.btn_empty);
        left.setText(leftBtn);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                emptyListener.onClick(view);
            }
        });
        Button right = view.findViewById(R.id.btn_test);
        right.setText(rightBtn);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                testListener.onClick(view);
            }
        });
    }


    /**
     * Lets the user edit a signed decimal reading digit by digit, with up to two integer digits
     * and three fraction digits. When isOltRx is true the sign comes from the +/- picker;
     * otherwise it comes from the tvPre prefix, whose visibility follows the default value's minus
     * sign. defaultValue must be non-null and hold only digits, at most one point and minus signs.
     */
    public static void showNumberPickerDialogSet(Context context, String title, String defaultValue, boolean isOltRx, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker_set, null);
        NumberPicker numberPicker = view.findViewById(R.id.number_picker);
        NumberPicker numberPicker1 = view.findViewById(R.id.number_picker1);
        NumberPicker numberPicker2 = view.findViewById(R.id.number_picker2);
        NumberPicker numberPicker3 = view.findViewById(R.id.number_picker3);
        NumberPicker numberPicker4 = view.findViewById(R.id.number_picker4);
        final NumberPicker numberPicker11 = view.findViewById(R.id.number_picker11);
        // Value 1 of this picker is treated as "-" and any other value as "+", both when it is set
        // from the default and when it is read at OK.
        String[] displayedValues = new String[]{"+", "-"};
        numberPicker11.setDisplayedValues(displayedValues);
        final TextView tvPre = view.findViewById(R.id.tv_pre);
        final TextView tvPoint = view.findViewById(R.id.tv_point);
        if (!isOltRx) {
            numberPicker11.setVisibility(View.GONE);
            tvPre.setVisibility(View.VISIBLE);
        } else {
            numberPicker11.setVisibility(View.VISIBLE);
            tvPre.setVisibility(View.GONE);
        }
        // Every minus sign is stripped, so only digits and the point remain. The sign is kept
        // separately, in tvPre's visibility or numberPicker11's value.
        String temp = defaultValue;
        if (defaultValue.contains("-")) {
            temp = defaultValue.replace("-", "");
            if (!isOltRx) {
                tvPre.setVisibility(View.VISIBLE);
            } else {
                numberPicker11.setValue(1);
            }
        } else {
            if (!isOltRx) {
                tvPre.setVisibility(View.GONE);
            } else {
                numberPicker11.setValue(0);
            }
        }

        // Fraction digits go by position to numberPicker2, 3 and 4, and unused ones are hidden.
        // With more than three digits only the first three are read, and a non-digit character
        // makes Integer.valueOf throw NumberFormatException. For example "12.5" splits into "12"
        // and "5", so only numberPicker2 shows, set to 5.
        if (temp.contains(".")) {
            tvPoint.setVisibility(View.VISIBLE);
            String[] strings = temp.split("\\.");
            if (strings[1].length() > 1) {
                if (strings[1].length() == 2) {
                    numberPicker2.setVisibility(View.VISIBLE);
                    numberPicker3.setVisibility(View.VISIBLE);
                    numberPicker4.setVisibility(View.GONE);
                    char[] strings1 = strings[1].toCharArray();
                    numberPicker2.setValue(Integer.valueOf(String.valueOf(strings1[0])));
                    numberPicker3.setValue(Integer.valueOf(String.valueOf(strings1[1])));
                } else {
                    numberPicker2.setVisibility(View.VISIBLE);
                    numberPicker3.setVisibility(View.VISIBLE);
                    numberPicker4.setVisibility(View.VISIBLE);
                    char[] strings1 = strings[1].toCharArray();
                    numberPicker2.setValue(Integer.valueOf(String.valueOf(strings1[0])));
                    numberPicker3.setValue(Integer.valueOf(String.valueOf(strings1[1])));
                    numberPicker4.setValue(Integer.valueOf(String.valueOf(strings1[2])));
                }
            } else {
                numberPicker2.setVisibility(View.VISIBLE);
                numberPicker3.setVisibility(View.GONE);
                numberPicker4.setVisibility(View.GONE);
                numberPicker2.setValue(Integer.valueOf(strings[1]));
            }
            // The integer part fills numberPicker (tens) and numberPicker1 (units). A single digit
            // hides the tens picker, so "7.25" shows units 7 and fraction pickers 2 and 5.
            if (strings[0].length() > 1) {
                numberPicker.setVisibility(View.VISIBLE);
                numberPicker1.setVisibility(View.VISIBLE);
                char[] strings1 = strings[0].toCharArray();
                numberPicker.setValue(Integer.valueOf(String.valueOf(strings1[0])));
                numberPicker1.setValue(Integer.valueOf(String.valueOf(strings1[1])));
            } else {
                numberPicker.setVisibility(View.GONE);
                numberPicker1.setVisibility(View.VISIBLE);
                numberPicker1.setValue(Integer.valueOf(strings[0]));
            }
        } else {
            // With no point, the point and all fraction pickers are hidden; "15" sets tens 1 and
            // units 5 and yields 15000 at OK.
            tvPoint.setVisibility(View.GONE);
            numberPicker2.setVisibility(View.GONE);
            numberPicker3.setVisibility(View.GONE);
            numberPicker4.setVisibility(View.GONE);
            if (temp.length() > 1) {
                numberPicker.setVisibility(View.VISIBLE);
                numberPicker1.setVisibility(View.VISIBLE);
                char[] strings1 = temp.toCharArray();
                numberPicker.setValue(Integer.valueOf(String.valueOf(strings1[0])));
                numberPicker1.setValue(Integer.valueOf(String.valueOf(strings1[1])));
            } else {
                numberPicker.setVisibility(View.GONE);
                numberPicker1.setVisibility(View.VISIBLE);
                numberPicker1.setValue(Integer.valueOf(temp));
            }

        }
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            int temp1 = 0;
            // After setup tvPre is never visible when isOltRx is true, and numberPicker11 is
            // hidden when it is false. So at most one of temp1 and temp2 is -1, and their product
            // carries the sign.
            temp1 = (tvPre.getVisibility() == View.VISIBLE ? -1 : 1);
            int testValue = 0;
            // Only visible pickers add their weighted digit, so visibility decides which digits
            // count. For example, with isOltRx false and default "-12.5", tvPre gives -1 and
            // pickers 1, 2 and 5 give 10000 + 2000 + 500 = 12500, so the result is -12500.
            if (numberPicker.getVisibility() == View.VISIBLE) {
                testValue = testValue + numberPicker.getValue() * 10000;
            }
            if (numberPicker1.getVisibility() == View.VISIBLE) {
                testValue = testValue + numberPicker1.getValue() * 1000;
            }
            if (numberPicker2.getVisibility() == View.VISIBLE) {
                testValue = testValue + numberPicker2.getValue() * 100;
            }
            if (numberPicker3.getVisibility() == View.VISIBLE) {
                testValue = testValue + numberPicker3.getValue() * 10;
            }
            if (numberPicker4.getVisibility() == View.VISIBLE) {
                testValue = testValue + numberPicker4.getValue() * 1;
            }
            int temp2 = (numberPicker11.getVisibility() == View.VISIBLE && numberPicker11.getValue() == 1 ? -1 : 1);
            testValue *= temp1 * temp2;
            if (okListener != null) {
                // The scaled value goes in the which parameter, so okListener must read it from
                // there and not treat it as a button id.
                okListener.onClick(dialog, testValue);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {

            dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(dialog, which);
            }
        });
        builder.show();
    }


    /**
     * Expects defaultValue in the form "1." followed by three digits, such as "1.467". It edits
     * those three digits and returns the whole value times 1000 through okListener's which
     * argument.
     */
    public static void showNumberPickerDialog(Context context, String defaultValue, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_test_ior));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);
        NumberPicker numberPicker = view.findViewById(R.id.number_picker);
        NumberPicker numberPicker1 = view.findViewById(R.id.number_picker1);
        NumberPicker numberPicker2 = view.findViewById(R.id.number_picker2);

        // Removing "1." from "1.467" leaves 467, which splits into 467 / 100 = 4, 467 % 100 / 10 =
        // 6 and 467 % 10 = 7 for the three pickers.
        int temp = Integer.valueOf(defaultValue.replace("1.", ""));
        numberPicker.setValue(temp / 100);
        numberPicker1.setValue(temp % 100 / 10);
        numberPicker2.setValue(temp % 10);

        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okListener != null) {
                    // The leading 1 is restored as 1000, so pickers 4, 6, 7 give 1000 + 400 + 60 +
                    // 7 = 1467.
                    okListener.onClick(dialog, 1000 + numberPicker.getValue() * 100 + numberPicker1.getValue() * 10 + numberPicker2.getValue());
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
            }
        });
        builder.show();
    }

}
