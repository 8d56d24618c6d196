/*
 * Singleton that dispatches messages to listener callbacks and DataManager2, with two extra
 * switches over the first parser. The public canSendData flag gates every listener call; when it
 * is false the call is skipped and a debug line logged. isNewVersion, set from card-info replies,
 * decides how an optical-module reply ends a round: on new firmware any reply with flag -1
 * delivers data, while on old firmware only the reply for the last recorded ONU does, and only
 * with the optical-power preference on. Unconfigured-ONU replies are collected in their own list,
 * and under new firmware both that list and the online list are cleared on each card-info reply.
 */
package com.brarero.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class MyParseMessageInstance2 {
    private static final MyParseMessageInstance2 ourInstance = new MyParseMessageInstance2();
    private int onuId = 0;
    private String data;
    /**
     * Checked together with a non-null listener before every callback; false suppresses all of
     * them.
     */
    public boolean canSendData = true;

    public static MyParseMessageInstance2 getInstance() {
        return ourInstance;
    }

    private MyParseMessageInstance2() {
    }

    public void setCallBack(ApplicationEngine.BrareroCallBack callBack) {
        if (callBack != null) {
            mBrareroCallBack = null;
        }
        mBrareroCallBack = callBack;
    }

    private ApplicationEngine.BrareroCallBack mBrareroCallBack;

    /**
     * Empty or null input is ignored, so getData keeps returning the last non-empty string and a
     * round with no data resends the previous one.
     */
    private synchronized void setData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        this.data = data;
    }

    private synchronized String getData() {
        return data;
    }

    /**
     * Starts false and changes only when a card-info reply with voaFlag 118 is parsed.
     */
    private boolean isNewVersion = false;

    public synchronized void parseMessage(Message msg) {
        if (msg.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.connectBluetoothSuccess();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.dissConnectBluetooth();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.connectBluetoothFail();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (msg.obj instanceof GetLoidReply) {
            GetLoidReply reply = (GetLoidReply) msg.obj;
            UserInfo userInfo = new UserInfo(reply);
            onuId = userInfo.onuId;
            DataManager2.getInstance().addDevice(userInfo);
            if (reply.loidIndex == reply.loidTotal && reply.loidTotal == DataManager2.getInstance().getDeviceSize()) {
                DataManager2.getInstance().findOffUserInfos();
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                }
            }
        } else if (msg.obj instanceof GetUncfgOnuListReply) {
            GetUncfgOnuListReply reply = (GetUncfgOnuListReply) msg.obj;
            // Replies reporting a total of zero add nothing to the unconfigured list.
            if (reply.loidTotal != 0) {
                DataManager2.getInstance().addUncfgDevice(new UserInfo(reply));
            }

        } else if (msg.obj instanceof GetCardInfoReply) {
            GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
            DataManager2.getInstance().addCardInfo(reply);
            // Uses the flag as left by an earlier card-info reply, because this reply's version is
            // only read further below.
            if (isNewVersion) {
                DataManager2.getInstance().clearOnUserInfo();
                DataManager2.getInstance().clearUncfgDevice();
            }
            if (reply.getCardTemperatureValue() > 80) {
                if (mBrareroCallBack != null && canSendData) {
                    mBrareroCallBack.highTemperature(reply.getCardTemperatureValue());
                } else {
                    LogcatUtil.d("没有添加监听");
                }
            }

            if (reply.voaFlag == 118) {
                // the six characters after the first "_" hold the firmware date
                String mainVersion = reply.getVersion();
                int separator = mainVersion.indexOf("_");
                int index = separator + 1;
                // Needs at least seven characters after the separator, not six: for "A_190416X"
                // index is 2 and 8 > 8 is false, so "190416" is parsed; for "A_190416" 8 > 7 holds
                // and the firmware counts as old.
                if (separator == -1 || index + 6 > mainVersion.length() - 1) {
                    isNewVersion = false;
                } else {
                    int version;
                    try {
                        version = Integer.parseInt(mainVersion.substring(index, index + 6));
                    } catch (NumberFormatException e) {
                        // non-digits count as old firmware
                        version = 0;
                    }
                    LogcatUtil.d("当前版本：" + version);
                    // A value equal to the threshold counts as new firmware.
                    if (version < 190416) {
                        isNewVersion = false;
                    } else {
                        isNewVersion = true;
                    }
                }
            }

        } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
            DataManager2.getInstance().addOpticalPower(reply);

            // The new-firmware path ignores the ONU id and the optical-power preference and leaves
            // the online list for the next card-info reply to clear.
            if (isNewVersion) {
                if (reply.flag == -1) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                }
            } else {

                // Preference off means the LOID branch already delivered data, so the online list
                // is just cleared.
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    DataManager2.getInstance().clearOnUserInfo();
                    return;
                }
                if (reply.flag == -1 && onuId == reply.onuid) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                    DataManager2.getInstance().clearOnUserInfo();
                }
            }

        }
    }

    /**
     * Called from both the LOID and optical branches; the same canSendData gate applies to data
     * delivery.
     */
    private synchronized void getTmpData() {
        setData(DataManager2.getInstance().getData());
        if (mBrareroCallBack != null && canSendData) {
            mBrareroCallBack.callBackData(getData());
        } else {
            LogcatUtil.d("没有添加监听");
        }
    }

    public void clear() {
        DataManager2.getInstance().clearAllData();
    }


}
