/*
 * Request 0xf8 with operation 0x01 and no data section.
 */
package com.brarero.sdk.service.command.signal;

public class GetOtdrCalulationResultDataSignal extends BaseSignal {
    public GetOtdrCalulationResultDataSignal() {
        super(0x01, (byte) 0xf8);
    }
}
