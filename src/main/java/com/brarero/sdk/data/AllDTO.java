/*
 * Groups device maps keyed by Integer into one snapshot: all devices, online, offline and
 * unregistered devices, plus the single device that just came online. The public fields hold the
 * caller's maps as given, so later changes to those maps show here.
 */
package com.brarero.sdk.data;

import java.util.Map;

/**
 * Des: 所有设备和在线设备
 */
public class AllDTO {
    public Map<Integer, UserInfo> allUserInfos;//所有设备
    public Map<Integer, UserInfo> onUserInfos;//在线设备
    public Map<Integer, UserInfo> offUserInfos;//离线设备
    public UserInfo justOnUserInfo;//刚上线设备
    public Map<Integer, UserInfo> uncfgOnus;//未注册设备

    /**
     * Leaves uncfgOnus null; use the five-argument form when unregistered devices are known.
     */
    public AllDTO(Map<Integer, UserInfo> allUserInfos, Map<Integer, UserInfo> onUserInfos, Map<Integer, UserInfo> offUserInfos, UserInfo justOnUserInfo) {
        this.allUserInfos = allUserInfos;
        this.onUserInfos = onUserInfos;
        this.offUserInfos = offUserInfos;
        this.justOnUserInfo = justOnUserInfo;
    }

    public AllDTO(Map<Integer, UserInfo> allUserInfos, Map<Integer, UserInfo> onUserInfos, Map<Integer, UserInfo> offUserInfos, UserInfo justOnUserInfo, Map<Integer, UserInfo> uncfgOnus) {
        this.allUserInfos = allUserInfos;
        this.onUserInfos = onUserInfos;
        this.offUserInfos = offUserInfos;
        this.justOnUserInfo = justOnUserInfo;
        this.uncfgOnus = uncfgOnus;
    }

    @Override
    public String toString() {
        // A null or empty map prints a blank count instead of 0, and uncfgOnus is never printed.
        return "所有设备:" + (isEmpty(allUserInfos) ? "" : allUserInfos.size()) + " " +
                "在线设备:" + (isEmpty(onUserInfos) ? "" : onUserInfos.size()) + " " +
                "离线设备:" + (isEmpty(offUserInfos) ? "" : offUserInfos.size()) + " " +
                "刚上线设备:" + (justOnUserInfo != null ? justOnUserInfo.toString() : "");
    }

    private boolean isEmpty(Map<Integer, UserInfo> map) {
        return map == null || map.size() == 0;
    }
}
