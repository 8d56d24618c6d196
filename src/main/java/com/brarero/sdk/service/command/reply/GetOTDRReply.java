package com.brarero.sdk.service.command.reply;

/**
 * OTDR payload framed by ByteManager2 (55x4 | payload | CRC | AAx4); the frame is kept as it came.
 */
public class GetOTDRReply extends BaseReply {

    public GetOTDRReply(byte[] frame) {
        this.data = frame;
        this.dataSize = frame.length;
        setSuccess(true);
    }
}
