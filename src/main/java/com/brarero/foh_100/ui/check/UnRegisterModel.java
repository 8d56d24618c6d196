/*
 * Pairs one UserInfo with a timeout flag and a long timestamp.
 */
package com.brarero.foh_100.ui.check;

import com.brarero.sdk.data.UserInfo;

public class UnRegisterModel {
    public UserInfo userInfo;
    public boolean isTimeout;
    public long timestamp;
}
