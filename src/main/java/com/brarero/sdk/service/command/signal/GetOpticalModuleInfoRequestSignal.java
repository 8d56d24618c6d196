/*
 * Read request 0x0b with the ONU ID placed in the first reserved byte.
 */
package com.brarero.sdk.service.command.signal;

public class GetOpticalModuleInfoRequestSignal extends BaseSignal {

    public GetOpticalModuleInfoRequestSignal(byte onuId) {
        super(0, (byte) 0x0b);
        // The other three reserved bytes stay zero.
        byte[] bytes = new byte[4];
        bytes[0] = onuId;
        setReserved(bytes);
    }
}
