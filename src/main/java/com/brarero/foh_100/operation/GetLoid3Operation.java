/*
 * Runs a repeating poll of the connected device: a LOID list, then signal power for each ONU, then
 * card info, then optical module info, then a new LOID request 2 seconds later while the run flag
 * stays set. One handler registered with ServiceEngine receives every reply and connection event
 * and sends the next request, so the only state is the shared lists and two flags. Callers must
 * call start with the list to fill before replies arrive, then startGet. Polling only begins if a
 * connect-success event set isConnect before the connection-status reply arrives.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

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
     * Caller-owned list filled in place on each refresh, so whoever holds it sees the new contents
     * when update fires; it must be set through start before any LOID or RSSI reply is handled.
     */
    private List<UserInfo> userInfos;
    private GetLoidListener getLoidListener;
    /**
     * Buffers one entry per LOID reply until the last index arrives; it is then copied into
     * userInfos and emptied.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    /**
     * Set by a connect-success event and cleared by a connect-fail event; it decides whether a
     * connection-status reply starts polling.
     */
    private boolean isConnect;
    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that creates the
     * operation; the branch is picked by the runtime type of msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply obj = (GetLoidReply) msg.obj;
                if (obj.isSuccess()) {
                    // A zero total means there are no LOIDs. The list is emptied and the cycle
                    // continues with the card info request.
                    if (obj.loidTotal == 0){
                        userInfos.clear();
                        if (getLoidListener!=null){
                            getLoidListener.update();
                        }
                        getCardInfo();
                        return;
                    }
                    UserInfo info = new UserInfo(obj);
                    tmpUserInfos.add(info);
                    // Replies arrive one per LOID, and the batch ends when the index reaches the
                    // total; with total 3, the reply with index 3 completes it after three entries
                    // were buffered.
                    if (obj.loidTotal == obj.loidIndex) {
                        // The list is emptied and the listener notified before the refill, then
                        // notified again after it.
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        userInfos.addAll(tmpUserInfos);
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        tmpUserInfos.clear();
                        //获取rssi信号
                        ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                    }

                } else {
                    // A failed reply is only logged and this branch sends no next request.
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply obj = (GetOnuRssiReply) msg.obj;
                // Each RSSI reply updates every entry with the same onuId; an id not in the list
                // changes nothing.
                for (UserInfo userInfo : userInfos) {
                    if (userInfo.onuId == obj.onuId) {
                        userInfo.txpwr = obj.txpwr;
                        userInfo.rxpwr = obj.rxpwr;
                    }
                }
                // The last RSSI reply of a batch refreshes the view and moves the cycle on to card
                // info.
                if (obj.rssiTotal == obj.rssiIndex) {
                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }
                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply obj = (GetCardInfoReply) msg.obj;
                // Only readings strictly above 80 reach the listener.
                if (obj.getCardTemperatureValue() > 80 && getLoidListener != null) {
                    getLoidListener.temperatureOver(obj.getCardTemperatureValue());
                }
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 1));
            } else if(msg.obj instanceof  GetOpticalModuleinfoReply){
                GetOpticalModuleinfoReply obj = (GetOpticalModuleinfoReply) msg.obj;
                if(obj.isSuccess() && getLoidListener!=null){
                    getLoidListener.setONURX(obj.getONURXPWR());
                }

                // The next cycle is scheduled only while isRun holds; stopGet, close, a connect
                // failure or a disconnect clear it, so the loop ends after the current reply.
                if(isRun){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLoid();
                        }
                    }, 2000);
                }
            }else if (msg.obj instanceof ConnectSuccessSendMsg) {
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
                // A status reply starts the first LOID request only if a connect success was seen
                // earlier.
                if (isConnect) {
                    getLoid();
                }
            }
        }
    };

    public GetLoid3Operation() {
        // Registering here lets connection events set isConnect before startGet runs.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public void startGet() {
        // Drops any partial batch left from an earlier run.
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    public void stopGet(){
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Removes the pending 2-second getLoid callback along with any queued messages, so no
        // request is sent after close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private boolean isRun = false;
    private int i = 0;

    private void getLoid() {
        // Post-increment logs the count before raising it, so the first request logs 0.
        LogcatUtil.d("发送次数：" + i++);
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoidSignal());
    }

    /**
     * 获取板卡
     */
    private void getCardInfo() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
    }

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    public interface GetLoidListener {
        void update();
        void temperatureOver(double num);
        void setONURX(String num);
    }
}
