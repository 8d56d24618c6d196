/*
 * Computes a running total loss at each event position along a fibre trace. A factor built from
 * light speed, the group index and the sample frequency scales sample counts to distance. Each
 * segment's slope times its length is added to the previous total and the previous event's loss.
 * When there are more than two events, the first total comes from a per-wavelength table of
 * average losses.
 */
package com.brarero.otdr.utils;

public class TotalLossUtils {
    // 光速
    final static float LIGHT_SPPED = 299782460;
    // 事件平均衰减值
    final static float Avg_loss_1300 = 0.6F;
    final static float Avg_loss_1310 = 0.32F;
    final static float Avg_loss_1490 = 0.192F;
    final static float Avg_loss_1550 = 0.182F;
    final static float Avg_loss_1625 = 0.192F;
    final static float Avg_loss_1650 = 0.22F;
    final static float Avg_loss_850 = 3.0F;

    /**
     * Event_Pos holds sample indices in order. Line_k must be at least as long as Event_Pos, and
     * Event_Loss at most one shorter. Zero or one position gives an all-zero array of that length.
     */
    public static float[] acountTotalLoss(int wavelength, float Index_N, float Sample_freaq, int[] Event_Pos, float[] Event_Loss, float[] Line_k) {
        float[] Total_Loss = new float[Event_Pos.length];
        // With Index_N 1.5 and Sample_freaq 25 this is 299782460 × 10000 / (2 × 1.5 × 25 ×
        // 1,000,000) / 1000 ≈ 39.97 per sample.
        double tmp = LIGHT_SPPED * 10000.0 / (2 * Index_N * Sample_freaq * 1000000) / 1000;

        // With two events, the first total stays 0 and the second is only its slope times its
        // position, with no event loss added; a zero slope gives 0.
        if (Event_Pos.length == 2) {
            Total_Loss[0] = 0;
            if (Line_k[1] == 0)
                Total_Loss[1] = 0;
            else {
                Total_Loss[1] = (float) (Line_k[1] * Event_Pos[1] * tmp);
            }
            return Total_Loss;
        }
        if (Event_Pos.length > 2) {
            // wavelength is matched against the listed values; any other value leaves the first
            // entry at 0.
            switch (wavelength) {
                case 1490:
                    Total_Loss[0] = (float) (Avg_loss_1490 * Event_Pos[0] * tmp);
                    break;
                case 1300:
                    Total_Loss[0] = (float) (Avg_loss_1300 * Event_Pos[0] * tmp);
                    break;
                case 850:
                    Total_Loss[0] = (float) (Avg_loss_850 * Event_Pos[0] * tmp);
                    break;
                case 1310:
                    Total_Loss[0] = (float) (Avg_loss_1310 * Event_Pos[0] * tmp);
                    break;
                case 1550:
                    Total_Loss[0] = (float) (Avg_loss_1550 * Event_Pos[0] * tmp);
                    break;
                case 1625:
                    Total_Loss[0] = (float) (Avg_loss_1625 * Event_Pos[0] * tmp);
                    break;
                case 1650:
                    Total_Loss[0] = (float) (Avg_loss_1650 * Event_Pos[0] * tmp);
                    break;
            }

            // For example, with tmp 39.97, positions 100 and 600, Line_k[1] 0.001, Event_Loss[0]
            // 0.5 and Total_Loss[0] T, the result is 0.001 × 500 × 39.97 ≈ 19.99, plus T, plus
            // 0.5. A negative sum is clamped to 0.
            for (int x = 1; x < Event_Pos.length; x++) {
                Total_Loss[x] = (float) (Line_k[x] * (Event_Pos[x] - Event_Pos[x - 1]) * tmp) + Total_Loss[x - 1] + Event_Loss[x - 1];
                if (Total_Loss[x] < 0) {
                    Total_Loss[x] = 0;
                }
            }


            return Total_Loss;
        }
        return Total_Loss;
    }
}
