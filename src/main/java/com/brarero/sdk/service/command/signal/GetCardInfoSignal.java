/*
 * Read request 0x09 with no data: the length byte is 9 and the frame 11 bytes.
 */
package com.brarero.sdk.service.command.signal;

public class GetCardInfoSignal extends BaseSignal {

    public GetCardInfoSignal() {
        super(0, (byte) 0x09);
    }

}
