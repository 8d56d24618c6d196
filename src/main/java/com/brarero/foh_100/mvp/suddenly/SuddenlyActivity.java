/*
 * Screen for rogue ONU detection. onCreate sets up the topology view and LOID list, registers the
 * handler and asks for connection status. When connected, the handler sends a RogueOnuSignal
 * (operation 3, or 5 when isExit is set) with the current type. It then reacts to replies:
 * operation 4 updates the rogue warning and the error count, operation 5 closes the screen, LOID
 * replies fill the list, and card temperatures above 80 raise an alert. Back or home sends a close
 * command and finishes after two seconds.
 */
package com.brarero.foh_100.mvp.suddenly;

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

    /**
     * count tallies readings above the threshold in a row; count2 tallies readings at or below it.
     */
    private int count, count2;
    private OLTONUView oltonuView;
    private RecyclerView recyclerView;
    private ConstraintLayout constraintLayout;
    private PonTopologyView ponTopologyView;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private TextView temperatureTV;
    private TextView textView;
    private CommonPatternAdapter adapter;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogcatUtil.d("..............................................");
            if (msg.obj instanceof GetConnectStatusSendMsg) {
                GetConnectStatusSendMsg obj = (GetConnectStatusSendMsg) msg.obj;
                // Both signal codes carry the current type; the choice between 5 and 3 depends
                // only on isExit.
                if (obj.isConnect) {
                    if (isExit) {
                        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(5);//退出
                        rogueOnuSignal.setType(type);
                        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);
                    } else {
                        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);//查询需要查询类型
                        rogueOnuSignal.setType(type);
                        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);
                    }
                } else {
                    if (isExit) {

                    }
                }

            } else if (msg.obj instanceof RogueOnuReadReply) {
                RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) msg.obj;
                LogcatUtil.d("流氓猫操作类型" + rogueOnuReadReply.operationType);

                if (rogueOnuReadReply.operationType == 3) {//请求类型
                } else if (rogueOnuReadReply.operationType == 4) {//是否有流氓猫

                    // The error count arrives as a byte array and is turned into an int for the
                    // threshold test and the label.
                    int catNum = CalculationUtil.byteArrayToInt(rogueOnuReadReply.byteErrNum);
                    LogcatUtil.d("是否有流氓猫？" + rogueOnuReadReply.isRogue + " " + rogueOnuReadReply.messageSonType);

                    // In mode 0 the state is debounced. Readings 12, 12 take count to 1 and then
                    // 2, so the rogue state shows and count2 resets. Readings 5, 12, 5 take count2
                    // to 1, count to 1, then count2 to 2, so the view goes back online. High
                    // readings do not reset count2, so its low readings need not be consecutive.
                    if (MyApplication.getMyApplication().getPonMode() == 0) {
                        if (catNum > 10) {
                            count = count + 1;
                        } else {
                            ++count2;
                            count = 0;
                        }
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
                        textView.setText(catNum + "");
                    }

                    else {
                        // In any other mode the reply's isRogue flag sets the warning at once,
                        // with no debounce.
                        if (rogueOnuReadReply.isRogue == 1) {
                            constraintLayout.setVisibility(View.VISIBLE);
                        } else {
                            constraintLayout.setVisibility(View.GONE);
                        }
                        //输出收到的数据
                        textView.setText(catNum + "");

                    }

                    // Each operation 4 reply empties the LOID list and refreshes the adapter.
                    if (userInfos != null) {
                        userInfos.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if (rogueOnuReadReply.operationType == 5) {
                    finish();
                }

            } else if (msg.obj instanceof GetLoidReply) {
                GetLoidReply obj = (GetLoidReply) msg.obj;
                LogcatUtil.d(obj.toString());
                if (obj.isSuccess()) {
                    // A total of 0 means no entries, so the list is cleared and nothing is added.
                    if (obj.loidTotal == 0) {
                        userInfos.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Locks on the Handler instance. An entry equal to one already held is
                    // dropped. The adapter refreshes only when the index reaches the total, that
                    // is on the last entry, and that also moves an offline topology to online.
                    synchronized (this) {
                        UserInfo userInfo = new UserInfo(obj);

                        boolean isAdd = true;
                        for (UserInfo info : userInfos
                        ) {
                            if (info.equals(userInfo)) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd) {
                            userInfos.add(userInfo);
                        }
                        if (obj.loidTotal == obj.loidIndex) {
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
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                // Values above 80 open the alert, or update it if it is already open.
                if (getCardInfoReply.getCardTemperatureValue() > 80) {
                    showProgressDialog(getCardInfoReply.getCardTemperatureValue());
                }

            }
        }
    };
    /**
     * Sent with every RogueOnuSignal; no method in this class changes it.
     */
    private int type = 2;//查询类型是上行还是下行
    private List<UserInfo> userInfos = new ArrayList<>();


    /**
     * Chooses operation 5 over 3 when a connected status arrives.
     */
    private boolean isExit  = false;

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
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home starts the delayed close; returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home) {
            close();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 2 s finish along with any queued replies.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Puts up a non-cancelable dialog, sends the close command and finishes after 2 s, whether or
     * not a reply has come.
     */
    private void close() {
        LogcatUtil.d("正在退出流氓猫");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在退出流氓猫检测");
        progressDialog.setCancelable(false);
        progressDialog.show();
        FunctionReadMsg functionReadMsg = new FunctionReadMsg(FunctionEnum.close);
        ServiceEngine.getServiceEngine().sendDataToService(functionReadMsg);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * builder also acts as the "alert is showing" flag. The first high reading builds and shows
     * the dialog, and later ones only rewrite its text. The cancel button clears builder so that
     * the next high reading builds a new dialog.
     */
    public void showProgressDialog(double temperature) {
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
