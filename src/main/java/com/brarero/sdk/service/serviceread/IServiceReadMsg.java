package com.brarero.sdk.service.serviceread;

/**
 * 这是serivce的读取对象
 */
public interface IServiceReadMsg {

}
