/*
 * Holds three separate UserInfo lists; none is created here, so each starts null.
 */
package com.brarero.foh_100.ui.check;

import com.brarero.sdk.data.UserInfo;

import java.util.List;

public class OnuDetailMessage {
    public List<UserInfo> onLineList;
    public List<UserInfo> unRegisterList;
    public List<UserInfo> unMarkList;
}
