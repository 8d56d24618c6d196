/*
 * Singleton that turns messages passed to parseMessage into listener callbacks and DataManager
 * updates. Connection-state messages go straight to callbacks. LOID replies add devices and, at
 * the end of a batch, mark offline users. Card-info replies are stored and can raise a temperature
 * alert, and optical-module replies are stored and can close a round. The data string reaches the
 * listener through getTmpData either when the LOID batch ends (optical-power preference off) or
 * when the optical reply for the last recorded ONU arrives (preference on). parseMessage and
 * getTmpData share one monitor, so each message is fully handled before the next starts.
 */
package com.brarero.sdk;

import android.os.Message;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class MyParseMessageInstance {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MyParseMessageInstance ourInstance = new MyParseMessageInstance();
    /**
     * ONU id from the most recent LOID reply; an optical-module reply must carry this id to finish
     * a round.
     */
    private int onuId = 0;
    private String data;

    public static MyParseMessageInstance getInstance() {
        return ourInstance;
    }

    private MyParseMessageInstance() {
    }

    /**
     * Replaces any earlier listener; passing null removes it, after which every callback is
     * skipped and a debug line logged.
     */
    public void setCallBack(ApplicationEngine.BrareroCallBack callBack) {
        if (callBack != null) {
            mBrareroCallBack = null;
        }
        mBrareroCallBack = callBack;
    }

    private ApplicationEngine.BrareroCallBack mBrareroCallBack;

    private synchronized void setData(String data) {
        this.data = data;
    }

    private synchronized String getData() {
        return data;
    }

    public synchronized void parseMessage(Message msg) {
        if (msg.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothSuccess();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.dissConnectBluetooth();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothFail();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof GetLoidReply) {
            GetLoidReply reply = (GetLoidReply) msg.obj;
            UserInfo userInfo = new UserInfo(reply);
            onuId = userInfo.onuId;
            DataManager.getInstance().addDevice(userInfo);
            // The batch counts as complete only when this reply is the last index and the manager
            // holds exactly that many devices, e.g. total 3, index 3, 3 stored; otherwise nothing
            // further happens.
            if (reply.loidIndex == reply.loidTotal && reply.loidTotal == DataManager.getInstance().getDeviceSize()) {
                DataManager.getInstance().findOffUserInfos();
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    getTmpData();
                }
            }
        } else if (msg.obj instanceof GetCardInfoReply) {
            GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
            DataManager.getInstance().addCardInfo(reply);
            // Strictly above 80, so a reading of exactly 80 raises no alert; the reply is stored
            // either way.
            if (reply.getCardTemperatureValue() > 80) {
                if (mBrareroCallBack != null) {
                    mBrareroCallBack.highTemperature(reply.getCardTemperatureValue());
                } else {
                    LogcatUtil.d("没有添加监听");
                }
            }
        } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
            DataManager.getInstance().addOpticalPower(reply);
            // With the optical-power preference off, data was already sent from the LOID branch,
            // so the online list is only cleared here.
            if (!SharedPreferenceUtils.getOpticalPower()) {
                DataManager.getInstance().clearOnUserInfo();
                return;
            }
            if (reply.flag == -1 && onuId == reply.onuid) {
                getTmpData();
                DataManager.getInstance().clearOnUserInfo();
            }

        }
    }

    /**
     * Copies the manager's current data into the field and hands that copy to the listener.
     */
    private synchronized void getTmpData() {
        setData(DataManager.getInstance().getData());
        if (mBrareroCallBack != null) {
            mBrareroCallBack.callBackData(getData());
        } else {
            LogcatUtil.d("没有添加监听");
        }
    }

    public void clear() {
        DataManager.getInstance().clearAllData();
    }



}
