/*
 * Holds one LOID registration record for an ONU as raw bytes and decodes them in the getters. The
 * three constructors differ in whether llid is supplied and whether one PPPoE account string or an
 * array of accounts is stored. toString joins the decoded fields into one line.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.StringUtil;

public class LoidDTO {
    private static final String TAG = "LoidDTO";
    private byte onuId;
    private byte loidTotal;
    private byte loidIndex;
    private byte[] loid;//loid
    private byte[] loidPassword;//loid密码
    private byte[] llid;//llid
    private byte[] sn;//sn
    private byte[] snPassword;//sn密码
    private byte[] mac;//mac
    private String pppoeAccount;//宽带账户
    private String[] pppoeAccounts;

    /**
     * Argument order puts loidTotal, loidIndex and onuId first, unlike the field order. llid stays
     * unset, and only this form fills pppoeAccount.
     */
    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String pppoeAccount) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccount = pppoeAccount;
    }

    /**
     * Stores the accounts in pppoeAccounts, leaving pppoeAccount and llid unset.
     */
    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String[] pppoeAccount) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccounts = pppoeAccount;
    }

    /**
     * The only constructor that sets llid, which getLlid and toString read.
     */
    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] llid, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String[] pppoeAccount) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.llid = llid;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccounts = pppoeAccount;
    }

    /**
     * llid: the two llid bytes read as a big-endian integer
     */
    public int getLlid() {
        // Bytes 0 and 1 stay zero, so the result ranges from 0 to 65535; for example, llid {0x01,
        // 0x02} gives 258. Needs an llid with at least two bytes.
        byte[] bytes = new byte[4];
        bytes[2] = llid[0];
        bytes[3] = llid[1];
        return byteArrayToInt(bytes);
    }

    /**
     * Big-endian over the first four bytes. Each byte is masked with 0xFF so a negative byte does
     * not sign-extend; for example, {0, 0, 0x01, 0xFF} gives 511. Needs at least four bytes.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public byte getLoidTotal() {
        return loidTotal;
    }

    public byte getLoidIndex() {
        return loidIndex;
    }

    public byte getOnuId() {
        return onuId;
    }

    public String getLoid() {
        return StringUtil.bytesToString(loid);
    }

    public byte[] getLoidPassword() {
        return loidPassword;
    }

    public String getSn() {

        byte[] bytes = new byte[4];
        byte[] bytes2 = new byte[4];


        // sn needs at least eight bytes: the first four are read as text and the next four as hex,
        // and the result joins both forms.
        System.arraycopy(sn, 0, bytes, 0, 4);
        System.arraycopy(sn, 4, bytes2, 0, 4);

        return (StringUtil.bytesToString(bytes) + StringUtil.bytesToHexString(bytes2));
    }

    public String getSnPassword() {
        return StringUtil.bytesToString(snPassword);
    }

    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    @Override
    public String toString() {
        String temLoidTotal = "LoidTotal:" + getLoidTotal() + ",";
        String temLoidTotalIndex = "LoidTotalIndex:" + getLoidIndex() + ",";
        String temOnuId = "OnuId:" + getOnuId() + ",";
        String temLlid = "llid:" + getLlid() + ",";
        String temLoid = "Loid:" + getLoid() + ",";
        String temLoidPassword = "LoidPassword:" + StringUtil.bytesToHexString(getLoidPassword()) + ",";
        String temSn = "Sn:" + getSn() + ",";
        String temSnPassword = "SnPassword:" + getSnPassword() + ",";
        String temMac = "Mac:" + getMac() + "。";
        // Shows only the single-account field, so a record built with an account array prints null
        // here.
        String temPPPOEAccount = "PPPOEAccount:" + pppoeAccount + "。";
        return TAG + "：" + temLoidTotal + temLoidTotalIndex + temOnuId + temLlid + temLoid + temLoidPassword
                + temSn + temSnPassword + temMac + temPPPOEAccount;
    }
}
