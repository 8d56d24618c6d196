package com.brarero.sdk.service.servicesend;

/**
 * 这是serivce的发送对象，发给UI
 */
public interface IServiceSendMsg {

}
