/*
 * Shows a modal dialog where the user edits a signed number of up to two integer and two decimal
 * digits with four single-digit pickers, and returns the result as an integer scaled by 100. The
 * input string is split at its sign and decimal point. That split decides which pickers are
 * visible and what each is preset to. On confirm, the visible pickers are summed by place value
 * and the sign label is applied. The OK listener receives that integer in place of the button id,
 * and the cancel listener gets the usual arguments.
 */
package com.brarero.foh_100_fr.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.foh_100.R;
import com.shawnlin.numberpicker.NumberPicker;

public class DialogUtil {

    /**
     * @param context  上下文
     * @param title    Dialog标题
     * @param value    默认值
     * @param unitStr  单位
     * @param oklistener  ok_listener
     * @param cancellistener  cancel_listener
     */
    public static void showNumberPickerDialogSet(Context context, String title, String value, String unitStr,
                                                 DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener) {
        // Picker visibility is the only record of the number's shape, because the confirm handler
        // reads back only visible pickers and a hidden picker adds nothing. For example, "5.3"
        // shows pickers 2 and 3 set to 5 and 3, and confirming unchanged yields 500 + 30 = 530.
        AlertDialog.Builder dialog_Builder = new AlertDialog.Builder(context);
        dialog_Builder.setTitle(title);  //设置弹出框标题

        //设置弹出框的自定义布局
        View custom_number_picker_dialog1 = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker_set1, null);
        NumberPicker number_picker_1 = custom_number_picker_dialog1.findViewById(R.id.number_picker);
        NumberPicker number_picker_2 = custom_number_picker_dialog1.findViewById(R.id.number_picker1);
        NumberPicker number_picker_3 = custom_number_picker_dialog1.findViewById(R.id.number_picker2);
        NumberPicker number_picker_4 = custom_number_picker_dialog1.findViewById(R.id.number_picker3);
        TextView tv_sign = custom_number_picker_dialog1.findViewById(R.id.tv_pre);
        TextView tv_point = custom_number_picker_dialog1.findViewById(R.id.tv_point);
        TextView tv_unit = custom_number_picker_dialog1.findViewById(R.id.tv_unit);
        tv_unit.setText(unitStr);
        // A minus is stripped and the sign label keeps its layout text, which the confirm handler
        // treats as negative only if it reads "-". Any other input gets an explicit "+".
        if (value.contains("-")) {
            value = value.replace("-", "");
            tv_sign.setVisibility(View.VISIBLE);
        } else {
            tv_sign.setText("+");
            tv_sign.setVisibility(View.VISIBLE);
        }
        // A plus is stripped so the digit parsing below sees no sign character.
        if (value.contains("+")) {
            value = value.replace("+", "");
        }

        // With a point, picker 3 always holds the first decimal digit and picker 4 is shown only
        // if there is a second. Only the first two characters of each side are read, and a
        // non-digit character makes the parse throw NumberFormatException.
        if (value.contains(".")) {
            tv_point.setVisibility(View.VISIBLE);
            String[] values = value.split("\\.");
            if (values[1].length() > 1) {
                number_picker_3.setVisibility(View.VISIBLE);
                number_picker_4.setVisibility(View.VISIBLE);
                char[] decimal_array = values[1].toCharArray();
                number_picker_3.setValue(Integer.valueOf(String.valueOf(decimal_array[0])));
                number_picker_4.setValue(Integer.valueOf(String.valueOf(decimal_array[1])));
            }else {
                number_picker_3.setVisibility(View.VISIBLE);
                number_picker_4.setVisibility(View.GONE);
                number_picker_3.setValue(Integer.parseInt(values[1]));
            }
            // Two or more integer digits fill pickers 1 and 2 (thousands and hundreds place). A
            // single digit goes to picker 2 alone with picker 1 hidden, so "7" and "07" both yield
            // 700.
            if (values[0].length() > 1) {
                number_picker_1.setVisibility(View.VISIBLE);
                number_picker_2.setVisibility(View.VISIBLE);
                char[] interger_array = values[0].toCharArray();
                number_picker_1.setValue(Integer.valueOf(String.valueOf(interger_array[0])));
                number_picker_2.setValue(Integer.valueOf(String.valueOf(interger_array[1])));
            } else {
                number_picker_1.setVisibility(View.GONE);
                number_picker_2.setVisibility(View.VISIBLE);
                number_picker_2.setValue(Integer.parseInt(values[0]));
            }
        } else {
            // Without a point both decimal pickers are hidden, so the result is the integer part
            // times 100; for example "12" gives 1200.
            tv_point.setVisibility(View.GONE);
            number_picker_3.setVisibility(View.GONE);
            number_picker_4.setVisibility(View.GONE);
            if (value.length() > 1) {
                number_picker_1.setVisibility(View.VISIBLE);
                number_picker_2.setVisibility(View.VISIBLE);
                char[] interger_array = value.toCharArray();
                number_picker_1.setValue(Integer.valueOf(String.valueOf(interger_array[0])));
                number_picker_2.setValue(Integer.valueOf(String.valueOf(interger_array[1])));
            } else {
                number_picker_1.setVisibility(View.GONE);
                number_picker_2.setVisibility(View.VISIBLE);
                number_picker_2.setValue(Integer.parseInt(value));
            }
        }
        dialog_Builder.setView(custom_number_picker_dialog1);
        // Dismissing first does not affect the reads below, since the lambda holds references to
        // the picker views.
        dialog_Builder.setPositiveButton(context.getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();
            int sign = 1;
            // The sign defaults to +1 and becomes -1 only when the visible sign label reads
            // exactly "-".
            if(tv_sign.getVisibility() == View.VISIBLE){
                if(tv_sign.getText().toString().equals("-")){
                    sign = -1;
                }else if(tv_sign.getText().toString().equals("+")){
                    sign = 1;
                }
            }

            // Place values 1000/100/10/1 make the result the entered decimal times 100: "12.34"
            // gives 1000 + 200 + 30 + 4 = 1234.
            int ret = 0;
            int _1000 = 0,_100 = 0,_10 = 0,_1 = 0;
            if(number_picker_1.getVisibility() == View.VISIBLE){
                _1000 = number_picker_1.getValue()*1000;
                ret += _1000;
            }
            if(number_picker_2.getVisibility() == View.VISIBLE){
                _100 = number_picker_2.getValue()*100;
                ret += _100;
            }
            if(number_picker_3.getVisibility() == View.VISIBLE){
                _10 = number_picker_3.getValue()*10;
                ret += _10;
            }
            if(number_picker_4.getVisibility() == View.VISIBLE){
                _1 = number_picker_4.getValue();
                ret += _1;
            }
            ret = ret*sign;
            // The computed value travels in the which argument, so callers must read it from there
            // rather than treat it as a button id.
            if (oklistener != null) {
                //将值返回给上层
                oklistener.onClick(dialog, ret);
            }
        });
        dialog_Builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (cancellistener != null) {
                cancellistener.onClick(dialog, which);
            }
        });
        // show() builds and displays the dialog in one call and nothing is returned, so results
        // reach the caller only through the listener callbacks.
        dialog_Builder.show();
    }

}
