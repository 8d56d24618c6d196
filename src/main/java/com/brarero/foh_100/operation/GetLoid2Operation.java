/*
 * Polls the service in a repeating chain and keeps a caller-owned list of devices current. Each
 * round asks for the LOID list, which arrives as one GetLoidReply per device; the last of these
 * rebuilds the list, and then RSSI, card info and optical module info requests follow one another.
 * The optical module reply schedules the next round 2 s later while isRun holds. The list is set
 * by start and must be set before replies arrive, and a GetLoidListener, if set, is told after
 * each change, on high card temperature and with the ONU RX power. Connection messages gate the
 * chain: startGet asks for the connection status, and polling begins only if a connect success was
 * seen.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.data.RecyclerTitle;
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
import java.util.Iterator;
import java.util.List;

public class GetLoid2Operation extends BaseOperation {
    /**
     * The caller's list, changed in place; listener.update tells the caller to redraw it.
     */
    private List<Object> objects;
    private GetLoidListener getLoidListener;
    /**
     * Devices of the round in progress, collected until the last reply of the round, then copied
     * into objects and cleared.
     */
    private List<Object> tmpUserInfos = new ArrayList<>();
    /**
     * Devices seen online, kept free of duplicates by UserInfo.equals; an entry missing from a
     * completed round moves to offLine.
     */
    private List<UserInfo> userInfos = new ArrayList<>();
    /**
     * Devices that dropped out of the online list; an entry is removed again once it reappears.
     */
    private List<UserInfo> offLine = new ArrayList<>();
    /**
     * Set by connect success and failure messages; a GetConnectStatusSendMsg starts polling only
     * while it is true.
     */
    private boolean isConnect;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                // A failed reply schedules no further request, so the chain resumes only through a
                // later getLoid call.
                if (getLoidReply.isSuccess()) {
                    //获取在线设备数量
                    if (getLoidReply.loidTotal == 0) {
                        // With zero devices, the list is emptied and no RSSI request is sent; the
                        // next LOID round is scheduled directly while isRun.
                        objects.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        getLoidLater();
                        return;
                    }
                    // Each successful reply carries one device, added to the current round.
                    UserInfo userInfo = new UserInfo(getLoidReply);
                    tmpUserInfos.add(userInfo);
                    //用于判断是否有新设备添加
                    if (userInfos.size() == 0) {
                        userInfos.add(userInfo);
                    } else {
                        // A device is recorded as known only if no equal entry is already in
                        // userInfos.
                        boolean flag = false;
                        for (UserInfo tmpUserInfo : userInfos) {
                            if (tmpUserInfo.equals(userInfo)) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            userInfos.add(userInfo);
                        }
                    }
                    LogcatUtil.d("........." + userInfos.size());
                    //当在线设备获取完之后进行
                    if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                        // The reply whose loidIndex equals loidTotal closes the round; the
                        // listener sees the emptied list, then the rebuilt one.
                        objects.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        // Online block: a title holding loidTotal, followed by the round's
                        // devices.
                        objects.add(new RecyclerTitle("在线设备总数：", getLoidReply.loidTotal));
                        objects.addAll(tmpUserInfos);
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        // Cleared so the next round starts empty.
                        tmpUserInfos.clear();
                        // Offline entries found in the current list leave offLine.
                        for (Iterator<UserInfo> iterator3 = offLine.iterator(); iterator3.hasNext(); ) {
                            UserInfo of = iterator3.next();
                            boolean offFlag = false;
                            for (Object object : objects) {
                                if (object instanceof UserInfo && of.equals((UserInfo) object)) {
                                    offFlag = true;
                                }
                            }
                            if (offFlag) {
                                iterator3.remove();
                            }
                        }
                        //判断是否有离线设备
                        for (Iterator<UserInfo> iterator = userInfos.iterator(); iterator.hasNext(); ) {
                            UserInfo tmpUserInfo = iterator.next();
                            LogcatUtil.d("---------" + tmpUserInfo.loid);
                            boolean flag = false;
                            for (Object object : objects) {
                                if (object instanceof UserInfo && tmpUserInfo.equals((UserInfo) object)) {
                                    flag = true;
                                }
                            }

                            // A known device absent from this round moves from userInfos to
                            // offLine.
                            if (!flag) {
                                iterator.remove();
                                // With more than one offline entry the newcomer goes to the front,
                                // otherwise to the end: [X] plus Y gives [X, Y], then Z gives [Z,
                                // X, Y].
                                if (offLine.size() > 1) {
                                    offLine.add(0, tmpUserInfo);
                                } else {
                                    offLine.add(tmpUserInfo);
                                }
                            }
                        }
                        LogcatUtil.d("离线设备总数：" + offLine.size());
                        if (offLine.size() != 0) {
                            LogcatUtil.d("离线设备总数：" + offLine.size());
                            // The offline block is placed above the online one, and adding its
                            // title at index 0 last puts the title first; with online A, B and
                            // offline C the list reads: offline title 1, C, online title 2, A, B.
                            objects.addAll(0, offLine);
                            objects.add(0, new RecyclerTitle("离线设备总数：", offLine.size()));
                        }
                        if (getLoidListener != null) {
                            getLoidListener.update();

                        }

                        // RSSI replies then arrive one per device.
                        ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                    }
                } else {
                    //如果获取错误
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply getOnuRssiReply = (GetOnuRssiReply) msg.obj;
                // Each RSSI reply updates tx and rx power in place on every listed device with the
                // same onuId.
                for (Object tmpObj : objects) {
                    if (tmpObj instanceof UserInfo) {
                        UserInfo tmpUserInfo = (UserInfo) tmpObj;
                        if (tmpUserInfo.onuId == getOnuRssiReply.onuId) {
                            tmpUserInfo.txpwr = getOnuRssiReply.txpwr;
                            tmpUserInfo.rxpwr = getOnuRssiReply.rxpwr;
                        }
                    }
                }
                // The RSSI reply whose rssiIndex equals rssiTotal ends that step and moves the
                // chain on to card info.
                if (getOnuRssiReply.rssiTotal == getOnuRssiReply.rssiIndex) {

                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }

                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                if (getCardInfoReply != null) {
                    // Above 80 the listener is warned; whatever the temperature, the chain
                    // continues with the optical module request.
                    if (getCardInfoReply.getCardTemperatureValue() > 80) {
                        if (getLoidListener != null) {
                            getLoidListener.temperatureOver(getCardInfoReply.getCardTemperatureValue());
                        }
                    }
                }
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0x01));
            } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getOpticalModuleinfoReply = (GetOpticalModuleinfoReply) msg.obj;
                // Only a successful reply reports the ONU RX power, but either outcome schedules
                // the next LOID round, closing the loop.
                if (getOpticalModuleinfoReply.isSuccess()) {
                    if (getLoidListener != null) {
                        getLoidListener.setONURX(getOpticalModuleinfoReply.getONURXPWR());
                    }
                }

                getLoidLater();
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                // Only marks the connection; no request is sent until a GetConnectStatusSendMsg
                // arrives.
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                // Clearing isRun stops getLoidLater from scheduling further rounds.
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // Stops rescheduling and empties the shown list.
                isRun = false;
                objects.clear();
                if (getLoidListener != null) {
                    getLoidListener.update();
                }
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                // The first LOID request of a run is sent only if a connect success was seen
                // earlier.
                if (isConnect) {
                    getLoid();
                }
            }
        }
    };

    /**
     * Gates only the scheduling in getLoidLater; set by startGet and cleared by stopGet, close, a
     * connect failure or a disconnect.
     */
    private boolean isRun = false;

    private void getCardInfo() {

        ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
    }

    /**
     * Must be called before any LOID, RSSI or disconnect message reaches the handler, which uses
     * objects without a null check.
     */
    public void start(List<Object> objects) {
        this.objects = objects;
    }

    /**
     * Counts LOID requests for the log line in getLoid only.
     */
    private int sendCount = 0;

    /**
     * The handler is registered on construction, so messages can arrive before startGet is called.
     */
    public GetLoid2Operation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Discards any partial round, enables polling and asks for the connection status; the first
     * LOID request follows only when a GetConnectStatusSendMsg arrives while connected.
     */
    public void startGet() {
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    /**
     * Unlike close, this leaves any delayed LOID request already posted to the handler in its
     * queue.
     */
    public void stopGet() {
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }


    /**
     * update follows each change to objects, temperatureOver gets a card temperature above 80, and
     * setONURX gets the optical module's ONU RX power string.
     */
    public interface GetLoidListener {
        void update();

        void temperatureOver(double temperatureValue);

        void setONURX(String onurxValue);
    }

    /**
     * Also drops any delayed LOID request still queued, so no further request is sent from this
     * handler.
     */
    @Override
    public void close() {
        super.close();
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Asks for the LOID list again in 2 s, while polling runs.
     */
    private void getLoidLater() {
        // isRun is checked when the request is scheduled, not when it fires 2 s later.
        if (isRun) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoid();
                }
            }, 2000);
        }
    }

    /**
     * Replies arrive at the handler as GetLoidReply messages, one per device.
     */
    private void getLoid() {
        LogcatUtil.d("发送次数：" + sendCount++);
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoidSignal());
    }

    /**
     * May be null; every call site checks before notifying.
     */
    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }
}
