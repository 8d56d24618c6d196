/*
 * Empty request telling the service to drop its current connection.
 */
package com.brarero.sdk.service.serviceread;

/**
 * 向serivce发送断开连接请求
 */
public class DisConnectBluetoothReadMsg implements IServiceReadMsg {

    public DisConnectBluetoothReadMsg() {

    }
}
