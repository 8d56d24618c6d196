/*
 * Holds one rogue-ONU read result as raw values: operation type, messageSonType, three errONUID
 * bytes, three normalONUID bytes, the isRogue byte, and the byteErrNum and opticalPower arrays.
 * Nothing is decoded, and each getter returns the stored value as given.
 */
package com.brarero.sdk.data;

public class RogueOnuReadDTO {
    private static final String TAG = "RogueOnuReadDTO";

    public byte operationType;
    public byte messageSonType;
    public byte errONUID1;
    public byte errONUID2;
    public byte errONUID3;
    public byte normalONUID1;
    public byte normalONUID2;
    public byte normalONUID3;
    public byte isRogue;
    public byte[] byteErrNum;
    public byte[] opticalPower;


    /**
     * The last two arguments come as opticalPower and then byteErrNum, the reverse of the field
     * order. Both are byte arrays, so a call that swaps them still compiles and mixes them up.
     */
    public RogueOnuReadDTO(byte operationType, byte messageSonType, byte errONUID1, byte errONUID2, byte errONUID3,
                           byte normalONUID1, byte normalONUID2, byte normalONUID3, byte isRogue, byte[] opticalPower, byte[] byteErrNum) {
        this.operationType = operationType;
        this.messageSonType = messageSonType;
        this.errONUID1 = errONUID1;
        this.errONUID2 = errONUID2;
        this.errONUID3 = errONUID3;
        this.normalONUID1 = normalONUID1;
        this.normalONUID2 = normalONUID2;
        this.normalONUID3 = normalONUID3;
        this.isRogue = isRogue;
        this.opticalPower = opticalPower;
        this.byteErrNum = byteErrNum;
    }

    public byte getOperationType() {
        return operationType;
    }

    public byte getMessageSonType() {
        return messageSonType;
    }

    public byte getErrONUID1() {
        return errONUID1;
    }

    public byte getErrONUID2() {
        return errONUID2;
    }

    public byte getErrONUID3() {
        return errONUID3;
    }

    public byte getNormalONUID1() {
        return normalONUID1;
    }

    public byte getNormalONUID2() {
        return normalONUID2;
    }

    public byte getNormalONUID3() {
        return normalONUID3;
    }

    public byte getIsRogue() {
        return isRogue;
    }

    public byte[] getOpticalPower() {
        return opticalPower;
    }

    public byte[] getByteErrNum() {
        return byteErrNum;
    }

    /**
     * Exposes the log tag statically, so it can be read without an instance.
     */
    public static String getTAG() {
        return TAG;
    }
}
