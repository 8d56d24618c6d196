/*
 * Request 0xFA with operation 0x01 and no data section.
 */
package com.brarero.sdk.service.command.signal;

public class GetOnlyOtdrCalulationResultDataSignal extends BaseSignal {
    public GetOnlyOtdrCalulationResultDataSignal() {
        super(0x01, (byte) 0xFA);
    }
}
