/*
 * Set request 0x07 whose data is the single enable byte.
 */
package com.brarero.sdk.service.command.signal;

public class SetPonOltTxEnableRequestSignal extends BaseSignal {


    public SetPonOltTxEnableRequestSignal(byte isEnable) {
        super(0x01, (byte) 0x07);
        setData(new byte[]{isEnable});
    }

}
