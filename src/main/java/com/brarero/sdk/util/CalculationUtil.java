/*
 * Static helpers that turn raw device bytes into numbers and text. They cover a temperature
 * reading scaled from an unsigned big-endian value, hex strings, two-decimal formatting,
 * big-endian int and short assembly, and little-endian float decoding. calculation passes its
 * result through format; the other helpers stand alone.
 */
package com.brarero.sdk.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class CalculationUtil {



    /**
     * 温度计算公司
     *x/500-30
     */
    public static String calculation(byte[] cpu){

        // Null or empty input gives an empty string rather than a number; any exception during the
        // computation also falls through to the empty string below.
        if(null == cpu || cpu.length == 0)return "";

        try {
            // All bytes form one unsigned big-endian number. For example, {0x6B, 0x6C} is 27500,
            // which gives 27500/500 = 55.00, minus 30 is "25.00".
            BigDecimal dexCapacity = new BigDecimal(new BigInteger(1, cpu));
            BigDecimal dexBase = new BigDecimal(500);
            // The quotient is rounded half-down to two places before the subtraction, and the
            // double result is then formatted back to two decimals.
            return format(dexCapacity.divide(dexBase,2,BigDecimal.ROUND_HALF_DOWN).doubleValue() - 30);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 传入字节类型，计算出对应的字符串
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Unlike calculation, null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops the leading zero, so 0x0A would become "a"; the padding
            // keeps every byte at two lowercase digits, e.g. {0x0A, 0xFF} gives "0aff".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * DecimalFormat follows the default locale, so the decimal separator may not be a dot; with a
     * dot locale, 25.0 becomes "25.00".
     */
    public static String format(double data){
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMinimumFractionDigits(2);
        return df.format(data);
    }


    /**
     * Reads b[0..3] as a big-endian int. Each shifted byte is masked, so sign extension from the
     * lower bytes cannot set higher bits, e.g. {0, 0, 1, 2} gives 258. Arrays shorter than four
     * bytes throw ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte [] b){
        int value =0;
        int mask = 0xff;
        value = (((b[3]) & mask) |
                (((b[2]) << 8) & (mask << 8)) |
                (((b[1]) << 16) & (mask << 16)) |
                ((((b[0]) << 24) & (mask << 24))));
        return value;
    }

    /**
     * Reads b[0..1] as an unsigned big-endian value from 0 to 65535, e.g. {0xFF, 0xFF} gives 65535
     * rather than -1.
     */
    public static int byteArrayToInt2(byte [] b){
        int value =0;
        int mask = 0xff;
        value = (((b[1]) & mask) |
                (((b[0]) << 8) & (mask << 8)));
        return value;
    }


    /**
     * Builds the float bits little-endian from b[index] to b[index + 3], so b[index] is the lowest
     * byte; the one-argument overload below does the same with index 0.
     */
    public static float byteTofloat(byte[] b,int index) {
        int i = (int)((int)((b[index + 0] & 0xFF)
                | ((b[index + 1] & 0xFF)<<8))
                | (((b[index + 2] & 0xFF)<<16))
                | (((b[index + 3] & 0xFF)<<24))
        );
        return Float.intBitsToFloat(i);
    }

    public static float byteTofloat(byte[] b) {
        int i = (int)((int)((b[0] & 0xFF)
                | ((b[1] & 0xFF)<<8))
                | (((b[2] & 0xFF)<<16))
                | (((b[3] & 0xFF)<<24))
        );
        return Float.intBitsToFloat(i);
    }


    /**
     * Joins a high and a low byte big-endian. Only b is masked, and the short cast discards bits
     * above 16, e.g. (0x01, 0xFF) gives 511 and (0xFF, 0xFF) gives -1.
     */
    public static short bytesToShort(byte a, byte b) {
        return (short) ((a << 8) | (b & 0xff));
    }

}
