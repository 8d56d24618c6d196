/*
 * Request 0xf0 with operation 0x01; ON (0x00) or OFF (0x01) goes in reserved byte 0.
 */
package com.brarero.sdk.service.command.signal;

public class SetOtdrPowerOnOffSignal extends BaseSignal {
    /**
     * 控制PON芯片Tx输出的开关
     */

    public static final byte OFF = (byte) 0x01;

    public static final byte ON = (byte) 0x00;

    public SetOtdrPowerOnOffSignal(byte operationType) {
        super(0x01, (byte) 0xf0);
        byte[] bytes = new byte[4];
        bytes[0] = operationType;
        // With ON, all four reserved bytes are zero.
        setReserved(bytes);
    }

}
