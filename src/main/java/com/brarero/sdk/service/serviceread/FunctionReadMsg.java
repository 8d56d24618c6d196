/*
 * Request object carrying a single FunctionEnum value for the service to act on.
 */
package com.brarero.sdk.service.serviceread;

import com.brarero.sdk.service.FunctionEnum;

/**
 * 发送给Service的对象，
 */
public class FunctionReadMsg implements IServiceReadMsg {
   public FunctionEnum functionEnum;

   public FunctionReadMsg(FunctionEnum functionEnum) {
      this.functionEnum = functionEnum;
   }


}
