/*
 * Runs a live rogue-ONU detection screen driven by messages exchanged with ServiceEngine. onCreate
 * registers the handler and asks for the connection status. A connected status reply makes the
 * handler send RogueOnuSignal(3), or RogueOnuSignal(5) once isExit is set, tagged with the type
 * taken from the intent. Later detection replies update the error count and show or hide the alarm
 * layout, and card replies above Const.TEMPERATURE raise a temperature dialog. Leaving sends a
 * close FunctionReadMsg, shows a blocking progress dialog and finishes two seconds later;
 * onDestroy unregisters the handler.
 */
package com.brarero.foh_100_fr.mvp.always;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.AlwaysGlowingView;
import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

public class AlwaysActivity extends AppCompatActivity {
    private ImageView imageView;
    private ConstraintLayout constraintLayout;
    private TextView textView;
    private AlwaysGlowingView alwaysGlowingView;
    /**
     * Counts detection replies in a row with byteErrNum above 10 (PON mode 0 only); any reply at
     * 10 or below resets it to 0.
     */
    private int count;
    /**
     * Counts low-error replies since the layout was last shown or hidden; it is cleared whenever
     * either happens, but a high reply alone does not clear it.
     */
    private int count2;
    private TextView temperatureTV;
    private AlertDialog.Builder builder;
    private ProgressDialog progressDialog;
    private TextView msg;
    /**
     * Built on the activity's thread, so it runs on the main looper and may touch views; it
     * dispatches on the runtime type of msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetConnectStatusSendMsg){
                // A disconnected status sends nothing, so detection never starts.
                if (((GetConnectStatusSendMsg)msg.obj).isConnect){
                    // isExit is only set from the toolbar home button, so after that a later
                    // connected status sends signal 5 instead of 3.
                    if (isExit){
                        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(5);
                        rogueOnuSignal.setType(type);
                        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);
                    }else {
                        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);
                        rogueOnuSignal.setType(type);
                        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);
                    }
                }
            }else if (msg.obj instanceof RogueOnuReadReply){
                RogueOnuReadReply reply = (RogueOnuReadReply) msg.obj;
                // only detection values (operation type 4) are displayed
                if (reply.operationType == 0x04) {
                    int byteErrNum = CalculationUtil.byteArrayToInt(reply.byteErrNum);
                    // Mode 0 debounces on the error count; any other mode trusts the reply's
                    // isRogue flag directly.
                    if (MyApplication.getMyApplication().getPonMode() == 0){
                        if (byteErrNum > 10) {
                            count++;
                        }else {
                            count2++;
                            count = 0;
                        }
                        // Example: errors 12 then 15 take count to 1 then 2, so the layout
                        // appears; then 3 and 4 take count2 to 1 then 2, so it is hidden.
                        if (count > 1) {
                            count2 = 0;
                            LogcatUtil.d("有流氓猫");
                            constraintLayout.setVisibility(View.VISIBLE);
                        }
                        if (count2 > 1 ){
                            count2 = 0;
                            constraintLayout.setVisibility(View.GONE);
                        }
                        // The raw count is shown for every detection reply, whether or not the
                        // visibility changed.
                        textView.setText("" + byteErrNum);
                    }else {
                        if (reply.isRogue == 1) {
                            constraintLayout.setVisibility(View.VISIBLE);
                        } else {
                            constraintLayout.setVisibility(View.GONE);
                        }
                        textView.setText("" + byteErrNum);
                    }
                }
            }else if (msg.obj instanceof GetCardInfoReply){
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Each hot reply calls showProgressDialog; while a dialog is open, later calls
                // only refresh its text.
                if (reply.getCardTemperatureValue() > Const.TEMPERATURE){
                    showProgressDialog(reply.getCardTemperatureValue());
                }
            }
        }
    };
    /**
     * Overwritten in onCreate by the intent extra, which falls back to 0, not to this initial
     * value.
     */
    private int type = 1;
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.always_activity);
        // Registering before sending the request lets the handler receive the status reply.
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
        imageView = findViewById(R.id.always_ponTopologyView);
        constraintLayout = findViewById(R.id.linearLayout);
        alwaysGlowingView = findViewById(R.id.always_glowing_view);
        textView = findViewById(R.id.always_show_byte_err_num);
        msg = findViewById(R.id.msg);
        type = getIntent().getIntExtra("type", 0);
        // Types 0 and 1 set both title and message; type 1 also hides part of the glowing view and
        // swaps the topology image; type 2 sets only the title; other values keep the layout
        // defaults.
        if (type == 0){
            getSupportActionBar().setTitle(getResources().getString(R.string.rogue_cat_continuous_output_detection_mode));
            msg.setText(getResources().getString(R.string.rogue_cat_type1));
        }else if (type == 1){
            getSupportActionBar().setTitle(getResources().getString(R.string.rogue_cat_random_rogue_ONU_detection_mode_before_second_splitter));
            alwaysGlowingView.hide3();
            imageView.setImageResource(R.drawable.ic_pontopology2);
            msg.setText(getResources().getString(R.string.rogue_cat_type2));
        }else if (type == 2){
            getSupportActionBar().setTitle(getResources().getString(R.string.rogue_cat_random_rogue_ONU_detection_mode_after_second_splitter));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //点击了工具栏的返回键，可以在这里执行后退操作
        if (item.getItemId() == android.R.id.home){
            isExit = true;
            close();
        }
        // Consumes every menu item, not only home.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the pending finish runnable if the activity is destroyed before the two
        // seconds pass.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close(){
        LogcatUtil.d("正在退出流氓猫");
         // Each call creates a new dialog and overwrites the field, so onDestroy can dismiss only
         // the most recent one.
         progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.tips);
        progressDialog.setMessage(getResources().getString(R.string.rogue_cat_exit_rogue_cat_detection));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        // finish runs 2000 ms after the close command is sent, whatever the service replies.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    public void showProgressDialog(double temperature){
        // A null builder means no alarm dialog is open; the cancel button nulls it so the next hot
        // reply builds a new dialog.
        if (builder == null){
            LogcatUtil.d("build为空");
            //居中显示
            temperatureTV = new TextView(this);
            temperatureTV.setText(getResources().getString(R.string.temperature_alarm)+temperature);
            temperatureTV.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setView(temperatureTV);
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            builder.show();
        }else {
            LogcatUtil.d("build不为空");
            // Only the text view is updated; the dialog already on screen shows the new value.
            temperatureTV.setText(getResources().getString(R.string.temperature_alarm)+temperature+"℃");
        }
        LogcatUtil.d(temperature);
    }
}
