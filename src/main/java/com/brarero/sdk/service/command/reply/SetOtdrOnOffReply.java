/*
 * Reply to the OTDR on/off command; it relies entirely on the base parsing.
 */
package com.brarero.sdk.service.command.reply;

public class SetOtdrOnOffReply extends BaseReply {

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
    }
}
