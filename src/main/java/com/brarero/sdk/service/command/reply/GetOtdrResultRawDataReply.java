/*
 * Copies the payload from byte 9 up to dataSize and reads it as big-endian signed 16-bit samples;
 * the bytes 0xFF,0x38 give -200, and an odd trailing byte is dropped.
 */
package com.brarero.sdk.service.command.reply;

public class GetOtdrResultRawDataReply extends BaseReply {

    public short[] events;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        byte[] tem = new byte[dataSize-9];
        System.arraycopy(data,9,tem,0,tem.length);
        events = new short[tem.length/2];
        int j=0;
        for (int i=0;i<tem.length;i++){
            if((i+1)%2==0){
                this.events[j++] = (short) ((tem[i-1]<<8)|(tem[i]&0xFF));
            }
        }
    }
}
