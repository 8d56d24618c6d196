/*
 * Empty notice from the service telling the UI the connection attempt failed.
 */
package com.brarero.sdk.service.servicesend;

/**
 * 向UI发送连接失败
 */
public class ConnectFailSendMsg implements IServiceSendMsg {


    public ConnectFailSendMsg() {

    }
}
