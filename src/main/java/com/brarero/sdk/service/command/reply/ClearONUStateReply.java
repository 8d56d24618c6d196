package com.brarero.sdk.service.command.reply;

/**
 * Reply 0x13 to ClearOnuStateRequestSignal: [9] is the result, 0 meaning cleared.
 */
public class ClearONUStateReply extends BaseReply {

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
