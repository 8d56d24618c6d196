/*
 * Sets isStart when byte 4 equals 0x16; a later reply never clears it.
 */
package com.brarero.sdk.service.command.reply;

public class NewOtdrOnOffReply extends BaseReply {

	public boolean isStart=false;
	@Override
	public void paseData(byte[] data) {
		super.paseData(data);
		if(data[4]==0x16){
			isStart=true;
		}
	}
}
