/*
 * Decodes one entry of a list reply: a total and an index at bytes 4 and 5, then from offset 10 an
 * 8-byte serial, its 10-byte password, a 24-byte identifier, its 12-byte password and a 6-byte
 * MAC. Only 72- and 74-byte packets are parsed, the longer one adding a 2-byte count at offset 70;
 * any other length leaves every field as it was. The getters turn the raw bytes into text through
 * StringUtil.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.util.StringUtil;

public class GetUncfgOnuListReply extends BaseReply {
    private static final String TAG = "GetUncfgOnuListReply";
    public byte loidTotal;
    public byte loidIndex;
    public byte[] sn=new byte[8];
    public byte[] snPassword=new byte[10];
    public byte[] loid=new byte[24];
    public byte[] loidPassword=new byte[12];
    public byte[] mac=new byte[6];
    public byte[] count=new byte[2];


    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        if(data.length==72){
            loidTotal=data[4];
            loidIndex=data[5];
            System.arraycopy(data, 10, this.sn, 0, this.sn.length);
            System.arraycopy(data, 18, this.snPassword, 0, this.snPassword.length);
            System.arraycopy(data, 28, this.loid, 0, this.loid.length);
            System.arraycopy(data, 52, this.loidPassword, 0, this.loidPassword.length);
            System.arraycopy(data, 64, this.mac, 0, this.mac.length);
        }else  if(data.length==74){
            loidTotal=data[4];
            loidIndex=data[5];
            System.arraycopy(data, 10, this.sn, 0, this.sn.length);
            System.arraycopy(data, 18, this.snPassword, 0, this.snPassword.length);
            System.arraycopy(data, 28, this.loid, 0, this.loid.length);
            System.arraycopy(data, 52, this.loidPassword, 0, this.loidPassword.length);
            System.arraycopy(data, 64, this.mac, 0, this.mac.length);
            System.arraycopy(data, 70, this.count, 0, this.count.length);
        }
    }
    public String getLoid() {
        return StringUtil.bytesToString(loid).trim();
    }


    /**
     * The first four serial bytes are rendered as characters and the last four as hex digits, then
     * joined.
     */
    public String getSN() {
        byte[] sn1=new byte[4];
        byte[] sn2=new byte[4];
        System.arraycopy(sn, 0, sn1, 0, sn1.length);
        System.arraycopy(sn, 4, sn2, 0, sn2.length);
        return StringUtil.bytesToString(sn1)
                +StringUtil.bytesToHexString(sn2).trim() ;
    }

    public String getSnPassword() {
        return StringUtil.bytesToString(snPassword).trim();
    }


    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    @Override
    public String toString() {
        return "GetUncfgOnuListReply{" +
                "loidTotal=" + loidTotal +
                ", loidIndex=" + loidIndex +
                ", sn=" + getSN() +
                ", snPassword=" + StringUtil.bytesToString(snPassword) +
                ", loid=" + StringUtil.bytesToString(loid).trim() +
                ", loidPassword=" + StringUtil.bytesToString(loidPassword).trim() +
                ", mac=" + StringUtil.bytesToString(mac) +
                ", count=" + getCount()+
                '}';
    }

    public int getCount(){
        return byteArrayToInt(count);
    }

    // two bytes, big-endian, unsigned
    public static int byteArrayToInt(byte[] b){
        // Masking each byte with 0xFF prevents sign extension, so 0x01,0x02 gives 258 and
        // 0xFF,0xFF gives 65535 rather than -1.
        int low = b[1] & 0xFF;
        return (b[0] & 0xFF) << 8 | low;
    }

    // first two bytes placed in the upper half of the int
    public static int byteArrayToInt2(byte[] b){
        // The bytes 0x12,0x34 give 0x12340000; the lower 16 bits are always zero.
        int second = (b[1] & 0xFF) << 16;
        return (b[0] & 0xFF) << 24 | second;
    }
}
