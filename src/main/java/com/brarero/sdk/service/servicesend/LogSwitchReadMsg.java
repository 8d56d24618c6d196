/*
 * Request that switches logging on or off; although it sits in the servicesend package, it
 * implements IServiceReadMsg.
 */
package com.brarero.sdk.service.servicesend;

import com.brarero.sdk.service.serviceread.IServiceReadMsg;

/**
 * 日志开关
 */
public class LogSwitchReadMsg implements IServiceReadMsg {
    public boolean isOpen;

    public LogSwitchReadMsg(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
