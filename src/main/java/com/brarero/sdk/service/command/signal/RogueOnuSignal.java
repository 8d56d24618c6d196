/*
 * Request 0x0F whose operation is 0 by default or given by the caller.
 */
package com.brarero.sdk.service.command.signal;

public class RogueOnuSignal extends BaseSignal {

    public RogueOnuSignal() {
        super(0, (byte) 0x0F);
    }

    public RogueOnuSignal(int operation) {
        super(operation, (byte) 0x0F);
    }

    /**
     * Types 1 and 2 both set an empty reserved array, which getRetain then sends as four zeros.
     * Other types leave the reserved bytes unchanged.
     */
    public void setType(int type) {
        if (type == 1) {
            setReserved(new byte[]{});
        } else if (type == 2) {

            setReserved(new byte[]{});
        }
    }
}
