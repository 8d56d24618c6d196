/*
 * Sends a caller-supplied byte array in place of a built frame.
 */
package com.brarero.sdk.service.command.signal;

public class TestSignal extends BaseSignal {
    private byte[] bytes;

    public TestSignal(byte[] bytes) {
        super(0, (byte) 0x09);
        this.bytes = bytes;
    }

    @Override
    public byte[] getSignal() {
        // Returns the bytes unchanged, with no header, length or CRC added, so message type 0x09
        // never appears.
        return bytes;
    }
}
