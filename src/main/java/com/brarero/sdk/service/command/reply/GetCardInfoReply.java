package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.Arrays;

/**
 * Reply 0x0A to GetCardInfoSignal. Payload, in CardInfoDTO's order (offsets in the frame, text
 * fields are ASCII padded with zeros, numbers big-endian):
 * <pre>
 *  9 version 20     29 mac 6     35 ip 4     39 temperature 4 (1/100 °C)
 * 43 gponMode 1 (0 GPON, else EPON)   44 linkMode 1   45 olttxStatus 1
 * 46 fpgaVersion 16   62 ponId format 1 (0x16 hex record, 0x17 text)   63 ponId 10
 * 73 fpgaTemperature 4 (1/100 °C)   77 voaFlag 1 ('v' = 0x76)   78 voaVersion 8
 * </pre>
 * The length field is 86. Older firmware ends its frame after ponId (length 73): there is then
 * no FPGA temperature ("-1") and voaFlag is 0. A hex ponId is the review record: [0] bit 7 OLT
 * type, bits 6..4 classic type, [1..7] PON ID, [8..9] transmit power.
 */
public class GetCardInfoReply extends BaseReply {
    public static final int VERSION = 9, VERSION_SIZE = 20;
    public static final int MAC = 29, IP = 35, TEMPERATURE = 39;
    public static final int GPON_MODE = 43;
    public static final int FPGA_VERSION = 46, FPGA_VERSION_SIZE = 16;
    public static final int PON_ID_FORMAT = 62, PON_ID = 63, PON_ID_SIZE = 10;
    public static final int FPGA_TEMPERATURE = 73, VOA_FLAG = 77, VOA_VERSION = 78, VOA_VERSION_SIZE = 8;
    public static final int LENGTH = 86;
    public static final byte PON_ID_HEX = 0x16;

    private byte[] version = new byte[0];
    private byte[] mac = new byte[6];
    private byte[] ip = new byte[4];
    private int temperature;
    public int gponMode;
    private byte[] fpgaVersion = new byte[0];
    private byte ponIdFormat;
    private byte[] ponId = new byte[0];
    /**
     * FPGA temperature as text, "-1" when the frame has none.
     */
    public String fpgaTemperature = "-1";
    private double fpgaTemperatureValue = -1;
    public byte voaFlag;
    private byte[] voaVersion = new byte[0];

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        version = text(data, VERSION, VERSION_SIZE);
        mac = Arrays.copyOfRange(data, MAC, MAC + 6);
        ip = Arrays.copyOfRange(data, IP, IP + 4);
        temperature = CalculationUtil.byteArrayToInt(Arrays.copyOfRange(data, TEMPERATURE, TEMPERATURE + 4));
        gponMode = data[GPON_MODE];
        fpgaVersion = text(data, FPGA_VERSION, FPGA_VERSION_SIZE);
        ponIdFormat = data[PON_ID_FORMAT];
        ponId = ponIdFormat == PON_ID_HEX ? Arrays.copyOfRange(data, PON_ID, PON_ID + PON_ID_SIZE)
                : text(data, PON_ID, PON_ID_SIZE);
        if (dataSize >= LENGTH) {
            fpgaTemperatureValue = CalculationUtil.byteArrayToInt(
                    Arrays.copyOfRange(data, FPGA_TEMPERATURE, FPGA_TEMPERATURE + 4)) / 100.0;
            fpgaTemperature = CalculationUtil.format(fpgaTemperatureValue);
            voaFlag = data[VOA_FLAG];
            voaVersion = text(data, VOA_VERSION, VOA_VERSION_SIZE);
        }
        setSuccess(true);
    }

    public String getVersion() {
        return new String(version);
    }

    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    public String getIP() {
        return StringUtil.bytesToIP(ip);
    }

    public String getPonMode() {
        return gponMode == 0 ? "GPON" : "EPON";
    }

    public String getFpgaVersion() {
        return new String(fpgaVersion);
    }

    /**
     * The PON ID as shown: the text, or the seven ID bytes in hex for a review record.
     */
    public String getPonId() {
        if (ponIdFormat == PON_ID_HEX) {
            return StringUtil.bytesToHexString(Arrays.copyOfRange(ponId, 1, 8));
        }
        return new String(ponId);
    }

    /**
     * The PON ID field: 10 bytes for a review record, else the text bytes.
     */
    public byte[] getPonIdByte() {
        return ponId;
    }

    public String getVoaVersion() {
        return new String(voaVersion);
    }

    public String getCardTemperature() {
        return CalculationUtil.format(getCardTemperatureValue());
    }

    public double getCardTemperatureValue() {
        return temperature / 100.0;
    }

    public double getFpgaTemperatureValue() {
        return fpgaTemperatureValue;
    }

    @Override
    public String toString() {
        return "GetCardInfoReply{version=" + getVersion() + ", mac=" + getMac() + ", ip=" + getIP()
                + ", temperature=" + getCardTemperature() + ", ponMode=" + getPonMode()
                + ", fpgaVersion=" + getFpgaVersion() + ", ponId=" + getPonId()
                + ", fpgaTemperature=" + fpgaTemperature + ", voaFlag=" + voaFlag
                + ", voaVersion=" + getVoaVersion() + '}';
    }
}
