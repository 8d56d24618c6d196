/*
 * Parses a rogue-ONU read reply frame into public byte fields and, through paseData, into a
 * RogueOnuReadDTO. Byte 2 of the frame chooses the layout. With 0x03 nothing more is read. With
 * 0x04 the code reads a sub type at 4, three error/normal ONU ID pairs at 9–14, a 4-byte error
 * count at 15–18, a 4-byte optical power at 19–22 and the rogue flag at 23. Any exception, such as
 * a frame shorter than 24 bytes, is logged and turns success off; otherwise success is set true.
 * toString renders only the 0x04 layout.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.RogueOnuReadDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

public class RogueOnuReadReply extends BaseReply {
    private static final String TAG = "RogueOnuReadReply";
    public byte operationType;     //0x03
    public byte messageSonType;    // 0x04
    public byte errONUID1;
    public byte normalONUID1;
    public byte errONUID2;
    public byte normalONUID2;
    public byte errONUID3;
    public byte normalONUID3;
    /**
     * Copied from bytes 15–18 of the frame.
     */
    public byte[] byteErrNum;          //BER数.值当超过9999时，显示值固定为9999
    public byte isRogue;               //0=非Rogue，1=Rogue
    /**
     * Copied from bytes 19–22, the four bytes just before the rogue flag at 23.
     */
    public byte[] opticalPower;       //-dbm

    /**
     * Built only by paseData.
     */
    public RogueOnuReadDTO rogueOnuReadDTO;

    public RogueOnuReadReply() {
    }

    /**
     * Reads the same offsets as paseData but never builds rogueOnuReadDTO, so that field stays
     * null for objects made through this constructor.
     */
    public RogueOnuReadReply(byte[] datas) {
        super(datas);
        try {
            operationType = datas[2];
            // An operation type of 0x03 reads nothing more and still counts as success.
            if (operationType == 0x03) {

            } else if (operationType == 0x04) {
                messageSonType = datas[4];

                // The IDs come as error/normal pairs: bytes 9–10 are the first pair, 11–12 the
                // second and 13–14 the third.
                errONUID1 = datas[9];
                normalONUID1 = datas[10];

                errONUID2 = datas[11];
                normalONUID2 = datas[12];

                errONUID3 = datas[13];
                normalONUID3 = datas[14];

                byteErrNum = new byte[4];
                System.arraycopy(datas, 15, byteErrNum, 0, byteErrNum.length);

                // The flag comes after the power bytes in the frame, although it is read first
                // here.
                isRogue = datas[23];
                opticalPower = new byte[4];
                System.arraycopy(datas, 19, opticalPower, 0, opticalPower.length);
            }
            setSuccess(true);
        } catch (Exception e) {
            setSuccess(false);
            LogcatUtil.d(e);
        }
    }

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        try {
            // For 0x03, or any value other than 0x04, the fields keep whatever they held before,
            // and the DTO below is still built from them.
            operationType = datas[2];
            if (operationType == 0x03) {

            } else if (operationType == 0x04) {
                messageSonType = datas[4];

                errONUID1 = datas[9];
                normalONUID1 = datas[10];

                errONUID2 = datas[11];
                normalONUID2 = datas[12];

                errONUID3 = datas[13];
                normalONUID3 = datas[14];

                byteErrNum = new byte[4];
                System.arraycopy(datas, 15, byteErrNum, 0, byteErrNum.length);

                isRogue = datas[23];
                opticalPower = new byte[4];
                System.arraycopy(datas, 19, opticalPower, 0, opticalPower.length);
            }

            // The DTO takes the three error IDs before the three normal IDs, not the pairwise
            // order of the fields.
            rogueOnuReadDTO = new RogueOnuReadDTO(operationType, messageSonType, errONUID1, errONUID2, errONUID3, normalONUID1, normalONUID2, normalONUID3, isRogue, opticalPower, byteErrNum);

            // Success is set only once the DTO is built, so an exception during parsing leaves
            // success false.
            setSuccess(true);
        } catch (Exception e) {
            setSuccess(false);
            LogcatUtil.d(e);
        }
    }

    private byte[] fromat(byte[] srcPos) {
        int i = -1;
        for (i = 0; i < srcPos.length; i++) {
            if (srcPos[i] == 0x00) {
                break;
            }
        }
        // 没有结束符时返回空数组
        if (i >= srcPos.length) {
            i = 0;
        }
        byte[] bs = new byte[i];
        System.arraycopy(srcPos, 0, bs, 0, i);
        return bs;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Any operation type other than 0x04 yields an empty string.
        if (operationType == 0x03) {

        } else if (operationType == 0x04) {
            stringBuilder.append("RogueOnuReadReply，");
            stringBuilder.append("errONUID1：" + errONUID1 + "");
            stringBuilder.append("errONUID2：" + errONUID2 + "");
            stringBuilder.append("errONUID3：" + errONUID3 + "");

            stringBuilder.append("normalONUID1：" + normalONUID1 + "");
            stringBuilder.append("normalONUID2：" + normalONUID2 + "");
            stringBuilder.append("normalONUID3：" + normalONUID3 + "");

            // Both 4-byte arrays are turned into numbers by CalculationUtil.byteArrayToInt before
            // printing.
            stringBuilder.append("byteErrNum：" + CalculationUtil.byteArrayToInt(byteErrNum) + "");//BER数.值当超过9999时，显示值固定为9999


            stringBuilder.append("isRogue：" + isRogue + "");//0=非Rogue，1=Rogue
            stringBuilder.append("opticalPower：" + CalculationUtil.byteArrayToInt(opticalPower) + "");//-dbm
        }
        return stringBuilder.toString();
    }
}
