/*
 * Contract for reply types: decode a packet, then report whether decoding succeeded.
 */
package com.brarero.sdk.service.command.reply;

public interface IBaseReply {
	public void paseData(byte[] data);
	public boolean isSuccess();
}
