/*
 * Service reply to the UI that carries the connection status as a public boolean flag.
 */
package com.brarero.sdk.service.servicesend;

/**
 * 发送给UI当前连接状态
 */
public class GetConnectStatusSendMsg implements IServiceSendMsg {
    public boolean isConnect;

    public GetConnectStatusSendMsg(boolean isConnect) {
        this.isConnect = isConnect;
    }


}
