/*
 * Holds one ONU optical reading record as received: the id, a total and index pair, and raw byte
 * arrays for transmit power, receive power, bias current, voltage and temperature. No decoding
 * happens here. The getters return the stored arrays themselves, so a caller's changes to them
 * show in this object.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.StringUtil;

public class OnuRssiDTO {
    private static final String TAG = "OnuRssiDTO";
    public byte rssiTotal;
    public byte rssiIndex;
    public byte onuId;
    public byte[] txpwr;
    public byte[] rxpwr;
    public byte[] biasCurrent;
    public byte[] voltage;
    public byte[] temperature;

    /**
     * Argument order puts rssiTotal and rssiIndex before onuId, unlike the field order.
     */
    public OnuRssiDTO(byte rssiTotal, byte rssiIndex, byte onuId, byte[] txpwr, byte[] rxpwr, byte[] biasCurrent, byte[] voltage, byte[] temperature) {
        this.rssiTotal = rssiTotal;
        this.rssiIndex = rssiIndex;
        this.onuId = onuId;
        this.txpwr = txpwr;
        this.rxpwr = rxpwr;
        this.biasCurrent = biasCurrent;
        this.voltage = voltage;
        this.temperature = temperature;
    }

    public byte getRssiTotal() {
        return rssiTotal;
    }

    public byte getRssiIndex() {
        return rssiIndex;
    }

    public byte getOnuId() {
        return onuId;
    }

    public byte[] getTxpwr() {
        return txpwr;
    }

    public byte[] getRxpwr() {
        return rxpwr;
    }

    public byte[] getBiasCurrent() {
        return biasCurrent;
    }

    public byte[] getVoltage() {
        return voltage;
    }

    public byte[] getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {

        // Only temperature is turned into hex text, and txpwr and rxpwr are left out of this line.
        String temOnuId = "OnuId:" + getOnuId() + ",";
        String temRssiTotal = "RssiTotal:" + getRssiTotal() + ",";
        String temRssiIndex = "RssiIndex:" + getRssiIndex() + ",";
        String temBiasCurrent = "BiasCurrent:" + getBiasCurrent() + ",";
        String temVoltage = "Voltage:" + getVoltage() + ",";
        String temTemperature = "Temperature:" + StringUtil.bytesToHexString(getTemperature()) + ",";

        return TAG + "：" + temOnuId + temRssiTotal + temRssiIndex + temBiasCurrent + temVoltage + temTemperature;
    }
}
