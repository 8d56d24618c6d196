/*
 * Keeps a shared, sectioned device list up to date from replies that a service engine delivers to
 * an Android Handler. LOID replies are collected into a per-round buffer. When a round completes,
 * the caller's list from start is rebuilt as offline, just-online and online sections. RSSI and
 * optical-module replies write power values into matching rows, and card-info and connection
 * messages update application and run state. All handler work runs under one lock and is skipped
 * while isRun is false. start must be called before replies arrive, because the handler writes
 * straight into that list.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brarero.foh_100.MyApplication;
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

    private int count = 0;
    /**
     * Guards every branch of the handler, so list changes from one reply finish before the next
     * reply is processed.
     */
    private Object lock = new Object();
    /**
     * Buffer for the current LOID round; it is cleared when a round completes, when a round is
     * discarded, when a reply reports zero LOIDs, and in startGet.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    private int onuid;
    /**
     * Devices known from earlier rounds but absent from the latest complete round, with the newest
     * at the front.
     */
    private List<Object> offLineDevice = new ArrayList<>();
    /**
     * Every distinct device seen so far, compared with equals and newest first; only a zero-LOID
     * reply clears it, not a disconnect.
     */
    private List<Object> allDevice = new ArrayList<>();
    /**
     * Either empty or exactly two entries: a title row followed by the one device that most
     * recently left the offline list.
     */
    private List<Object> onLineDevice = new ArrayList<>();
    /**
     * Caller-owned display list mixing RecyclerTitle header rows with UserInfo rows, hence
     * List<Object>; it stays null until start is called.
     */
    private List<Object> userInfos;
    private GetLoidListener getLoidListener;
    /**
     * Keyed by UserInfo.getKey(); keeps the non-empty PPPoE accounts seen for each device so
     * offline rows can still show them.
     */
    private HashMap<String, UserInfo> cacheUserInfoMap = new HashMap<>();
    /**
     * Taken from the latest LOID reply; the optical-module branch reads it to call right() for 1,
     * left() otherwise, and show() for 0.
     */
    private int loidTotal;
    private boolean isConnect;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isRun)
                return;
            synchronized (lock) {
                if (msg.obj instanceof GetLoidReply) {
                    GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                    if (getLoidReply.isSuccess()) {
                        UserInfo userInfo = new UserInfo(getLoidReply);
                        tmpUserInfos.add(userInfo);
                        addDevice(userInfo);
                        // Recorded before the zero check, so a zero-device reply still leaves
                        // loidTotal at 0 for the optical-module branch.
                        loidTotal = getLoidReply.loidTotal;
                        onuid = getLoidReply.onuId;
                        addCache(userInfo);
                        // Zero total means no devices: the lists are emptied and the method
                        // returns before any round-completion check; onLineDevice and the cache
                        // are kept.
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

                        // last reply of the round: rebuild the list as offline, just-online and online sections
                        if (getLoidReply.loidTotal == getLoidReply.loidIndex && getLoidReply.loidTotal == tmpUserInfos.size()) {
                            // Order matters: findOffLineDevice puts the offline title at index 0,
                            // then the just-online section and the online rows follow. Example:
                            // total 3 completes only when index 3 arrives and the buffer holds 3;
                            // if one reply was lost, the buffer holds 2 and the round is
                            // discarded.
                            userInfos.clear();
                            findOffLineDevice();
                            userInfos.addAll(onLineDevice);
                            userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                            userInfos.addAll(tmpUserInfos);
                            // One online device asks for the right-hand layout, and several ask
                            // for the left.
                            if (tmpUserInfos.size() == 1) {
                                if (getLoidListener != null)
                                    getLoidListener.right();
                            } else {
                                if (getLoidListener != null)
                                    getLoidListener.left();
                            }
                            tmpUserInfos.clear();
                            if (getLoidListener != null)
                                getLoidListener.update();
                            count = 0;
                        } else if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                            // An incomplete round is discarded so the next round starts empty.
                            tmpUserInfos.clear();
                        }
                    } else {
                        LogcatUtil.d("获取失败");
                    }
                } else if (msg.obj instanceof GetOnuRssiReply) {
                    GetOnuRssiReply getOnuRssiReply = (GetOnuRssiReply) msg.obj;
                    // Matched by onuId against every UserInfo row, offline rows included; the view
                    // is refreshed only once, after the last reply of the series.
                    for (Object o : userInfos) {
                        if (o instanceof UserInfo) {
                            UserInfo info = (UserInfo) o;
                            if (info.onuId == getOnuRssiReply.onuId) {
                                info.txpwr = getOnuRssiReply.txpwr;
                                info.rxpwr = getOnuRssiReply.rxpwr;
                            }
                        }
                    }
                    if (getOnuRssiReply.rssiTotal == getOnuRssiReply.rssiIndex) {
                        if (getLoidListener != null)
                            getLoidListener.update();
                    }
                } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                    GetOpticalModuleinfoReply getOpticalModuleReply = (GetOpticalModuleinfoReply) msg.obj;

                    count = 0;
                    LogcatUtil.d("onuid=" + getOpticalModuleReply.onuid + " 1490:" + getOpticalModuleReply.getOLTRXPER() + " 1310:" + getOpticalModuleReply.getONURXPWR());
                    // A flag of -1 marks valid readings; only then are the receive powers passed
                    // to the listener and stored on rows.
                    if (getOpticalModuleReply.flag == -1) {
                        if (getLoidListener != null) {
                            getLoidListener.setONURX(getOpticalModuleReply.getONURXPWR());
                            if (loidTotal == 1) {
                                if (getLoidListener != null) {
                                    getLoidListener.right();
                                }
                            } else {
                                if (getLoidListener != null) {
                                    getLoidListener.left();
                                }
                            }
                        }
                    }
                    // Walks by index so update(i) can name the exact row position to redraw.
                    for (int i = 0; i < userInfos.size(); i++) {
                        if (userInfos.get(i) instanceof UserInfo) {
                            UserInfo info = (UserInfo) userInfos.get(i);
                            if (info.onuId == getOpticalModuleReply.onuid) {
                                if (getOpticalModuleReply.flag == -1) {
                                    info.oltrxpwr = getOpticalModuleReply.getOLTRXPER();
                                    info.onurxpwr = getOpticalModuleReply.getONURXPWR();
                                }
                                if (getLoidListener != null)
                                    getLoidListener.update(i);
                            }
                            // This runs for every UserInfo row, not only the matching one; the
                            // receive power is applied only when the flag is -1.
                            if (getLoidListener != null) {
                                if (getOpticalModuleReply.flag == -1)
                                    getLoidListener.setONURX(getOpticalModuleReply.getONURXPWR());
                                if (loidTotal == 0)
                                    getLoidListener.show();
                            }
                            // update1 fires for each row whose loidIndex equals its total, so the
                            // last device of a round triggers it.
                            if (info.loidIndex == info.total) {
                                if (getLoidListener != null)
                                    getLoidListener.update1();
                            }
                        }
                    }
                } else if (msg.obj instanceof GetCardInfoReply) {
                    GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                    // The PON mode is stored application-wide for other screens to read.
                    MyApplication.getMyApplication().setPonMode(((GetCardInfoReply) msg.obj).gponMode);
                    if (getLoidListener != null)
                        getLoidListener.setCardInfo(getCardInfoReply);
                    // Readings above 80 raise a temperature warning carrying the measured value.
                    if (getCardInfoReply.getCardTemperatureValue() > 80) {
                        if (getLoidListener != null) {
                            getLoidListener.temperatureOver(getCardInfoReply.getCardTemperatureValue());
                        }
                    }

                    count = 0;
                } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                    LogcatUtil.d("连接成功，可以开始获取loid");
                    isConnect = true;
                } else if (msg.obj instanceof ConnectFailSendMsg) {
                    LogcatUtil.d("连接失败，停止获取loid");
                    isConnect = false;
                    // After a failure every later message returns at the isRun check until
                    // startGet runs again.
                    isRun = false;
                } else if (msg.obj instanceof DisConnectSendMsg) {
                    // Disconnect clears the display and the offline, just-online and cache state,
                    // but keeps allDevice, so devices seen before can reappear as offline later.
                    isRun = false;
                    userInfos.clear();
                    if (offLineDevice.size() != 0) {
                        offLineDevice.clear();
                    }
                    if (onLineDevice.size() != 0) {
                        onLineDevice.clear();
                    }
                    if (cacheUserInfoMap.size() != 0) {
                        cacheUserInfoMap.clear();
                    }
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
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Merges by key: for an existing entry, each non-empty account in the new record overwrites
     * the same slot in the cached array. Example: cached {"a", ""} with new {"", "b"} gives {"a",
     * "b"}.
     */
    private void addCache(UserInfo userInfo) {
        if (cacheUserInfoMap.containsKey(userInfo.getKey())) {
            UserInfo info = cacheUserInfoMap.get(userInfo.getKey());
            for (int i = 0; i < userInfo.pppoeAccounts.length; i++) {
                String account = userInfo.pppoeAccounts[i];
                if (!TextUtils.isEmpty(account)) {
                    info.pppoeAccounts[i] = account;
                }
            }
            cacheUserInfoMap.put(info.getKey(), info);
        } else {
            cacheUserInfoMap.put(userInfo.getKey(), userInfo);
        }
    }

    /**
     * A device back from the offline list replaces any earlier just-online entry, so that section
     * never holds more than one device; new devices then go into allDevice.
     */
    private void addDevice(UserInfo device) {
        for (Iterator iterator = offLineDevice.iterator(); iterator.hasNext(); ) {
            UserInfo value = (UserInfo) iterator.next();
            if (device.equals(value)) {
                iterator.remove();
                onLineDevice.clear();
                onLineDevice.add(new RecyclerTitle("刚上线的设备：", 1));
                onLineDevice.add(value);

            }
        }
        // An empty list gets a plain append, which has the same effect as inserting at the front.
        if (allDevice.size() < 1) {
            allDevice.add(device);
        } else {
            boolean rp = false;
            for (UserInfo info : (List<UserInfo>) (List) allDevice) {
                if (info.equals(device))
                    rp = true;
            }
            if (!rp)
                allDevice.add(0, device);
        }
    }

    /**
     * Lists each known device missing from this round as offline, unless it is already there, and
     * fills in cached PPPoE accounts. It must run after userInfos is cleared and before the online
     * sections are added, because the offline title goes to index 0.
     */
    private void findOffLineDevice() {
        boolean rp;
        for (UserInfo device : (List<UserInfo>) (List) allDevice) {
            rp = false;
            for (UserInfo value : (List<UserInfo>) (List) tmpUserInfos) {
                if (device.equals(value))
                    rp = true;
            }
            if (!rp) {
                for (UserInfo d : (List<UserInfo>) (List) offLineDevice) {
                    if (d.equals(device))
                        rp = true;
                }
                if (!rp) {
                    offLineDevice.add(0, device);
                    // Size 2 means title plus device; if that device has just gone offline again,
                    // the just-online section is dropped.
                    if (onLineDevice.size() == 2) {
                        if (((UserInfo) onLineDevice.get(1)).equals(device)) {
                            onLineDevice.clear();
                        }
                    }
                }
            }
        }
        for (Object o : offLineDevice) {
            if (o instanceof UserInfo) {
                UserInfo info = (UserInfo) o;
                if (cacheUserInfoMap.containsKey(info.getKey())) {
                    UserInfo cache = cacheUserInfoMap.get(info.getKey());
                    for (int i = 0; i < cache.pppoeAccounts.length; i++) {
                        String account = cache.pppoeAccounts[i];
                        if (!TextUtils.isEmpty(account)) {
                            info.pppoeAccounts[i] = account;
                        }
                    }
                }
            }
        }
        if (offLineDevice.size() > 0) {
            userInfos.addAll(offLineDevice);
            // The title is inserted after its rows, at index 0, so it heads the offline section.
            userInfos.add(0, new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量：" + offLineDevice.size());
            for (Object o : offLineDevice) {
                if (o instanceof UserInfo) {
                    LogcatUtil.d(((UserInfo) o).toString());
                }
            }
        }
    }

    /**
     * Stored by reference: the handler changes this list in place, so the caller's adapter sees
     * every update.
     */
    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    /**
     * Drops any partial round, then asks for the home function and the connection status.
     * Registering the handler again undoes stopGet, which removes it.
     */
    public void startGet() {
        if (tmpUserInfos.size() != 0)
            tmpUserInfos.clear();
        if (getLoidListener != null)
            getLoidListener.update1();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());

    }


    /**
     * Only stops processing; device lists and cache stay, so a later startGet continues from them.
     */
    public void stopGet() {
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Dropping queued messages keeps already-posted replies from being handled after close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);

    }

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    /**
     * Callbacks are invoked on the handler's thread while the lock is held.
     */
    public interface GetLoidListener {
        void update();

        void left();

        void right();

        void setCardInfo(GetCardInfoReply getCardInfoReply);

        void update(int i);

        void hide();

        void show();

        void update1();

        void setONURX(String ONURX);

        void temperatureOver(double value);
    }
}
