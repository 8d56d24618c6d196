/*
 * Polls one ONU's measuring point in a repeating three-stage cycle: optical module power, then ONU
 * RSSI, then card info. Each request goes out through ServiceEngine, and its answer arrives as a
 * message on the activity's handler. Each stage is a retry runnable that sends up to three times,
 * 1500 ms apart. The matching reply cancels that runnable, resets the shared count and schedules
 * the next stage. After the card info reply, a new round starts 2000 ms later while isRun is set,
 * and a card temperature above Const.TEMPERATURE raises a warning dialog.
 */
package com.brarero.foh_100_fr.mvp.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MeasuringPointView;
import com.brarero.foh_100.widget.test.PonTopology2View;
import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

public class MeasuringPointActivity extends AppCompatActivity {
    private TextView test;
    private MeasuringPointView measuringPointView;
    private UserInfo userInfo;
    private PonTopology2View ponTopology2View;
    private GetOpticalModuleinfoReply tempReply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measuring_activity);
        test = findViewById(R.id.test);
        measuringPointView = findViewById(R.id.measuring_measuring_point_view);
        ponTopology2View = findViewById(R.id.ponTopology2View);
        Intent intent = getIntent();
        if (intent != null) {
            // The ONU id and port total used by every request and both views come from the
            // "userinfo" parcelable extra; without it nothing is registered and no polling starts.
            userInfo = intent.getExtras().getParcelable("userinfo");
            if (userInfo != null) {
                measuringPointView.setSize(this.userInfo.total);
                // More than one port draws the line on the left, otherwise on the right: a total
                // of 4 gives LINE_LEFT, a total of 1 gives LINE_RIGHT.
                ponTopology2View.setLineLeftOrRight(this.userInfo.total > 1 ? PonTopology2View.LINE_LEFT : PonTopology2View.LINE_RIGHT);
                test.setText(userInfo.onuId + "测量点光功率");
                // The handler is registered before the first request is scheduled so that no reply
                // can arrive unseen.
                ServiceEngine.getServiceEngine().addHandler(handler);
                isRun = true;
                LogcatUtil.d("-----------------------获取测量点光功率");
                getOpticalModuleInfo();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor on the main thread, so replies, retries and
     * the fields they touch (count, isRun, dialog) all run on that one thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
                if (reply.isSuccess()) {
                    // Only a successful reply whose flag is -1 advances the cycle; other
                    // successful replies are just kept in tempReply while the retry keeps running.
                    if (reply.flag == -1) {
                        count = 0;

                        handler.removeCallbacks(getOpticalModuleRetry);
                        measuringPointView.showPower(reply.getOLTRXPER(), reply.getONURXPWR());
                        ponTopology2View.setPower(reply.getOLTRXPER(), reply.getONURXPWR());
                        LogcatUtil.d("-----------------------获取ONURSSI");
                        handler.postDelayed(getOnuRssiRetry, 1500);
                    }

                    tempReply = reply;
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                // 获取到ONURSSI的回复
                GetOnuRssiReply reply = (GetOnuRssiReply) msg.obj;
                int onuid = userInfo.onuId;
                byte replyOnuId = reply.onuId;
                // A multi-part RSSI answer is waited out: with rssiTotal 3, only the reply whose
                // rssiIndex is also 3 stops the retry and moves on to card info.
                if (reply.rssiTotal == reply.rssiIndex) {
                    count = 0;
                    handler.removeCallbacks(getOnuRssiRetry);

                    LogcatUtil.d("-----------------------获取板卡信息");
                    handler.postDelayed(getCardInfoRetry, 1500);
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                count = 0;
                handler.removeCallbacks(getCardInfoRetry);

                // Runs on every card info reply, so while the card stays hot the open dialog gets
                // its text refreshed each round instead of being stacked.
                if (reply.getCardTemperatureValue() > Const.TEMPERATURE) {
                    ToastUtil.getInstance().toastShowS("温度超过75了");
                    showProgressDialog(reply.getCardTemperatureValue());
                }


                // isRun is cleared by a disconnect message or onDestroy; without it this post
                // would restart the cycle forever.
                if (isRun) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogcatUtil.d("-----------------------获取测量点光功率");
                            getOpticalModuleInfo();
                        }
                    }, 2000);

                }

            } else if (msg.obj instanceof DisConnectSendMsg) {
                // Only stops the next round from being scheduled; retries that are already posted
                // still run their remaining attempts.
                isRun = false;
                handler.removeCallbacks(runnable);
            }
        }
    };
    /**
     * Nothing is sent right away: the first optical request goes out 1500 ms later from
     * getOpticalModuleRetry, which relies on count having been reset to 0 beforehand.
     */
    private void getOpticalModuleInfo() {
        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
        handler.postDelayed(getOpticalModuleRetry, 1500);

    }
    /**
     * One counter is shared by all three retry runnables; this works because each stage is
     * scheduled only after the previous stage's reply resets it to 0.
     */
    private int count = 0;
    /**
     * Each retry runnable sends its request and runs again 1500 ms later, raising count from 0 to
     * 3. After that, every further run only logs the failure.
     */
    private Runnable getOpticalModuleRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取测量点光功率失败");
            } else {
                count++;
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) userInfo.onuId));
                handler.postDelayed(this, 1500);
            }
        }
    };

    /**
     * Same pattern for RSSI; the request carries no ONU id, and count starts at 0 because the
     * optical reply reset it.
     */
    private Runnable getOnuRssiRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
            } else {
                count++;
                ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                handler.postDelayed(this, 1500);
            }
        }
    };
    /**
     * Same pattern for card info, started by the final RSSI reply.
     */
    private Runnable getCardInfoRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
            } else {
                count++;
                ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
                handler.postDelayed(this, 1500);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogcatUtil.d("退出测量点界面");
        // Unregistering first stops new replies from scheduling more work before the pending
        // callbacks are cleared.
        ServiceEngine.getServiceEngine().removeHandler(handler);
        isRun = false;
        handler.removeCallbacks(runnable);
        // A null token removes every pending post on this handler, including all retry runnables
        // and the anonymous 2000 ms restart.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * builder is non-null only while the warning dialog is open; the Cancel button resets it so
     * the next overheat builds a fresh dialog.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView textView;
    /**
     * The first call builds and shows a non-cancelable dialog around textView; later calls while
     * it is open only rewrite textView with the new temperature.
     */
    public void showProgressDialog(double temperature) {
        if (builder == null) {
            LogcatUtil.d("build为空");
            textView = new TextView(this);
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temperature);
            textView.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setView(textView);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            dialog = builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temperature + "℃");
        }
    }
    private boolean isRun = false;
    /**
     * Logs and reposts itself every 3000 ms once started; both removeCallbacks(runnable) calls
     * stop it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
            handler.postDelayed(this, 3000);

        }
    };
}
