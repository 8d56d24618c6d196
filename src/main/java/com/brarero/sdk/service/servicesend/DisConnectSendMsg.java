/*
 * Empty message from the service instructing the UI to disconnect.
 */
package com.brarero.sdk.service.servicesend;

/**
 * 向UI发送断开连接的指令
 */
public class DisConnectSendMsg implements IServiceSendMsg {


    public DisConnectSendMsg() {

    }
}
