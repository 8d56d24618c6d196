/*
 * Empty notice from the service telling the UI the connection dropped.
 */
package com.brarero.sdk.service.servicesend;

/**
 * service通知UI连接断掉了
 */
public class BTDisconnectSendMsg implements IServiceSendMsg {


    public BTDisconnectSendMsg() {

    }
}
