/*
 * Read request with message type 0x00 and no data; getSignal only delegates.
 */
package com.brarero.sdk.service.command.signal;

public class GetLoidSignal extends BaseSignal {

    public GetLoidSignal() {
        super(0, (byte) 0x00);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
