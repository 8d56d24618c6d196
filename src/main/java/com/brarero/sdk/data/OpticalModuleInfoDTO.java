/*
 * Holds optical power readings for one ONU and its OLT link as raw bytes, with getters that turn
 * each reading into a decimal string. All four power getters follow one rule: CalculationUtil
 * reads the bytes as an integer, the value is divided by 10, and CalculationUtil formats the
 * result.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.math.BigDecimal;

/**
 * Describe:光模块诊断数据
 */
public class OpticalModuleInfoDTO {
    private static final String TAG = "OpticalModuleInfoDTO";

    public byte onuid;
    public byte[] onutxpwr;
    public byte[] onurxpwr;
    public byte[] oltrxpwr;
    public byte[] olttxpwr;
    public byte flag;

    public OpticalModuleInfoDTO(byte onuid, byte[] onutxpwr, byte[] onurxpwr, byte[] oltrxpwr, byte[] olttxpwr, byte flag) {
        this.onuid = onuid;
        this.onutxpwr = onutxpwr;
        this.onurxpwr = onurxpwr;
        this.oltrxpwr = oltrxpwr;
        this.olttxpwr = olttxpwr;
        this.flag = flag;
    }

    public byte getOnuid() {
        return onuid;
    }

    public String getOnutxpwr() {
        // Dividing by 10 moves one decimal place, so 235 becomes 23.5. The quotient always
        // terminates, so divide needs no scale or rounding mode.
        BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(onutxpwr));
        BigDecimal b2=new BigDecimal(10);
        return CalculationUtil.format(b1.divide(b2).doubleValue());

    }

    public String getOnurxpwr() {
        BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(onurxpwr));
        BigDecimal b2=new BigDecimal(10);
        return CalculationUtil.format(b1.divide(b2).doubleValue());
    }

    public String getOltrxpwr() {
        BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(oltrxpwr));
        BigDecimal b2=new BigDecimal(10);
        return CalculationUtil.format(b1.divide(b2).doubleValue());
    }

    public String getOlttxpwr() {
        BigDecimal b1=new BigDecimal(CalculationUtil.byteArrayToInt(olttxpwr));
        BigDecimal b2=new BigDecimal(10);
        return CalculationUtil.format(b1.divide(b2).doubleValue());
    }

    public String getFlag() {
        // Gives StringUtil's hex text followed by the signed decimal value, so a flag of 0x81 ends
        // in -127.
        return StringUtil.byteToHexString(flag)+" "+flag;
    }

    @Override
    public String toString() {

        String temOnuId="OnuId:"+getOnuid()+",";
        String temFlag="Flag:"+getFlag()+",";
        String temOnurxpwr="Onurxpwr:"+getOnurxpwr()+",";
        String temOnutxpwr="Onutxpwr:"+getOnutxpwr()+",";
        String temOltrxpwr="Oltrxpwr:"+getOltrxpwr()+",";
        String temOlttxpwr="Olttxpwr:"+getOlttxpwr()+"。";
        // ONU receive power is listed before ONU transmit power here, unlike the field order.
        return TAG+"："+temOnuId+temFlag+temOnurxpwr+temOnutxpwr+temOltrxpwr+temOlttxpwr;
    }
}
