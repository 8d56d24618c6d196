/*
 * Returns fixed [min, max] pairs: two power ranges that are the same for any argument, and a loss
 * range chosen by a class index from 0 to 4.
 */
package com.brarero.foh_100_fr.util;

public class RangeUtil {

    public static float[] getTxPower(int data) {
        float[] range = new float[2];
        range[0] = -28.0f;
        range[1] = -12.0f;
        return range;
    }

    public static float[] getOnuTxPower(int data) {
        float[] range = new float[2];
        range[0] = 0.5f;
        range[1] = 5f;
        return range;
    }

    /**
     * Each index from 0 to 4 gives a window 15 wide, for example 2 gives [13, 28]. Any other index
     * leaves the array at [0, 0].
     */
    public static int[] getODNLoss(int data) {
        int[] range = new int[2];

        if (data == 0) {
            range[0] = 5;
            range[1] = 20;
        } else if (data == 1) {
            range[0] = 10;
            range[1] = 25;
        } else if (data == 2) {
            range[0] = 13;
            range[1] = 28;
        } else if (data == 3) {
            range[0] = 15;
            range[1] = 30;
        } else if (data == 4) {
            range[0] = 17;
            range[1] = 32;
        }
        return range;
    }
}
