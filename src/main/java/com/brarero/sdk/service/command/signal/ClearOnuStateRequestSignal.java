/*
 * Set request 0x12 whose data is a single zero byte, giving a length byte of 10.
 */
package com.brarero.sdk.service.command.signal;

public class ClearOnuStateRequestSignal extends BaseSignal {
    private byte ponMode;

    public ClearOnuStateRequestSignal() {
        super(1, (byte) 0x12);
        this.ponMode = 0;
        setData(new byte[]{ponMode});
    }

}
