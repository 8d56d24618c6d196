/*
 * Empty request asking the service to report its current connection status.
 */
package com.brarero.sdk.service.serviceread;

/**
 * 获取当前的连接状态
 */
public class GetConnectStatusReadMsg implements IServiceReadMsg {


    public GetConnectStatusReadMsg() {

    }
}
