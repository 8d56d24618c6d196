/*
 * Request 0xa4 with operation 0x01; START or STOP goes in reserved byte 0.
 */
package com.brarero.sdk.service.command.signal;

public class NewOtdrOnOffSignal extends BaseSignal {

    public static final byte STOP = (byte) 0x17;

    public static final byte START = (byte) 0x16;

    public NewOtdrOnOffSignal(byte operationType) {
        super(0x01, (byte) 0xa4);
        byte[] bytes = new byte[4];
        // The remaining reserved bytes stay zero, so the frame length byte is 9.
        bytes[0] = operationType;
        setReserved(bytes);
    }

}
