/*
 * Reply to the OLT Tx enable set; its success depends on one result byte.
 */
package com.brarero.sdk.service.command.reply;

public class SetPonOltTxEnableReply extends BaseReply {

    public byte result;

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);

        // The result byte is taken from index 9 of the frame.
        result=datas[9];
    }

    @Override
    public boolean isSuccess() {
        // Zero means success, and the base flag is ignored. Result starts at 0, so this is true
        // before any parse.
        return result == 0x00;
    }
}
