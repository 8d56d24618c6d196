/*
 * Request 0xFD sent with operation 0x00 and no data section.
 */
package com.brarero.sdk.service.command.signal;

public class UpgradeFirmwareSignal extends BaseSignal {


    public UpgradeFirmwareSignal() {
        super(0x00, (byte) 0xFD);
    }

}
