/*
 * Polls an optical line card through the service engine in a repeating cycle, and keeps the
 * caller's list equal to the devices reported online. Each round sends one LOID request and
 * gathers one reply per device, then replaces the whole list once the last reply arrives. It then
 * requests RSSI values for those devices, checks the card temperature, and reads the optical
 * module receive power, and each stage is started by the reply to the one before. The next round
 * is scheduled 2 s after the optical reply, while isRun holds. Unlike the version with offline
 * tracking, it keeps no memory of devices that drop out.
 */
package com.brarero.foh_100_fr.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class GetLoid3Operation extends BaseOperation {
    /**
     * The caller's list, replaced in place each round and null until start is called.
     */
    private List<UserInfo> userInfos;
    /**
     * Rows from the round in progress; cleared when the round completes and by startGet.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    private GetLoidListener getLoidListener;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                if (getLoidReply.isSuccess()) {
                    if (getLoidReply.loidTotal == 0) {//没有loid，清除数据
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        // No RSSI request is needed; the cycle goes on with the card info.
                        getCardInfo();
                        return;
                    }
                    // Each successful reply adds one device to the round in progress; no duplicate
                    // check is made.
                    UserInfo info = new UserInfo(getLoidReply);
                    tmpUserInfos.add(info);

                    // The round completes on the reply whose loidIndex equals loidTotal; until
                    // then nothing shown changes.
                    if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                        // The listener is told once with the list empty and again after the
                        // refill.
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        userInfos.addAll(tmpUserInfos);
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        tmpUserInfos.clear();
                        // The RSSI stage starts only after a full, non-empty list is in place.
                        ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply onuRssiReply = (GetOnuRssiReply) msg.obj;
                // RSSI values are copied onto every row with the same onuId; a reply for an
                // unknown onuId changes nothing.
                for (UserInfo info1 : userInfos) {
                    if (info1.onuId == onuRssiReply.onuId) {
                        info1.txpwr = onuRssiReply.txpwr;
                        info1.rxpwr = onuRssiReply.rxpwr;
                    }
                }
                // Only the last RSSI reply refreshes the listener and moves on to the card info.
                if (onuRssiReply.rssiTotal == onuRssiReply.rssiIndex) {
                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }
                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                // The alarm fires only above Const.TEMPERATURE; the optical module request is sent
                // in every case.
                if (getCardInfoReply.getCardTemperatureValue() > Const.TEMPERATURE) {
                    if (getLoidListener != null) {
                        getLoidListener.temperatureOver(getCardInfoReply.getCardTemperatureValue());
                    }
                }
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0x01));
            } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
                if (reply.isSuccess()) {
                    if (getLoidListener != null) {
                        getLoidListener.setONURX(reply.getONURXPWR());
                    }
                }
                // This reply, failed or not, is the only point that schedules the next round, so
                // clearing isRun ends the cycle here.
                if (isRun) {
                    //2秒发送请求
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLoid();
                        }
                    }, 2 * 1000);
                }

            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isRun = false;
                userInfos.clear();
                if (getLoidListener != null) {
                    getLoidListener.update();
                }
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                if (isConnect) {
                    getLoid();
                }
            }
        }
    };
    /**
     * Gates the 2 s reschedule; cleared by stopGet, close, a failed connection, or a disconnect.
     */
    private boolean isRun = false;
    private boolean isConnect;
    /**
     * Counts the LOID requests sent, for logging only.
     */
    private int i = 0;

    /**
     * Registering here lets connection messages arrive before startGet is called.
     */
    public GetLoid3Operation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 获取板卡信息，包括温度
     */
    private void getCardInfo() {
        GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
        ServiceEngine.getServiceEngine().sendDataToService(getCardInfoSignal);
    }

    /**
     * Only stores the caller's list, and it must be called before polling starts.
     */
    public void start(List<UserInfo> objectList) {
        this.userInfos = objectList;

    }

    /**
     * Drops any half-finished round, allows rescheduling, and asks for the connection status that
     * starts the first round.
     */
    public void startGet() {
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    /**
     * Leaves queued messages and delayed tasks on the handler, unlike close.
     */
    public void stopGet() {
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Clearing all queued callbacks also drops a pending 2 s LOID request.
     */
    @Override
    public void close() {
        super.close();
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * 获取loid
     */
    private void getLoid() {
        LogcatUtil.d("发送次数：" + i++);
        GetLoidSignal getLoidSignal = new GetLoidSignal();
        ServiceEngine.getServiceEngine().sendDataToService(getLoidSignal);
    }

    /**
     * update follows each list change, temperatureOver carries the card temperature above the
     * limit, and setONURX carries the optical module receive power.
     */
    public interface GetLoidListener {
        void update();

        void temperatureOver(double vol);

        void setONURX(String rx);
    }

    /**
     * May be left null, since every call through it is null-checked.
     */
    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }
}
