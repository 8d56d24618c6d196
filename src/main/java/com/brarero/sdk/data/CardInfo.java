/*
 * Card board information built either from a JSON object or from a card-info reply. The reply path
 * unpacks the raw ponId bytes into a type bit, a class value, a seven-byte ponId and an optional
 * transmit power. The JSON path reads those already-decoded values by key. Fields are set only in
 * the constructors and read through getters or the public fields.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Describe: 卡板信息类
 */
public class CardInfo implements Serializable {
    private String temperature;//温度
    private String version;//版本
    private String mac;
    private String ip;
    private String fpgaVersion;//Fpga版本
    private String voaVersion;//Voa版本
    private String fpgaTemperature;//FPGA温度
    private int ponMode;//pon口模式
    public String ponId;

    public int oltType;    //olt型号
    public int classicType;//经典型号
    public int txPower;//发光功率
    public String ponIdHex;//produceReview16进制数据


    /**
     * Uses the org.json opt getters, so a missing key gives an empty string or 0 instead of an
     * exception; a missing ponMode therefore reads as GPON.
     */
    public CardInfo(JSONObject jsonObject) {
        this.temperature = jsonObject.optString("temperature");
        this.version = jsonObject.optString("version");
        this.mac = jsonObject.optString("mac");
        this.ip = jsonObject.optString("ip");
        this.ponMode = jsonObject.optInt("ponMode");
        this.fpgaVersion = jsonObject.optString("fpgaVersion");
        this.ponId = jsonObject.optString("ponId");
        this.voaVersion = jsonObject.optString("voaVersion");
        this.oltType = jsonObject.optInt("oltType");
        this.classicType = jsonObject.optInt("classicType");
        this.txPower = jsonObject.optInt("txPower");
        this.fpgaTemperature = jsonObject.optString("fpgaTemperature");
        this.ponIdHex = jsonObject.optString("ponIdHex");
    }

    public String getTemperature() {
        return temperature;
    }

    public String getVersion() {
        return version;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public int getPonMode() {
        return ponMode;
    }

    public String getPonModeString() {
        // Only 0 maps to GPON; any other value reads as EPON.
        return ponMode == 0 ? "GPON" : "EPON";
    }

    public String getFpgaVersion() {
        return fpgaVersion;
    }

    public String getPonId() {
        return ponId;
    }

    public String getVoaVersion() {
        return voaVersion;
    }

    public int getOltType() {
        return oltType;
    }

    public int getClassicType() {
        return classicType;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getFpgaTemperature() {
        return fpgaTemperature;
    }

    public CardInfo(GetCardInfoReply getCardInfoReply) {
        this.temperature = getCardInfoReply.getCardTemperature();
        this.version = getCardInfoReply.getVersion();
        this.mac = getCardInfoReply.getMac();
        this.ip = getCardInfoReply.getIP();
        this.ponMode = getCardInfoReply.gponMode;
        this.fpgaVersion = getCardInfoReply.getFpgaVersion();
        // Calls toString on the reply's fpgaTemperature, so the reply must carry a non-null value.
        fpgaTemperature=getCardInfoReply.fpgaTemperature.toString();
        // Set first as a fallback; the byte parse below replaces it when the raw ponId is long
        // enough.
        this.ponId = getCardInfoReply.getPonId();

        //produceReview解析
        if (getCardInfoReply.getPonIdByte().length > 7) {
            // Reached only when the raw ponId has more than seven bytes. Byte 0 holds the type bit
            // and class bits, bytes 1 to 7 hold the ponId, and bytes 8 and 9 hold the transmit
            // power. With seven or fewer bytes, oltType, classicType and txPower stay 0 and
            // ponIdHex stays null.
            byte[] ponIdByte = getCardInfoReply.getPonIdByte();
            //olt型号
            oltType = (ponIdByte[0] & 0xFF) >> 7;
            //经典型号
            classicType = (ponIdByte[0] & 0x7F) << 1;
            // For 0x5A, oltType = 90>>7 = 0 and classicType = 180>>5 = 5 (bits 6..4). A set top
            // bit gives oltType 1; the class bits are masked so it cannot make classicType
            // negative.
            classicType = classicType >> 5;
            //ponId
            byte[] bytesPonId = new byte[7];
            // Skips byte 0, so the ponId text and its hex form come from bytes 1 to 7 only.
            System.arraycopy(ponIdByte, 1, bytesPonId, 0, 7);
            this.ponId = StringUtil.bytesToString(bytesPonId);
            ponIdHex=StringUtil.bytesToHexString(bytesPonId);
            //发光功率
            if (ponIdByte.length > 9) {
                // Needs at least ten bytes; an eight- or nine-byte ponId leaves txPower at 0.
                byte[] bytesTxPower = new byte[2];
                System.arraycopy(ponIdByte, 8, bytesTxPower, 0, 2);
                txPower = CalculationUtil.byteArrayToInt2(bytesTxPower);
            }
        } else {
            this.ponId = getCardInfoReply.getPonId();
        }
        this.voaVersion = getCardInfoReply.getVoaVersion();
    }

}
