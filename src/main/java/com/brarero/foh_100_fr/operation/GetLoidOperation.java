/*
 * Builds a device list for display from the replies that arrive through the ServiceEngine. A
 * Handler registered with the engine takes each reply. LOID replies are gathered into tmpUserInfos
 * for one round, and on the last reply of the round the list given to start is rebuilt as an
 * offline section followed by an online section. allDevice remembers the devices seen so far, and
 * offLineDevice holds those missing from a later round. RSSI and card replies patch row values or
 * raise a temperature alert, and the listener is told to redraw. start must be called before
 * startGet, because the handler writes into that list.
 */
package com.brarero.foh_100_fr.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetLoidOperation extends BaseOperation {
    private boolean isConnect;
    /**
     * Owned by the caller and supplied through start. The handler clears and refills it in place,
     * so anyone holding the same reference sees the new rows.
     */
    private List<Object> userInfos;
    private GetLoidListener getLoidListener;

    /**
     * Reset to zero when a LOID round ends, an RSSI round ends or a card reply arrives.
     */
    private int count = 0;
    /**
     * Devices reported in the current LOID round. Cleared at the end of each round and by
     * startGet.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<UserInfo>();
    private List<UserInfo> tmpUserInfos2 = new ArrayList<UserInfo>();
    /**
     * Devices seen earlier but absent from a completed round, newest first. An entry leaves only
     * when addDevice sees it again or a reply reports zero devices.
     */
    private List<Object> offLineDevice = new ArrayList<Object>();
    /**
     * Every distinct device seen so far, newest first. It is cleared only when a reply reports a
     * loidTotal of 0.
     */
    private List<Object> allDevice = new ArrayList<Object>();
    private boolean flag = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While stopped, or after a connect failure or disconnect, messages are dropped until
            // startGet sets isRun again.
            if (!isRun)
                return;
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                if (getLoidReply.isSuccess()) {
                    UserInfo userInfo = new UserInfo(getLoidReply);
                    tmpUserInfos.add(userInfo);
                    //每次刷新都去算是不是有离线用户。
                    //tmpUserInfos.add() 然后根据tmpUserInfos 来更新用户。
                    addDevice(userInfo);

                    // A total of zero means the unit reports no devices, so every list is wiped
                    // and no earlier device is shown as offline.
                    if (getLoidReply.loidTotal == 0) {
                        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
                        tmpUserInfos.clear();
                        allDevice.clear();
                        offLineDevice.clear();
                        userInfos.clear();
                        if (getLoidListener != null)
                            getLoidListener.update();
                        return;
                    }

                    // Marks the last reply of the round. For example, with loidTotal 3, the reply
                    // whose loidIndex is 3 closes it.
                    if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                        // The list is rebuilt from scratch: findOffLineDevice puts the offline
                        // header and rows first, and the online header and rows go after them.
                        userInfos.clear();
                        //先添加离线用户
                        findOffLineDevice();
                        // At this point the listener redraws with only the offline part in the
                        // list. The second update below follows once the online part is appended.
                        if (getLoidListener != null)
                            getLoidListener.update();
                        GetLoidOperation.this.userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                        GetLoidOperation.this.userInfos.addAll(tmpUserInfos);
                        //只有一个添加的时候，是right，其他情况都显示left
                        if (tmpUserInfos.size() == 0) {
                            if (getLoidListener != null)
                                getLoidListener.left();
                        } else if (tmpUserInfos.size() == 1) {
                            if (getLoidListener != null)
                                getLoidListener.right();
                        } else {
                            if (getLoidListener != null)
                                getLoidListener.left();
                        }

                        if (getLoidListener != null)
                            getLoidListener.update();
                        // Only per-round state is reset. allDevice and offLineDevice carry over,
                        // which is how a device missing from the next round is detected.
                        count = 0;
                        tmpUserInfos.clear();
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }

            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply onuRssiReply = (GetOnuRssiReply) msg.obj;
                // Header rows are skipped by the instanceof check. Every UserInfo row with the
                // reply's onuId takes the new transmit and receive power.
                for (Object o : userInfos) {
                    if (o instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) o;
                        if (userInfo.onuId == onuRssiReply.onuId) {
                            userInfo.txpwr = onuRssiReply.txpwr;
                            userInfo.rxpwr = onuRssiReply.rxpwr;
                        }
                    }
                }
                // A redraw happens once per RSSI round, on the reply whose index equals the total.
                if (onuRssiReply.rssiTotal == onuRssiReply.rssiIndex) {
                    if (getLoidListener != null)
                        getLoidListener.update();

                    LogcatUtil.d("获取板卡信息");
                    count = 0;
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                // The alert fires only when the card temperature is strictly above
                // Const.TEMPERATURE.
                if (getCardInfoReply.getCardTemperatureValue() > Const.TEMPERATURE) {
                    if (getLoidListener != null)
                        getLoidListener.temperatureOver(getCardInfoReply.getCardTemperatureValue());
                }
                count = 0;
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                // Besides marking the link down, this stops reply handling until startGet is
                // called again.
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // Only the displayed list is emptied. allDevice and offLineDevice remain, so
                // devices seen before the disconnect can show as offline after the next round.
                isRun = false;
                userInfos.clear();
                if (getLoidListener != null)
                    getLoidListener.update();
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                LogcatUtil.d("获取连接状态");
            }
        }
    };
    private boolean isRun = false;
    private int i = 0;

    public GetLoidOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * First it removes every offline entry equal to the device; iterator.remove avoids a
     * ConcurrentModificationException while looping. Then it records the device in allDevice once,
     * at the front, so with allDevice [A] a new B gives [B, A].
     */
    private void addDevice(UserInfo userInfo) {

        //遍历离线中的数据，移除掉在线的userInfo
        Iterator<Object> iterator = offLineDevice.iterator();
        while (iterator.hasNext()) {
            UserInfo tmp = (UserInfo) iterator.next();
            if (userInfo.equals(tmp))
                iterator.remove();
        }


        if (allDevice.size() < 1) {
            allDevice.add(userInfo);
        } else {
            boolean flag = false;
            // The raw cast works because allDevice holds only UserInfo objects.
            for (UserInfo info : (List<UserInfo>) (List) allDevice) {
                if (info.equals(userInfo))
                    flag = true;
            }
            if (flag == false)
                allDevice.add(0, userInfo);
        }
    }

    /**
     * Any device in allDevice that is not in this round and not yet offline is inserted at the
     * front of offLineDevice. For example, with allDevice [C, B, A] and a round of A and B, C
     * becomes offline.
     */
    private void findOffLineDevice() {
        for (UserInfo userInfo : (List<UserInfo>) (List) allDevice) {
            boolean tag = false;
            for (UserInfo info : tmpUserInfos) {
                if (userInfo.equals(info))
                    tag = true;
            }
            if (tag == false) {
                for (UserInfo info : (List<UserInfo>) (List) offLineDevice) {
                    if (info.equals(userInfo))
                        tag = true;
                }
                if (tag == false)
                    offLineDevice.add(0, userInfo);
            }
        }
        if (offLineDevice.size() > 0) {
            userInfos.addAll(offLineDevice);
            // userInfos was cleared just before, so inserting at index 0 after the rows places the
            // header above them.
            userInfos.add(0, new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量：" + offLineDevice.size());
        }
    }


    /**
     * Must run before startGet, since the handler dereferences this list.
     */
    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    /**
     * It requests the home function, clears round data, enables handling, re-registers the handler
     * and asks for connection status, which starts the reply flow.
     */
    public void startGet() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    public void stopGet() {
        // Clearing the flag drops any message already queued before the handler is removed.
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Pending messages are discarded, so nothing runs after close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    /**
     * Callbacks run on the handler's thread. left and right report whether exactly one device is
     * online.
     */
    public interface GetLoidListener {
        void update();
        void left();
        void right();
        void temperatureOver(double temperature);
        void hide();
        void show();
        void setONURX(String rx);
    }

}
