package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.LoidDTO;

import java.util.Arrays;

/**
 * Reply 0x01 to GetLoidSignal, one frame per ONU: [4] total, [5] index (both 0 when no ONU is
 * registered), [9] ONU id, [10..11] LLID. The length field tells the layout, with the field
 * sizes of GetUncfgOnuListReply (text zero-padded):
 * <pre>
 *  54 EPON: 12 loid 24, 36 loid password 12, 48 mac 6
 *  66 GPON: 12 sn 8, 20 sn password 10, 30 loid 24, 54 loid password 12
 * 116 EPON with PPPoE: the 54 layout, 54 PON type 1, 55 three PPPoE accounts of 20, 115 spare 1
 * 127 GPON with PPPoE: the 66 layout, 66 PON type 1, 67 three PPPoE accounts of 20
 * </pre>
 * version keeps the length, which the ONU lists switch on.
 */
public class GetLoidReply extends BaseReply {
    public static final int TOTAL = 4, INDEX = 5, ONU_ID = 9, LLID = 10;
    public static final int EPON = 54, GPON = 66, EPON_PPPOE = 116, GPON_PPPOE = 127;
    public static final int EPON_LOID = 12, EPON_LOID_PASSWORD = 36, EPON_MAC = 48;
    public static final int GPON_SN = 12, GPON_SN_PASSWORD = 20, GPON_LOID = 30, GPON_LOID_PASSWORD = 54;
    public static final int SN_SIZE = 8, SN_PASSWORD_SIZE = 10, LOID_SIZE = 24, LOID_PASSWORD_SIZE = 12, MAC_SIZE = 6;
    public static final int PPPOE_SIZE = 20;

    public byte loidTotal;
    public byte loidIndex;
    public byte onuId;
    public byte[] llid = new byte[2];
    public byte[] loid = new byte[0];
    public byte[] loidPassword = new byte[0];
    public byte[] sn = new byte[SN_SIZE];
    public byte[] snPassword = new byte[0];
    public byte[] mac = new byte[MAC_SIZE];
    public int ponType;
    public int version;
    private String[] pppoeAccounts = {"", "", ""};
    public LoidDTO loidDTO;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        version = dataSize;
        loidTotal = data[TOTAL];
        loidIndex = data[INDEX];
        onuId = data[ONU_ID];
        llid = Arrays.copyOfRange(data, LLID, LLID + 2);
        int end;
        if (version == EPON || version == EPON_PPPOE) {
            loid = text(data, EPON_LOID, LOID_SIZE);
            loidPassword = text(data, EPON_LOID_PASSWORD, LOID_PASSWORD_SIZE);
            mac = Arrays.copyOfRange(data, EPON_MAC, EPON_MAC + MAC_SIZE);
            end = EPON;
        } else {
            sn = Arrays.copyOfRange(data, GPON_SN, GPON_SN + SN_SIZE);
            snPassword = text(data, GPON_SN_PASSWORD, SN_PASSWORD_SIZE);
            loid = text(data, GPON_LOID, LOID_SIZE);
            loidPassword = text(data, GPON_LOID_PASSWORD, LOID_PASSWORD_SIZE);
            end = GPON;
        }
        if (version == EPON_PPPOE || version == GPON_PPPOE) {
            ponType = data[end];
            for (int i = 0; i < 3; i++) {
                pppoeAccounts[i] = new String(text(data, end + 1 + i * PPPOE_SIZE, PPPOE_SIZE));
            }
        }
        loidDTO = new LoidDTO(loidTotal, loidIndex, onuId, llid, loid, loidPassword, sn, snPassword, mac, pppoeAccounts);
        setSuccess(true);
    }

    public int getLlid() {
        return (llid[0] & 0xff) << 8 | (llid[1] & 0xff);
    }

    /**
     * Always three entries, "" where the ONU has no account.
     */
    public String[] getPPPOEAccount() {
        return pppoeAccounts;
    }

    @Override
    public String toString() {
        return "GetLoidReply{version=" + version + ", " + loidDTO + ", pppoe=" + Arrays.toString(pppoeAccounts) + '}';
    }
}
