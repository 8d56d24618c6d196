package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.service.servicesend.IServiceSendMsg;

import java.util.Arrays;

/**
 * A device reply. paseData keeps the whole frame (header, payload and CRC) in data and the
 * frame's length field in dataSize: byte [8] for types up to 0x17, bytes [7..8] above.
 * Replies travel from the service to the screens as IServiceSendMsg.
 */
public class BaseReply implements IBaseReply, IServiceSendMsg {
    public byte[] data;
    public int dataSize;
    private boolean success;

    public BaseReply() {
    }

    public BaseReply(byte[] data) {
        store(data);
    }

    @Override
    public void paseData(byte[] data) {
        store(data);
    }

    private void store(byte[] data) {
        this.data = data;
        if ((data[3] & 0xff) > 0x17) {
            dataSize = (data[7] & 0xff) << 8 | (data[8] & 0xff);
        } else {
            dataSize = data[8] & 0xff;
        }
    }

    /**
     * The text of a zero-padded field: its bytes up to the first zero.
     */
    protected static byte[] text(byte[] data, int offset, int size) {
        int end = offset;
        while (end < offset + size && data[end] != 0) {
            end++;
        }
        return Arrays.copyOfRange(data, offset, end);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
