/*
 * Reply to the OTDR power command, which also reads a 16-bit size from the frame.
 */
package com.brarero.sdk.service.command.reply;

public class SetOtdrPowerReply extends BaseReply{


    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        // Byte 8 is the high byte and byte 7 the low byte: 0x02 and 0x10 give 0x0210 = 528. The
        // short cast drops any sign extension of byte 8.
        dataSize = (short) (datas[8]<<8|datas[7] & 0xff);
    }
}
