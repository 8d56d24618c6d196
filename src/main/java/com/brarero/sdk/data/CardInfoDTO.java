/*
 * Holds the raw byte fields of a card-info reply and decodes them only when a getter is called.
 * Text, MAC and IP go through StringUtil, temperatures are read as scaled integers, and the mode
 * byte becomes a PON label. The constructor stores the array references as passed, so each getter
 * reflects the arrays as they are at call time.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Describe: 卡板信息类
 */
public class CardInfoDTO implements Serializable {
    private static final String TAG = "CardInfoDTO";
    public byte[] version;
    public byte[] mac;
    public byte[] manageIp;
    public byte[] temperature;
    public byte gponMode;
    public byte linkMode;
    public byte olttxStatus;
    public byte[] fpgaVersion;
    public byte[] ponId;
    public byte[] fpgaTemperature;

    public CardInfoDTO(byte[] version, byte[] mac, byte[] manageIp, byte[] temperature, byte gponMode, byte linkMode, byte olttxStatus, byte[] fpgaVersion, byte[] ponId, byte[] fpgaTemperature) {
        this.version = version;
        this.mac = mac;
        this.manageIp = manageIp;
        this.temperature = temperature;
        this.gponMode = gponMode;
        this.linkMode = linkMode;
        this.olttxStatus = olttxStatus;
        this.fpgaVersion = fpgaVersion;
        this.ponId = ponId;
        this.fpgaTemperature = fpgaTemperature;
    }

    public String getVersion() {
        return StringUtil.bytesToString(version);
    }

    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    public String getManageIp() {
        return StringUtil.bytesToIP(manageIp);
    }

    public String getTemperature() {
        // The integer is divided by 100, so 4567 becomes 45.67 before formatting. Division by 100
        // always gives a terminating decimal, so BigDecimal.divide without a scale cannot throw
        // here.
        BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(temperature));
        BigDecimal b2=new BigDecimal(100);
        return CalculationUtil.format(b1.divide(b2).doubleValue());
    }

    public String getFpgaTemperature() {
        // Unlike temperature, this field is checked for null and then gives null instead of a
        // formatted value.
        if (fpgaTemperature!=null){
            BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(fpgaTemperature));
            BigDecimal b2=new BigDecimal(100);
            return CalculationUtil.format(b1.divide(b2).doubleValue());
        }
        return null;

    }

    public String getGponMode() {
        // 0 means GPON; any other byte value reads as EPON.
        return gponMode==0?"GPON":"EPON";
    }

    public byte getLinkMode() {
        return linkMode;
    }

    public byte getOlttxStatus() {
        return olttxStatus;
    }

    @Override
    public String toString() {
        String temVersion="Version:"+getVersion()+",";
        String temMac="Mac:"+getMac()+",";
        String temManageIp="ManageIp:"+getManageIp()+",";
        String temTemperature="Temperature:"+getTemperature()+",";
        String temGponMode="GPonMode:"+getGponMode()+",";
        String temLinkMode="LinkMode:"+getLinkMode()+",";
        String temOlttxStatus="OlttxStatus:"+getOlttxStatus()+",";
        // fpgaTemperature is not part of this text, and the last two entries end with a full stop
        // instead of a comma.
        String temfpgaVersion="fpgaVersion："+StringUtil.bytesToString(fpgaVersion)+"。";
        String temponId="ponId："+StringUtil.bytesToString(ponId)+"。";
        return TAG+"："+temVersion+temMac+temManageIp+temTemperature+temGponMode+temLinkMode+temOlttxStatus+temfpgaVersion+temponId;
    }
}
