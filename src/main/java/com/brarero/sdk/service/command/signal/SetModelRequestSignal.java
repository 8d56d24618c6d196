/*
 * Request 0x0D sent with operation 0 and no data.
 */
package com.brarero.sdk.service.command.signal;

public class SetModelRequestSignal extends BaseSignal {

    public SetModelRequestSignal() {
        super(0, (byte) 0x0D);
    }
}
