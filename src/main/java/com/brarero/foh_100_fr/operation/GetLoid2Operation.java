/*
 * Polls an optical line card through the service engine, in a cycle run by one handler that
 * receives every reply. startGet asks for the connection status, and a connected status reply
 * starts a round of LOID requests. LOID replies arrive one device at a time and are gathered; the
 * last one rebuilds the caller's list as an offline section and an online section, each with its
 * own title row. Later stages fill in per-device RSSI values, check the card temperature, read the
 * optical module receive power, and then schedule the next round after 2 s while isRun holds.
 * start must be given the list before any reply arrives, because the handler edits that list
 * directly.
 */
package com.brarero.foh_100_fr.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.foh_100_fr.Const;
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
     * The caller's list, edited in place and shown through the listener; it mixes RecyclerTitle
     * headers with UserInfo rows and stays null until start is called.
     */
    private List<Object> objects;
    /**
     * Rows from the round in progress, one per LOID reply; cleared when the round completes and by
     * startGet.
     */
    private List<Object> tmpUserInfos = new ArrayList<>();
    /**
     * Every known device that was online in the last round, without duplicates by equals; devices
     * missing from a round move to offLine.
     */
    private List<UserInfo> userInfos = new ArrayList<>();
    //存在过，但是现在被踢下线上的设备
    private List<UserInfo> offLine = new ArrayList<>();
    private GetLoidListener getLoidListener;
    /**
     * Built with the no-arg constructor, so it is bound to the looper of the creating thread, and
     * every list edit below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                if (getLoidReply.isSuccess()) {
                    if (getLoidReply.loidTotal == 0) {//没有loid，清除数据
                        objects.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        // The known-device and offline lists stay untouched and no RSSI request is
                        // sent; the LOID list is asked for again after 2 s.
                        getLoidLater();
                        return;
                    }
                    // Each successful reply describes one device; it is kept for this round and
                    // also recorded as known if it is new.
                    UserInfo info = new UserInfo(getLoidReply);
                    tmpUserInfos.add(info);
                    // A device is added to userInfos only when no equal entry exists, so a device
                    // reported in every round is stored once.
                    if (userInfos.size() == 0) {
                        userInfos.add(info);
                    } else {
                        boolean match = false;
                        for (UserInfo info1 : userInfos) {
                            if (info1.equals(info)) {
                                match = true;
                            }
                        }
                        if (!match) {
                            userInfos.add(info);
                        }
                    }
                    LogcatUtil.d("........." + userInfos.size());
                    // The reply whose loidIndex equals loidTotal closes the round; with a total of
                    // 3, the reply with index 3 triggers the rebuild.
                    if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                        // The listener is told once with the list empty and again after the
                        // refill, so it sees both states.
                        objects.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }

                        // The title count comes from loidTotal as reported, not from the number of
                        // rows gathered.
                        objects.add(new RecyclerTitle("在线设备总数：", getLoidReply.loidTotal));
                        objects.addAll(tmpUserInfos);
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        tmpUserInfos.clear();

                        // First pass: any offline device that appears among this round's online
                        // rows leaves offLine, so a device that comes back is not listed twice.
                        Iterator<UserInfo> iterator1 = offLine.iterator();
                        while (iterator1.hasNext()) {
                            UserInfo info2 = iterator1.next();
                            boolean tmpIsOnLine = false;
                            for (Object o : objects) {
                                if (o instanceof UserInfo && info2.equals((UserInfo) o)) {
                                    tmpIsOnLine = true;
                                }
                            }
                            if (tmpIsOnLine) {
                                iterator1.remove();
                            }
                        }
                        //除去离线的数据
                        Iterator<UserInfo> iterator = userInfos.iterator();
                        // Second pass: a known device absent from this round moves from userInfos
                        // to offLine; with userInfos {A, B, C} and a round of {A, C}, B moves.
                        while (iterator.hasNext()) {
                            UserInfo tmpUserInfo = iterator.next();
                            LogcatUtil.d("---------" + tmpUserInfo.loid);
                            boolean isOnLine = false;
                            for (Object info1 : objects) {
                                if (info1 instanceof UserInfo && tmpUserInfo.equals((UserInfo) info1)) {
                                    isOnLine = true;
                                }
                            }
                            if (!isOnLine) {
                                //取出离线，未重新上线的设备
                                iterator.remove();
                                // With 0 or 1 entries the device is appended, otherwise it goes to
                                // the front; adding Y to [X] gives [X, Y], and then Z gives [Z, X,
                                // Y].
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
                            // The offline rows go in front of the online title, then their own
                            // title goes first, giving offline title, offline rows, online title,
                            // online rows.
                            objects.addAll(0, offLine);
                            objects.add(0, new RecyclerTitle("离线设备总数：", offLine.size()));
                        }
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }

                        // Only a completed, non-empty round moves on to the RSSI stage.
                        ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply onuRssiReply = (GetOnuRssiReply) msg.obj;
                for (Object info : objects) {
                    if (info instanceof UserInfo) {
                        UserInfo info1 = (UserInfo) info;
                        if (info1.onuId == onuRssiReply.onuId) {
                            info1.txpwr = onuRssiReply.txpwr;
                            info1.rxpwr = onuRssiReply.rxpwr;
                        }
                    }
                }
                // The listener is told once, after the last RSSI reply, and that reply starts the
                // card-info stage.
                if (onuRssiReply.rssiTotal == onuRssiReply.rssiIndex) {
                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }
                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                // An alarm is raised only above Const.TEMPERATURE; the optical module request is
                // sent either way, so the cycle continues.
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
                // This reply reschedules, whether or not it succeeded. With isRun false the cycle
                // ends here.
                //2秒发送请求
                getLoidLater();

            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isRun = false;
                objects.clear();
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
     * The handler is registered on construction, so connection messages are seen before startGet
     * is called.
     */
    public GetLoid2Operation() {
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
     * Only stores the caller's list; it sends nothing and starts no polling.
     */
    public void start(List<Object> objectList) {
        this.objects = objectList;

    }

    /**
     * Drops any half-finished round, allows rescheduling, and asks for the connection status; the
     * first LOID request follows the status reply.
     */
    public void startGet() {
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    /**
     * Unlike close, it leaves any queued messages and delayed tasks on the handler.
     */
    public void stopGet() {
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Removing every queued callback drops a pending 2 s request, so no further LOID request is
     * sent from this object.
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
        if (isRun) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoid();
                }
            }, 2 * 1000);
        }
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
     * update follows each change to the shown list, temperatureOver carries the card temperature
     * above the limit, and setONURX carries the optical module receive power.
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
