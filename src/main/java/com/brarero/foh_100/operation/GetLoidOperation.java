/*
 * Keeps a device list for a home screen from LOID replies: each batch gives the online devices,
 * every device ever seen is remembered, and those missing from the latest batch are listed as
 * offline. At the end of a batch the shared list is rebuilt as an offline title row, the offline
 * devices, an online title row and the online devices. RSSI replies fill in transmit and receive
 * power, card info above 80 raises a temperature warning, and the listener's left or right is
 * chosen by how many devices are online. The handler drops every message while isRun is false,
 * connection events included. startGet only sends the home function and connection-status
 * messages, so LOID replies must be requested elsewhere.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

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

/**
 * 主页操作
 */
public class GetLoidOperation extends BaseOperation {
    /**
     * Caller-owned display list holding both RecyclerTitle rows and UserInfo entries.
     */
    private List<Object> userInfos;
    private GetLoidListener getLoidListener;
    private boolean isConnect;
    private int count = 0;
    /**
     * Online devices of the batch being received, cleared when the batch completes.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    private List<UserInfo> tmpUserInfos2 = new ArrayList<>();

    /**
     * Devices seen before but absent from a later batch, newest first; an entry leaves when the
     * device shows up again in addDevice.
     */
    private List<Object> offLineDevice = new ArrayList<>();
    /**
     * Every device seen since the last zero-total reply, newest first, with no two entries equal
     * under UserInfo.equals.
     */
    private List<Object> allDevice = new ArrayList<>();

    private boolean flag = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Registration in the constructor still delivers messages, but nothing is handled
            // until startGet sets isRun, so isConnect only changes during a run.
            if(!isRun){
                return;
            }
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply obj = (GetLoidReply) msg.obj;
                if (obj.isSuccess()) {
                    UserInfo info = new UserInfo(obj);
                    // The entry is buffered and recorded before the zero-total check, so on an
                    // empty reply it is briefly added and then wiped with everything else.
                    tmpUserInfos.add(info);

                    addDevice(info);

                    // A zero total clears the buffer, the known and offline device sets and the
                    // displayed list, so devices seen earlier are not later shown as offline.
                    if (obj.loidTotal == 0) {
                        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
                        tmpUserInfos.clear();
                        allDevice.clear();
                        offLineDevice.clear();
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        return;
                    }
                    if (obj.loidTotal == obj.loidIndex) {
                        userInfos.clear();
                        // Rebuilds the offline part first; with known {A,B,C} and batch {A,B}, the
                        // list becomes [offline title 1, C, online title 2, A, B].
                        findOffLineDevice();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                        userInfos.addAll(tmpUserInfos);

                        // Zero or two or more online devices call left, and exactly one calls
                        // right.
                        if(tmpUserInfos.size() == 0) {
                            if (getLoidListener != null) {
                                getLoidListener.left();
                            }
                        }else if(tmpUserInfos.size() == 1){
                            if (getLoidListener != null) {
                                getLoidListener.right();
                            }
                        }else{
                            if (getLoidListener != null) {
                                getLoidListener.left();
                            }
                        }

                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }

                        count = 0;
                        tmpUserInfos.clear();
                    }

                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply obj = (GetOnuRssiReply) msg.obj;
                // Title rows are skipped; each UserInfo with the reply's onuId, online or offline,
                // takes the power values.
                for (Object info : userInfos) {
                    if(info instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) info;
                        if (userInfo.onuId == obj.onuId) {
                            userInfo.txpwr = obj.txpwr;
                            userInfo.rxpwr = obj.rxpwr;
                        }
                    }
                }
                if (obj.rssiTotal == obj.rssiIndex) {
                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }
                    LogcatUtil.d("获取板卡信息");
                    count= 0;
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply obj = (GetCardInfoReply) msg.obj;
                // Only readings strictly above 80 reach the listener.
                if (obj.getCardTemperatureValue() > 80 && getLoidListener != null) {
                    getLoidListener.temperatureOver(obj.getCardTemperatureValue());
                }
                count = 0;
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // Stops handling, so later replies are dropped until startGet runs again.
                isRun = false;
                userInfos.clear();
                if (getLoidListener != null) {
                    getLoidListener.update();
                }
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
               LogcatUtil.d("获取连接状态");
            }
        }
    };

    public GetLoidOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 当前在线设备
     */
    private void addDevice(UserInfo userInfo){

        //离线设备去掉重复
        for (Iterator<Object> iterator = offLineDevice.iterator(); iterator.hasNext(); ) {
            // The cast holds because only UserInfo objects are ever added to offLineDevice.
            UserInfo object = (UserInfo) iterator.next();
            if(userInfo.equals(object)){
                iterator.remove();
            }
        }


        // An empty list takes the first device; after that a device not yet known is inserted at
        // the front.
        if(allDevice.size() < 1){
            allDevice.add(userInfo);
        }else {
            boolean isEquals = false;
            for (UserInfo object: (List<UserInfo>) (List) allDevice) {
                if(object.equals(userInfo)){
                    isEquals = true;
                }
            }
            if(!isEquals){
                allDevice.add(0, userInfo);
            }
        }
    }

    /**
     * Needs allDevice to hold this batch's devices and userInfos to be already cleared, since the
     * offline rows and their title go at its front.
     */
    private void findOffLineDevice(){
        for (Object obj : allDevice) {
            UserInfo userInfo = (UserInfo) obj;
            boolean isEquals = false;
            // Membership uses UserInfo.equals, the same test addDevice uses to drop duplicates.
            for (UserInfo object: tmpUserInfos) {
                if(userInfo.equals(object)){
                    isEquals = true;
                }
            }

            if(!isEquals){
                // Keeps offLineDevice free of duplicates when a device stays missing over several
                // batches.
                for (UserInfo object : (List<UserInfo>) (List) offLineDevice) {
                    if(object.equals(userInfo)){
                        isEquals = true;
                    }
                }

                if(!isEquals){
                    offLineDevice.add(0,userInfo);
                }
            }
        }

        if(offLineDevice.size() > 0) {
            userInfos.addAll(offLineDevice);
            // The title is inserted after its entries are added, so it lands at index 0 above
            // them.
            userInfos.add(0,new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量："+offLineDevice.size());
        }
    }


    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    public void startGet() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
        // Drops any partial batch left from an earlier run.
        tmpUserInfos.clear();
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    public void stopGet(){
        isRun = false;
        // Clearing isRun also makes any message still queued for this handler be ignored.
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Removes any messages still queued on this handler before it is unregistered.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private boolean isRun = false;
    private int i = 0;

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    public interface GetLoidListener {
        void update();
        void temperatureOver(double num);
        void hide();
        void show();
        void setONURX(String num);
        void left();
        void right();
    }
}
