/*
 * Message 0xfe: the no-argument form reads, and the byte form sets with that byte in reserved byte
 * 0.
 */
package com.brarero.sdk.service.command.signal;

public class GetSetPonIdStateSignal extends BaseSignal {

    //HEX
    public static final byte HEX = 0x16;
    //ASCII
    public static final byte ASCII = 0x17;


    //get
    public GetSetPonIdStateSignal() {
        super(0, (byte) 0xfe);
    }

    //set
    public GetSetPonIdStateSignal(byte type) {
        super(1, (byte) 0xfe);
        byte[] bytes = new byte[4];
        // HEX or ASCII goes into the first reserved byte; the rest stay zero.
        bytes[0] = type;
        setReserved(bytes);
    }
}
