/*
 * Builds a device list for display from ServiceEngine replies, as a variant that also tracks a
 * just-returned device, caches account data and handles optical module readings. LOID replies are
 * collected per round. On the last reply, the round is published only if the collected count
 * matches its total, and the caller's list becomes offline rows, a just-online section, then
 * online rows. addCache keeps the non-empty pppoe accounts per device key, and findOffLineDevice
 * copies them back into offline rows. Optical and RSSI replies patch rows in place and trigger
 * per-row or full redraws, and card replies set the PON mode on the application. start must be
 * called before startGet.
 */
package com.brarero.foh_100_fr.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GetLoidOperation4 extends BaseOperation {
    private boolean isConnect;
    /**
     * Owned by the caller and supplied through start. It is cleared and refilled in place on each
     * published round.
     */
    private List<Object> userInfos;
    private GetLoidListener getLoidListener;

    private int count = 0;
    /**
     * Holds the onuId of the latest successful LOID reply.
     */
    private int onuid;
    /**
     * 最近一次收到的 loid 总数
     */
    private int loidTotal;
    /**
     * Lock for the handler body.
     */
    private Object lock = new Object();

    /**
     * Devices of the current round. Cleared when a round ends, whether it is published or
     * discarded.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<UserInfo>();
    /**
     * Devices absent from a completed round, newest first. They receive cached pppoe accounts in
     * findOffLineDevice.
     */
    private List<Object> offLineDevice = new ArrayList<Object>();
    private List<Object> allDevice = new ArrayList<Object>();
    /**
     * Either empty or a header plus the last device that returned from offline. addDevice replaces
     * it, and findOffLineDevice empties it when that device goes offline again.
     */
    private List<Object> onLineDevice = new ArrayList<Object>();
    /**
     * Keyed by UserInfo.getKey. Each entry holds the latest non-empty pppoe account in each slot
     * seen for that device.
     */
    private HashMap<String, UserInfo> cacheUserInfoMap = new HashMap<>();


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isRun)
                return;
            // All list changes below happen inside this block.
            synchronized (lock) {
                if (msg.obj instanceof GetLoidReply) {
                    GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                    if (getLoidReply.isSuccess()) {
                        UserInfo userInfo = new UserInfo(getLoidReply);
                        tmpUserInfos.add(userInfo);
                        //每次刷新都去算是不是有离线用户。
                        //tmpUserInfos.add() 然后根据tmpUserInfos 来更新用户。
                        addDevice(userInfo);
                        // Stored from every successful reply, including non-final ones, so the
                        // optical branch sees the most recent total.
                        loidTotal = getLoidReply.loidTotal;
                        onuid = getLoidReply.onuId;
                        // Runs before the zero-total check, so the cache keeps the reply even when
                        // the lists are then wiped.
                        addCache(userInfo);
                        // A total of zero wipes the round, device and display lists, but leaves
                        // the cache.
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

                        if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                            // A round whose collected count differs from its total is not
                            // published. tmpUserInfos is cleared so the next round counts from zero.
                            if (getLoidReply.loidTotal != tmpUserInfos.size()) {
                                tmpUserInfos.clear();
                                return;
                            }
                            // Rebuild order: offline header and rows, then the just-online header
                            // and device, then the online header and this round's rows.
                            userInfos.clear();
                            //先添加离线用户
                            findOffLineDevice();
                            GetLoidOperation4.this.userInfos.addAll(onLineDevice);
                            GetLoidOperation4.this.userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                            GetLoidOperation4.this.userInfos.addAll(tmpUserInfos);
                            //只有一个添加的时候，是right，其他情况都显示left
                            if (tmpUserInfos.size() == 1) {
                                if (getLoidListener != null)
                                    getLoidListener.right();
                            } else {
                                if (getLoidListener != null)
                                    getLoidListener.left();
                            }
                            // Cleared before the update call, so the round is reset before the
                            // listener runs.
                            tmpUserInfos.clear();

                            if (getLoidListener != null)
                                getLoidListener.update();
                            count = 0;

                        }
                    } else {
                        LogcatUtil.d("获取失败");
                    }

                } else if (msg.obj instanceof GetOnuRssiReply) {
                    GetOnuRssiReply onuRssiReply = (GetOnuRssiReply) msg.obj;
                    for (Object o : userInfos) {
                        if (o instanceof UserInfo) {
                            UserInfo userInfo = (UserInfo) o;
                            if (userInfo.onuId == onuRssiReply.onuId) {
                                userInfo.txpwr = onuRssiReply.txpwr;
                                userInfo.rxpwr = onuRssiReply.rxpwr;
                            }
                        }
                    }
                    // A full redraw happens once, on the final RSSI reply of the round.
                    if (onuRssiReply.rssiTotal == onuRssiReply.rssiIndex) {
                        if (getLoidListener != null)
                            getLoidListener.update();
                    }
                } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                    GetOpticalModuleinfoReply opticalModuleinfoReply = (GetOpticalModuleinfoReply) msg.obj;
                    // Reset on every optical module reply, whatever its flag.
                    count = 0;
                    LogcatUtil.d("onuid=" + (int) opticalModuleinfoReply.onuid + " 1490:" + opticalModuleinfoReply.getOLTRXPER() + " 1310:" + opticalModuleinfoReply.getONURXPWR());
                    // A flag of -1 is the only case that forwards the receive power and picks the
                    // left or right layout. With loidTotal 1 the layout is right.
                    if (opticalModuleinfoReply.flag == -1) {
                        if (getLoidListener != null) {
                            getLoidListener.setONURX(opticalModuleinfoReply.getONURXPWR());
                            if (loidTotal == 1) {
                                if (getLoidListener != null)
                                    getLoidListener.right();
                            } else {
                                if (getLoidListener != null)
                                    getLoidListener.left();
                            }
                        }
                    }

                    // It iterates by index, because update(int) takes the position in the mixed
                    // list, headers included.
                    for (int i = 0; i < userInfos.size(); i++) {
                        Object o = userInfos.get(i);
                        if (o instanceof UserInfo) {
                            if (((UserInfo) o).onuId == opticalModuleinfoReply.onuid) {
                                // Stored values change only when the flag is -1. update(i) still
                                // runs for any matching row.
                                if (opticalModuleinfoReply.flag == -1) {
                                    ((UserInfo) o).oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
                                    ((UserInfo) o).onurxpwr = opticalModuleinfoReply.getONURXPWR();
                                }
                                if (getLoidListener != null) {
                                    getLoidListener.update(i);
                                }
                            }

                            // This runs for every UserInfo row, matching or not; the receive power
                            // is applied only when the flag is -1.
                            if (getLoidListener != null) {
                                if (opticalModuleinfoReply.flag == -1)
                                    getLoidListener.setONURX(opticalModuleinfoReply.getONURXPWR());
                                // With a last total of zero, show is called once per UserInfo row
                                // still in the list.
                                if (loidTotal == 0){
                                    getLoidListener.show();
                                }
                            }

                            // Any row whose own loidIndex equals its total triggers update1, so
                            // several rows can each trigger it.
                            if (((UserInfo) o).loidIndex == ((UserInfo) o).total) {
                                if (getLoidListener != null)
                                    getLoidListener.update1();
                            }
                        }
                    }

                } else if (msg.obj instanceof GetCardInfoReply) {
                    GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                    // The PON mode is stored on the application before the listener gets the card
                    // data.
                    MyApplication.getMyApplication().setPonMode(getCardInfoReply.gponMode);
                    if (getLoidListener != null)
                        getLoidListener.setCardInfo(getCardInfoReply);

                    // The alert fires only when the temperature is strictly above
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
                    // Stops reply handling until startGet sets isRun again.
                    isRun = false;
                } else if (msg.obj instanceof DisConnectSendMsg) {
                    isRun = false;
                    // The display, offline, just-online and cache data are cleared, but allDevice
                    // is kept, so devices from before the disconnect can appear offline after the
                    // next published round.
                    userInfos.clear();
                    if (offLineDevice.size() != 0)
                        offLineDevice.clear();
                    if (onLineDevice.size() != 0)
                        onLineDevice.clear();
                    if (cacheUserInfoMap.size() != 0)
                        cacheUserInfoMap.clear();
                    if (getLoidListener != null)
                        getLoidListener.update();
                    LogcatUtil.d("断开蓝牙");
                } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                    LogcatUtil.d("获取连接状态");
                }
            }
        }
    };
    private boolean isRun = false;

    public GetLoidOperation4() {
        // Registered at construction. startGet registers again, and stopGet and close remove it.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 缓存所有出现过的用户信息。离线设备需要降这些信息填充上去。
     */
    private void addCache(UserInfo userInfo) {
        // For a known key, each non-empty slot of the new reply overwrites the cached slot and
        // empty slots keep the cached value. For example, cached [a, b] with new [c, ""] gives [c,
        // b]. This relies on the cached array being at least as long as the new one.
        if (cacheUserInfoMap.containsKey(userInfo.getKey())) {
            UserInfo cache = cacheUserInfoMap.get(userInfo.getKey());
            for (int i = 0; i < userInfo.pppoeAccounts.length; i++) {
                String tmp = userInfo.pppoeAccounts[i];
                if (!TextUtils.isEmpty(tmp))
                    cache.pppoeAccounts[i] = tmp;
            }
            cacheUserInfoMap.put(cache.getKey(), cache);
        } else {
            cacheUserInfoMap.put(userInfo.getKey(), userInfo);
        }
    }

    /**
     * Matching offline entries are removed through the iterator. For each match, onLineDevice is
     * replaced by a header and that offline object, so only the last device to return is shown.
     * The device is then added to the front of allDevice if it is not already there.
     */
    private void addDevice(UserInfo userInfo) {

        //遍历离线中的数据，移除掉在线的userInfo
        Iterator<Object> iterator = offLineDevice.iterator();
        while (iterator.hasNext()) {
            UserInfo tmp = (UserInfo) iterator.next();
            if (userInfo.equals(tmp)) {
                iterator.remove();
                onLineDevice.clear();
                onLineDevice.add(new RecyclerTitle("刚上线的设备：", 1));
                onLineDevice.add(tmp);
            }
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
     * Adds devices that are neither in this round nor already offline to the front of
     * offLineDevice. If the shown just-online device is one of them, the just-online section is
     * emptied.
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
                if (tag == false) {
                    //每次只允许有新的离线设备进来
                    offLineDevice.add(0, userInfo);
// A size of 2 means the section holds its header and one device, so index 1 is that device.
if (onLineDevice.size() == 2 && ((UserInfo)onLineDevice.get(1)).equals(userInfo)){
    onLineDevice.clear();
}
                }
            }
        }

        /**
         * 需要将缓存中的pppoe账号填充回来。
         */
        for (Object o : offLineDevice) {
            // Each offline row gets every non-empty cached account slot written over its own.
            if (o instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) o;
                if (cacheUserInfoMap.containsKey(userInfo.getKey())) {
                    //替换成已有的数据
                    UserInfo userInfo1 = cacheUserInfoMap.get(userInfo.getKey());
                    for (int i = 0; i < userInfo1.pppoeAccounts.length; i++) {
                        String tmp = userInfo1.pppoeAccounts[i];
                        if (!TextUtils.isEmpty(tmp))
                            userInfo.pppoeAccounts[i] = tmp;
                    }
                }
            }
        }

        if (offLineDevice.size() > 0) {
            userInfos.addAll(offLineDevice);
            // The list was cleared before this call, so index 0 puts the header above the offline
            // rows.
            userInfos.add(0, new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量：" + offLineDevice.size());
            for (Object o : offLineDevice) {
                if (o instanceof UserInfo) {
                    UserInfo userInfos = (UserInfo) o;
                    LogcatUtil.d(userInfos.toString());
                }
            }
        }
    }


    /**
     * Must run before startGet, since the handler dereferences this list.
     */
    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    public void startGet() {
        // Leftover rows from an unfinished round are dropped before a new request.
        if (tmpUserInfos.size() != 0) {
            tmpUserInfos.clear();
        }
        if (getLoidListener != null)
            getLoidListener.update1();
        // Requests the home function, enables handling, re-registers the handler, then asks for
        // connection status.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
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

    public interface GetLoidListener {
        void update();

        void update1();

        /**
         * position is an index into the shared list, headers included.
         */
        void update(int position);

        void left();

        void right();

        void temperatureOver(double temperature);

        void hide();

        void show();

        void setONURX(String rx);

        void setCardInfo(GetCardInfoReply cardInfo);


    }

}
