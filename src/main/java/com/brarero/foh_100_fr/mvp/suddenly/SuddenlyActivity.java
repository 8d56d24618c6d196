/*
 * Runs rogue ONU detection against the service engine. On creation it registers a handler and asks
 * for the connection status; once connected, the handler sends a rogue ONU signal. Replies then
 * flow back through the same handler, which shows or hides the warning panel, shows the error
 * count, updates the topology view, collects LOID entries into the list and raises an
 * over-temperature dialog. Leaving goes through close, which sends the close function and finishes
 * after a delay, and onDestroy unregisters the handler.
 */
package com.brarero.foh_100_fr.mvp.suddenly;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.common.CommonPatternAdapter;
import com.brarero.foh_100.widget.OLTONUView;
import com.brarero.foh_100.widget.test.PonTopologyView;
import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class SuddenlyActivity extends AppCompatActivity {

    private TextView textView;

    /**
     * Built as a field during activity construction, so it runs on the main thread; each message
     * from the service engine is dispatched by the type of msg.obj, and other types are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogcatUtil.d("..............................................");
            if (msg.obj instanceof GetConnectStatusSendMsg) {
                GetConnectStatusSendMsg connectStatusSendMsg = (GetConnectStatusSendMsg) msg.obj;
                boolean isConnect = connectStatusSendMsg.isConnect;
                if (isConnect) {
                    // Operation 5 is sent when isExit is set and 3 otherwise; below, a reply with
                    // operation 5 finishes the activity, 3 is ignored, and detection readings
                    // arrive as operation 4.
                    RogueOnuSignal signal = new RogueOnuSignal(isExit ? 5 : 3);
                    signal.setType(type);
                    ServiceEngine.getServiceEngine().sendDataToService(signal);
                }
            } else if (msg.obj instanceof RogueOnuReadReply) {
                RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) msg.obj;
                LogcatUtil.d("流氓猫操作类型" + rogueOnuReadReply.operationType);
                if (rogueOnuReadReply.operationType == 5) {
                    finish();
                    return;
                }
                if (rogueOnuReadReply.operationType == 3) {
                    return;
                }

                if (rogueOnuReadReply.operationType == 4) {
                    LogcatUtil.d("是否有流氓猫？" + rogueOnuReadReply.isRogue + " " + rogueOnuReadReply.messageSonType);
                    // The reply's error-count bytes become an int, which both modes show as text
                    // and which PON mode 0 also compares against 10.
                    int errNum = CalculationUtil.byteArrayToInt(rogueOnuReadReply.byteErrNum);
                    if (MyApplication.getMyApplication().getPonMode() == 0) {
                        // two consecutive readings decide whether a rogue ONU is shown or cleared
                        if (errNum > 10) {
                            count++;
                        } else {
                            count2++;
                            count = 0;
                        }
                        // Trace in mode 0: readings 15 then 20 raise count to 1 then 2, so the
                        // panel shows on the second; count is not cleared there, so each further
                        // reading above 10 shows it again. Readings 5 then 3 raise count2 to 2 and
                        // hide it, and count2 restarts at 0 after either outcome.
                        if (count > 1) {
                            count2 = 0;
                            ponTopologyView.setONUMode(PonTopologyView.ONU_ROGUE);
                            LogcatUtil.d("有流氓猫");
                            constraintLayout.setVisibility(View.VISIBLE);
                        }
                        if (count2 > 1) {
                            count2 = 0;
                            ponTopologyView.setONUMode(PonTopologyView.ONU_ON_LINE);
                            constraintLayout.setVisibility(View.GONE);

                        }
                        textView.setText("" + errNum);
                    } else {
                        // Other PON modes use the device's isRogue value directly instead of
                        // counting readings.
                        if (rogueOnuReadReply.isRogue == 1) {
                            constraintLayout.setVisibility(View.VISIBLE);
                        } else {
                            constraintLayout.setVisibility(View.GONE);
                        }
                        textView.setText("" + errNum);
                    }

                    // Every detection reading empties the collected LOID list, so it holds only
                    // entries gathered since the last reading.
                    if (userInfos != null) {
                        userInfos.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (msg.obj instanceof GetLoidReply) {
                GetLoidReply reply = (GetLoidReply) msg.obj;
                LogcatUtil.d(reply.toString());
                if (reply.isSuccess()) {
                    // A total of zero empties the list instead of adding an entry.
                    if (reply.loidTotal == 0) {
                        userInfos.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    // Locks on the handler instance while checking and adding, and an entry equal
                    // to one already listed is skipped, so repeated replies do not duplicate rows.
                    synchronized (this) {

                        boolean needadd = true;
                        UserInfo userInfo = new UserInfo(reply);
                        for (UserInfo info : userInfos) {
                            if (info.equals(userInfo)) {
                                needadd = false;
                                break;
                            }
                        }
                        if (needadd)
                            userInfos.add(userInfo);

                        // The adapter refreshes only when the last index of a batch arrives, e.g.
                        // total 3 with index 3; that reply also moves an offline topology view to
                        // online.
                        if (reply.loidTotal == reply.loidIndex) {
                            if (ponTopologyView.getONUMODE() == PonTopologyView.ONU_OFF_LINE) {
                                ponTopologyView.setONUMode(PonTopologyView.ONU_ON_LINE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Any card-info reply above Const.TEMPERATURE opens the warning dialog or updates
                // its text.
                if (reply.getCardTemperatureValue() > Const.TEMPERATURE) {
                    showProgressDialog(reply.getCardTemperatureValue());
                }
            }
        }
    };

    private OLTONUView oltonuView;
    private PonTopologyView ponTopologyView;
    private RecyclerView recyclerView;
    private CommonPatternAdapter adapter;
    private int type = 2;
    /**
     * Backs the adapter directly, so changes made in the handler appear only after
     * notifyDataSetChanged.
     */
    private List<UserInfo> userInfos = new ArrayList<>();
    private boolean isExit = false;
    private TextView temperatureTV;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private ConstraintLayout constraintLayout;
    /**
     * count tracks readings above 10 and is zeroed by any lower reading; count2 tracks readings at
     * or below 10 and is zeroed only when the panel is shown or hidden.
     */
    private int count;
    private int count2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suddenly_activity);

        constraintLayout = findViewById(R.id.linearLayout);
        oltonuView = findViewById(R.id.suddenly_olt);
        oltonuView.setType(1);
        ponTopologyView = findViewById(R.id.ponTopologyView);
        ponTopologyView.setLineLeftOrRight(PonTopologyView.LINE_RIGHT);
        ponTopologyView.setONUMode(PonTopologyView.ONU_OFF_LINE);

        recyclerView = findViewById(R.id.suddenly_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        textView = findViewById(R.id.suddenly_show);
        adapter = new CommonPatternAdapter(userInfos);
        recyclerView.setAdapter(adapter);
        // The handler is registered before the status request is sent, so the connection reply
        // that starts detection can be received.
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
        }
        // Returns true for every item, so all selections are consumed here, and home goes through
        // close instead of finishing directly.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back also goes through close, so the close function is sent before the screen finishes.
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropping pending callbacks also cancels the delayed finish posted by close if
        // destruction comes first; removing the handler stops service messages from reaching this
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private void close() {
        LogcatUtil.d("正在退出流氓猫");
        // Not cancelable, so the user waits the two seconds until finish runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在退出流氓猫检测");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    public void showProgressDialog(double temperature) {
        // A null builder means no warning is open. The first over-temperature reading builds and
        // shows the dialog, and later readings only rewrite its text. The cancel button nulls
        // builder, so the next reading above the limit opens a fresh dialog.
        if (builder == null) {
            LogcatUtil.d("build为空");
            temperatureTV = new TextView(this);
            temperatureTV.setText("温度过高，请关闭设备！ 当前温度：" + temperature);
            temperatureTV.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setView(temperatureTV);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            builder.show();
        } else {
            LogcatUtil.d("build不为空");
            temperatureTV.setText("温度过高，请关闭设备！ 当前温度：" + temperature + "℃");
        }
        LogcatUtil.d(temperature);
    }
}
