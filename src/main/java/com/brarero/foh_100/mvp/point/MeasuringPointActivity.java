/*
 * Polls one ONU's measuring-point optical power in a repeating three-stage cycle: optical module
 * info, then ONU RSSI, then card info, then a 2 s pause before the cycle starts again. Requests go
 * to ServiceEngine, and replies come back as Message objects on the registered handler. The
 * handler cancels the pending retry for the current stage and schedules the next stage. The three
 * retry runnables share one counter, which each successful stage resets. A card temperature above
 * 80 opens a non-cancelable warning dialog, and a disconnect message or onDestroy stops the cycle.
 */
package com.brarero.foh_100.mvp.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MeasuringPointView;
import com.brarero.foh_100.widget.test.PonTopology2View;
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
    private MeasuringPointView measuringPointView;
    private UserInfo userInfo;
    private TextView test;
    /**
     * Created on the thread that constructs the activity, so every reply and every posted runnable
     * here runs on the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getOpticalModuleinfoReply = (GetOpticalModuleinfoReply) msg.obj;
                if (getOpticalModuleinfoReply.isSuccess()) {
                    // Only a reply with flag -1 moves the cycle on; any other successful reply
                    // leaves the retry running.
                    if (getOpticalModuleinfoReply.flag == -1) {
                        count = 0;
                        handler.removeCallbacks(getOpticalModuleRetry);
                        measuringPointView.showPower(getOpticalModuleinfoReply.getOLTRXPER(), getOpticalModuleinfoReply.getONURXPWR());
                        ponTopology2View.setPower(getOpticalModuleinfoReply.getOLTRXPER(), getOpticalModuleinfoReply.getONURXPWR());
                        LogcatUtil.d("-----------------------获取ONURSSI");
                        // The RSSI stage starts 1.5 s later with three fresh attempts, since count
                        // was just reset.
                        handler.postDelayed(getOnuRssiRetry, 1500);
                    }
                    tempReply = getOpticalModuleinfoReply;
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply getOnuRssiReply = (GetOnuRssiReply) msg.obj;
                int onuId = userInfo.onuId;
                byte id = getOnuRssiReply.onuId;
                // RSSI may arrive in several parts. The cycle moves on only when the index reaches
                // the total; earlier parts leave the retry pending.
                if (getOnuRssiReply.rssiTotal == getOnuRssiReply.rssiIndex) {
                    count = 0;
                    handler.removeCallbacks(getOnuRssiRetry);
                    LogcatUtil.d("-----------------------获取板卡信息");
                    handler.postDelayed(getCardInfoRetry, 1500);
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                //获取板卡信息
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                count = 0;
                handler.removeCallbacks(getCardInfoRetry);
                if (getCardInfoReply.getCardTemperatureValue() > 80.0) {
                    ToastUtil.getInstance().toastShowS("温度超过75了");
                    showProgressDialog(getCardInfoReply.getCardTemperatureValue());
                }
                // isRun gates the restart, so after a disconnect or onDestroy the current cycle
                // ends here.
                if (isRun) {
                    //2秒后再次获取
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogcatUtil.d("-----------------------获取测量点光功率");
                            getOpticalModuleInfo();
                        }
                    }, 2000);
                }
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // Clearing isRun stops the cycle at its next card-info reply; retries already
                // posted still run.
                isRun = false;
                handler.removeCallbacks(runnable);
            }
        }
    };
    private TextView textView;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private GetOpticalModuleinfoReply tempReply;
    private PonTopology2View ponTopology2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measuring_activity);
        test = findViewById(R.id.test);
        measuringPointView = findViewById(R.id.measuring_measuring_point_view);
        ponTopology2View = findViewById(R.id.ponTopology2View);
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = intent.getExtras().getParcelable("userinfo");
            if (userInfo != null) {
                // A total above 1 selects the left-hand topology line; a single point uses the
                // right-hand one.
                measuringPointView.setSize(userInfo.total);
                ponTopology2View.setLineLeftOrRight(userInfo.total > 1 ? PonTopology2View.LINE_LEFT : PonTopology2View.LINE_RIGHT);
                test.setText(userInfo.onuId + "测量点光功率");
                ServiceEngine.getServiceEngine().addHandler(handler);
                isRun = true;
                LogcatUtil.d("-----------------------获取测量点光功率");
                getOpticalModuleInfo();
            }
        }
    }



    private void getOpticalModuleInfo() {
        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
        // The first request is sent by the retry runnable itself, 1.5 s from now.
        handler.postDelayed(getOpticalModuleRetry, 1500);
    }

    //获取测量点光功率 重试
    private int count = 0;

    private Runnable getOpticalModuleRetry = new Runnable() {
        @Override
        public void run() {
            // Allows three sends per stage. Runs that find count at 0, 1 and 2 send a request and
            // repost; the run that finds 3 stops, since no reply arrived.
            if (count > 2) {
                LogcatUtil.d("获取测量点光功率失败");
                return;
            }
            count++;
            ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) userInfo.onuId));
            // Reposts itself every 1.5 s until a reply removes it with removeCallbacks.
            handler.postDelayed(this, 1500);
        }
    };
    //获取ONURssi 重试
    private Runnable getOnuRssiRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
                return;
            }
            count++;
            ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
            handler.postDelayed(this, 1500);
        }
    };
    //获取获取板卡信息 重试
    private Runnable getCardInfoRetry = new Runnable() {
        @Override
        public void run() {

            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
                return;
            }
            count++;
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            handler.postDelayed(this, 1500);
        }
    };


    private boolean isRun = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogcatUtil.d("退出测量点界面");
        ServiceEngine.getServiceEngine().removeHandler(handler);
        isRun = false;
        handler.removeCallbacks(runnable);
        // A null token removes every pending runnable and message, including any retry and the 2 s
        // restart.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            // Dismissed so the dialog window does not outlive the activity.
            dialog.dismiss();
        }
    }

    public void showProgressDialog(double temperature) {
        // builder doubles as an open-dialog flag. The first high reading builds and shows the
        // dialog, and later readings only update its text.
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
                    // Clearing builder lets the next high reading show a new dialog.
                    builder = null;
                }
            });
            dialog = builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temperature + "℃");
        }
    }
}
