/*
 * Builds the byte frame for one request. The frame is 0x30 0x01, the operation byte, the message
 * type, the reserved bytes, one length byte, an optional data section and a two-byte CRC.
 * Subclasses choose the operation and message type and fill the reserved bytes or the data in
 * their constructors. getSignal assembles the whole frame afresh on each call.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.util.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BaseSignal implements IBaseSignal, IServiceReadMsg {

    private int operationType;
    private byte messageType;
    private byte[] reserved;//信号保留字节
    private byte[] data;//信号数据
    /**
     * Set by setData; it decides whether a data section is written and counted.
     */
    private boolean isAddData=false;

    public BaseSignal(int operationType, byte messageType) {
        this.operationType = operationType;
        this.messageType = messageType;
    }

    public void setData(byte[] data) {
        this.data = data;
        isAddData=true;
    }

    private byte[] getData() {
        return data;
    }

    public byte getMessageType() {
        return messageType;
    }

    /**
     * Numbers 0 through 5 map to the same byte. Any other operation number falls back to 0x00.
     */
    private byte getOperationType() {
        if (operationType == 1) return (byte) 0x01;
        else if (operationType == 2) return (byte) 0x02;
        else if (operationType == 3) return (byte) 0x03;
        else if (operationType == 4) return (byte) 0x04;
        else if (operationType == 5) return (byte) 0x05;
        else if (operationType == 0) return (byte) 0x00;
        return (byte) 0x00;
    }

    public int getOperation() {
        return operationType;
    }

    /**
     * A null or empty reserved array is replaced by four zero bytes and stored, so later calls
     * reuse it.
     */
    public byte[] getRetain() {
        if (reserved == null || reserved.length == 0) {
            reserved = new byte[]{0, 0, 0, 0};
            return reserved;
        }
        return reserved;
    }

    //操作类型	1 byte	读取/设置	0x00 为读取 其它数值为设置
    //信号保留	4 byte	数据类型	Uint8
    //取值范围	0~255
    //默认值	00
    public void setReserved(byte[] reserved) {
        // No length check: an array of any non-empty length is written as it is and counted in the
        // length byte.
        this.reserved = reserved;
    }

    public byte[] getHead() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(head1());
        byteArrayOutputStream.write(head2());
        byteArrayOutputStream.write(getOperationType());
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public byte[] getSignal() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(getHead());//贴上头标志
            byteArrayOutputStream.write(getMessageType());//贴上消息类型
            byteArrayOutputStream.write(getRetain());//贴上保留字节
            if(isAddData){
                // The length counts every byte before the CRC, the length byte included. With no
                // data that is 3+1+4+1 = 9; with one data byte it is 10.
                int size = byteArrayOutputStream.toByteArray().length + 1 + getData().length;
                // write(int) keeps only the low 8 bits of size.
                byteArrayOutputStream.write(size);//贴上数据长度
                byteArrayOutputStream.write(getData());//贴上数据
            }else{
                int size = byteArrayOutputStream.toByteArray().length + 1;
                byteArrayOutputStream.write(size);//贴上数据长度
            }

            //贴上CRC
            int crc = CrcUtil.CRC16_Table(byteArrayOutputStream.toByteArray(), (byte) byteArrayOutputStream.size());
            byte highCrc = (byte) (crc >> 8);
            byte lowCrc = (byte) crc;

            // The high CRC byte goes first, then the low byte.
            byteArrayOutputStream.write(highCrc);
            byteArrayOutputStream.write(lowCrc);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    private byte head1() {
        return 0x30;
    }

    private byte head2() {
        return 0x01;
    }
}
