package com.brarero.sdk;

import com.brarero.sdk.data.AllDTO;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ONUs seen by the parse instances, keyed by UserInfo.hashCode(): all ever seen, online in
 * the current round, offline (seen before, missing from the last complete round) and the one
 * that came back online last ("just"). getData gives them to the screens as
 * {"on":[],"off":[],"uncfg":[],"just":{},"cardInfo":{},"onurxpwr":""}.
 */
public class DataManager {
    private static final DataManager ourInstance = new DataManager();

    protected final AllDTO devices;
    private GetCardInfoReply cardInfoReply;
    private String onuRxPower = "";

    public static DataManager getInstance() {
        return ourInstance;
    }

    protected DataManager() {
        this(new AllDTO(new LinkedHashMap<Integer, UserInfo>(), new LinkedHashMap<Integer, UserInfo>(),
                new LinkedHashMap<Integer, UserInfo>(), null));
    }

    protected DataManager(AllDTO devices) {
        this.devices = devices;
    }

    /**
     * Adds an ONU of the current round. A reply of an empty list (total 0) adds nothing. An ONU
     * known from earlier keeps its optical power, and one that was offline becomes "just" online.
     */
    public synchronized void addDevice(UserInfo userInfo) {
        if (userInfo.total == 0) {
            return;
        }
        int key = userInfo.hashCode();
        UserInfo known = devices.allUserInfos.get(key);
        if (known != null) {
            userInfo.oltrxpwr = known.oltrxpwr;
            userInfo.oltrxpwrvalue = known.oltrxpwrvalue;
            userInfo.onurxpwr = known.onurxpwr;
            userInfo.onurxpwrvalue = known.onurxpwrvalue;
        }
        if (devices.offUserInfos.remove(key) != null) {
            devices.justOnUserInfo = userInfo;
        }
        devices.allUserInfos.put(key, userInfo);
        devices.onUserInfos.put(key, userInfo);
    }

    /**
     * ONUs in the current round.
     */
    public synchronized int getDeviceSize() {
        return devices.onUserInfos.size();
    }

    /**
     * At the end of a round: every known ONU missing from it goes offline and loses its OLT power.
     */
    public synchronized void findOffUserInfos() {
        for (Map.Entry<Integer, UserInfo> item : devices.allUserInfos.entrySet()) {
            if (!devices.onUserInfos.containsKey(item.getKey())) {
                UserInfo off = item.getValue();
                off.oltrxpwr = "";
                off.oltrxpwrvalue = "";
                devices.offUserInfos.put(item.getKey(), off);
                if (devices.justOnUserInfo != null && devices.justOnUserInfo.hashCode() == item.getKey()) {
                    devices.justOnUserInfo = null;
                }
            }
        }
    }

    public synchronized void addCardInfo(GetCardInfoReply reply) {
        cardInfoReply = reply;
    }

    /**
     * A final reply (flag -1) sets the powers shown in the lists and the ONU power of the tester;
     * the others set the current values.
     */
    public synchronized void addOpticalPower(GetOpticalModuleinfoReply reply) {
        if (reply.flag == -1) {
            onuRxPower = reply.getONURXPWR();
        }
        for (UserInfo userInfo : devices.allUserInfos.values()) {
            if (userInfo.onuId == (reply.onuid & 0xff)) {
                if (reply.flag == -1) {
                    userInfo.oltrxpwr = reply.getOLTRXPER();
                    userInfo.onurxpwr = reply.getONURXPWR();
                } else {
                    userInfo.oltrxpwrvalue = reply.getOLTRXPER();
                    userInfo.onurxpwrvalue = reply.getONURXPWR();
                }
            }
        }
    }

    /**
     * Starts a new round.
     */
    public synchronized void clearOnUserInfo() {
        devices.onUserInfos.clear();
    }

    public synchronized String getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("on", JsonUtil.mapToArray(devices.onUserInfos));
            jsonObject.put("off", JsonUtil.mapToArray(devices.offUserInfos));
            jsonObject.put("uncfg", JsonUtil.mapToArray(devices.uncfgOnus != null ? devices.uncfgOnus
                    : new LinkedHashMap<Integer, UserInfo>()));
            jsonObject.put("just", JsonUtil.userInfosToJsonObject(devices.justOnUserInfo));
            jsonObject.put("cardInfo", JsonUtil.cardInfoToJsonObject(cardInfoReply == null ? null : new CardInfo(cardInfoReply)));
            jsonObject.put("onurxpwr", onuRxPower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public synchronized void clearAllData() {
        devices.allUserInfos.clear();
        devices.onUserInfos.clear();
        devices.offUserInfos.clear();
        if (devices.uncfgOnus != null) {
            devices.uncfgOnus.clear();
        }
        devices.justOnUserInfo = null;
        cardInfoReply = null;
        onuRxPower = "";
    }
}
