/*
 * Singleton that dispatches messages into DataManager and listener callbacks, with a simpler flow
 * than the other parsers: no preference check and no logging when no listener is set. LOID replies
 * add devices and mark offline users at the end of a batch. Data is delivered only when an
 * optical-module reply with flag -1 matches the ONU recorded from the latest LOID reply, after
 * which the online list is cleared. parseMessage, setData and getData share the instance monitor.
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

public class ParseMessageInstance {

    /**
     * Set by each LOID reply; read by the optical-module branch to find the closing reply.
     */
    private int onuId = 0;
    private String data;

    private static final ParseMessageInstance ourInstance = new ParseMessageInstance();

    public static ParseMessageInstance getInstance() {
        return ourInstance;
    }

    private ParseMessageInstance() {
    }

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

    /**
     * Public here, so callers outside the class can read the last data string stored, or null
     * before the first round.
     */
    public synchronized String getData() {
        return data;
    }

    public synchronized void parseMessage(Message msg) {
        if (msg.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothSuccess();
            }
        } else if (msg.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.dissConnectBluetooth();
            }
        } else if (msg.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothFail();
            }
        } else if (msg.obj instanceof GetLoidReply) {
            GetLoidReply reply = (GetLoidReply) msg.obj;
            UserInfo userInfo = new UserInfo(reply);
            onuId = userInfo.onuId;
            DataManager.getInstance().addDevice(userInfo);
            // Completing the batch never sends data here; sending waits for the matching optical
            // reply.
            if (reply.loidIndex == reply.loidTotal && reply.loidTotal == DataManager.getInstance().getDeviceSize()) {
                DataManager.getInstance().findOffUserInfos();
            }
        }else if (msg.obj instanceof GetCardInfoReply) {
            GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
            DataManager.getInstance().addCardInfo(reply);
            if (reply.getCardTemperatureValue() > 80) {
                if (mBrareroCallBack != null) {
                    mBrareroCallBack.highTemperature(reply.getCardTemperatureValue());
                }
            }
        } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
            DataManager.getInstance().addOpticalPower(reply);
            // The match uses the id from the last LOID reply processed, e.g. if that reply named
            // ONU 5, only a flag -1 reply for ONU 5 ends the round.
            if (reply.flag == -1 && onuId == reply.onuid) {
                setData(DataManager.getInstance().getData());
                if (mBrareroCallBack != null) {
                    mBrareroCallBack.callBackData(getData());
                }
                // Runs after the callback returns, and also when no listener is set.
                DataManager.getInstance().clearOnUserInfo();
            }

        }
    }

    public void clear() {
        DataManager.getInstance().clearAllData();
    }


}
