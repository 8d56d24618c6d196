/*
 * Holds a raw reply byte array without parsing it.
 */
package com.brarero.sdk.service.command.reply;

public class StringReply extends BaseReply{

    private byte[] data;

    public StringReply(byte[] data) {
        // Keeps the given array itself and does not copy it.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
