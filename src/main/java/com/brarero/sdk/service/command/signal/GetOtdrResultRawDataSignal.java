/*
 * Request 0xf6 with operation 0x01 and no data section.
 */
package com.brarero.sdk.service.command.signal;

public class GetOtdrResultRawDataSignal extends BaseSignal {
    public GetOtdrResultRawDataSignal() {
        super(0x01, (byte) 0xf6);
    }
}
