/*
 * Set request 0x05 whose data is the single PON mode byte.
 */
package com.brarero.sdk.service.command.signal;

public class SetPonModeRequestSignal extends BaseSignal {
    private byte ponMode;

    public SetPonModeRequestSignal(byte ponMode) {
        super(0x01, (byte) 0x05);
        this.ponMode = ponMode;
        // The one data byte makes the frame length byte 10.
        setData(new byte[]{ponMode});
    }

}
