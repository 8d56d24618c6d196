/*
 * Request 0xf0, the same message type as SetOtdrPowerOnOffSignal, with the mode in reserved byte
 * 0.
 */
package com.brarero.sdk.service.command.signal;

public class SetOtdrPowerSignal extends BaseSignal {
    private byte ponMode;

    public SetOtdrPowerSignal(byte ponMode) {
        super(0x01, (byte) 0xf0);
        this.ponMode = ponMode;
        byte[] bytes = new byte[4];
        bytes[0] = ponMode;
        // The other three reserved bytes stay zero.
        setReserved(bytes);
    }

}
