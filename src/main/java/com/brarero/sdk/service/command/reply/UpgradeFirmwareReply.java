/*
 * Reply to a firmware upgrade, holding the status byte from index 4.
 */
package com.brarero.sdk.service.command.reply;

public class UpgradeFirmwareReply extends BaseReply {

    public byte result;

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);

        result = datas[4];
    }

    public int getResult() {
        // The byte is sign-extended when widened, so 0xFF is returned as -1.
        return result;
    }
}
