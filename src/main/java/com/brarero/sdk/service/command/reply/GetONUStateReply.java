package com.brarero.sdk.service.command.reply;

/**
 * Reply 0x15 to GetOnuStateSignal: [9] is the result, 0 meaning the ONU state was read.
 */
public class GetONUStateReply extends BaseReply {

    public byte result;

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        result = datas[9];
    }

    @Override
    public boolean isSuccess() {
        return result == 0x00;
    }
}
