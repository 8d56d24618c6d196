/*
 * Empty notice from the service telling the UI it is now connected.
 */
package com.brarero.sdk.service.servicesend;

/**
 *  连接成功，向UI 发送已连接
 */
public class ConnectSuccessSendMsg implements IServiceSendMsg {



    public ConnectSuccessSendMsg() {

    }
}
