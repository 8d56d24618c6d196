/*
 * Computes and checks a 16-bit table-driven checksum over a byte array. The register is kept as
 * two separate bytes, both starting at 255. Each input byte is XORed with the low byte to pick an
 * index into two parallel 256-entry tables: the new low byte is the old high byte XOR the
 * low-table entry, and the new high byte is the high-table entry. GetCrc16 joins the two bytes and
 * inverts the result. IsCrc16Good runs the same loop and compares the final register with a fixed
 * pair of byte values. main is a small console run over three sample bytes.
 */
package com.brarero.sdk.util;

public final class CRC16
{
    /**
     * Prints the checksum of {1, 2, 3}; the short is widened to a signed int before
     * Integer.toHexString, so a result with its top bit set prints as eight hex digits starting
     * with ffff.
     */
    public static void main(String[] args) {
        byte[] tmpBuf = new byte[3];
        tmpBuf[0] = 1;
        tmpBuf[1] = 2;
        tmpBuf[2] = 3;
        short crcValue = CRC16.GetCrc16(tmpBuf);
        System.out.println(Integer.toHexString(crcValue));
    }

    /**
     * High-byte lookup table of 256 entries, each 0 to 255, indexed by the low register byte XOR
     * the input byte.
     */
    private static final int[] CRC16TABLE_HI = { 0, 17, 35, 50, 70, 87, 101,
            116, 140, 157, 175, 190, 202, 219, 233, 248, 16, 1, 51, 34, 86, 71,
            117, 100, 156, 141, 191, 174, 218, 203, 249, 232, 33, 48, 2, 19,
            103, 118, 68, 85, 173, 188, 142, 159, 235, 250, 200, 217, 49, 32,
            18, 3, 119, 102, 84, 69, 189, 172, 158, 143, 251, 234, 216, 201,
            66, 83, 97, 112, 4, 21, 39, 54, 206, 223, 237, 252, 136, 153, 171,
            186, 82, 67, 113, 96, 20, 5, 55, 38, 222, 207, 253, 236, 152, 137,
            187, 170, 99, 114, 64, 81, 37, 52, 6, 23, 239, 254, 204, 221, 169,
            184, 138, 155, 115, 98, 80, 65, 53, 36, 22, 7, 255, 238, 220, 205,
            185, 168, 154, 139, 132, 149, 167, 182, 194, 211, 225, 240, 8, 25,
            43, 58, 78, 95, 109, 124, 148, 133, 183, 166, 210, 195, 241, 224,
            24, 9, 59, 42, 94, 79, 125, 108, 165, 180, 134, 151, 227, 242, 192,
            209, 41, 56, 10, 27, 111, 126, 76, 93, 181, 164, 150, 135, 243,
            226, 208, 193, 57, 40, 26, 11, 127, 110, 92, 77, 198, 215, 229,
            244, 128, 145, 163, 178, 74, 91, 105, 120, 12, 29, 47, 62, 214,
            199, 245, 228, 144, 129, 179, 162, 90, 75, 121, 104, 28, 13, 63,
            46, 231, 246, 196, 213, 161, 176, 130, 147, 107, 122, 72, 89, 45,
            60, 14, 31, 247, 230, 212, 197, 177, 160, 146, 131, 123, 106, 88,
            73, 61, 44, 30, 15 };

    /**
     * Low-byte lookup table with the same size and index as the high table; its entry is XORed
     * into the old high byte to form the new low byte.
     */
    private static final int[] CRC16TABLE_LO = { 0, 137, 18, 155, 36, 173, 54,
            191, 72, 193, 90, 211, 108, 229, 126, 247, 129, 8, 147, 26, 165, 44,
            183, 62, 201, 64, 219, 82, 237, 100, 255, 118, 2, 139, 16, 153, 38,
            175, 52, 189, 74, 195, 88, 209, 110, 231, 124, 245, 131, 10, 145,
            24, 167, 46, 181, 60, 203, 66, 217, 80, 239, 102, 253, 116, 4, 141,
            22, 159, 32, 169, 50, 187, 76, 197, 94, 215, 104, 225, 122, 243,
            133, 12, 151, 30, 161, 40, 179, 58, 205, 68, 223, 86, 233, 96, 251,
            114, 6, 143, 20, 157, 34, 171, 48, 185, 78, 199, 92, 213, 106, 227,
            120, 241, 135, 14, 149, 28, 163, 42, 177, 56, 207, 70, 221, 84,
            235, 98, 249, 112, 8, 129, 26, 147, 44, 165, 62, 183, 64, 201, 82,
            219, 100, 237, 118, 255, 137, 0, 155, 18, 173, 36, 191, 54, 193,
            72, 211, 90, 229, 108, 247, 126, 10, 131, 24, 145, 46, 167, 60,
            181, 66, 203, 80, 217, 102, 239, 116, 253, 139, 2, 153, 16, 175,
            38, 189, 52, 195, 74, 209, 88, 231, 110, 245, 124, 12, 133, 30,
            151, 40, 161, 58, 179, 68, 205, 86, 223, 96, 233, 114, 251, 141, 4,
            159, 22, 169, 32, 187, 50, 197, 76, 215, 94, 225, 104, 243, 122,
            14, 135, 28, 149, 42, 163, 56, 177, 70, 207, 84, 221, 98, 235, 112,
            249, 143, 6, 157, 20, 171, 34, 185, 48, 199, 78, 213, 92, 227, 106,
            241, 120 };

    /**
     * Returns the inverted 16-bit register as a short. A null or empty buffer skips the loop and
     * leaves both bytes at 255, so the result is ~((255 << 8) + 255) = ~65535, which casts to
     * short 0.
     */
    public static short GetCrc16(byte[] buffer)
    {
        short crcHi = (short) 255;
        short crcLo = (short) 255;
        if (buffer != null) {
            for (byte b : buffer) {
                int i = crcLo ^ (b & 0xFF); // 计算CRC校验码的索引，在0-255之间
                // 更新CRC校验码的低8位和高8位
                crcLo = (short) (crcHi ^ CRC16TABLE_LO[i]);
                // The high byte is overwritten only after the line above has read its old value;
                // swapping the two assignments would feed the new high byte into the low one. Both
                // bytes stay within 0 to 255, so the later shift-and-add cannot make them overlap.
                crcHi = (short) CRC16TABLE_HI[i];
            }
        }
        // 将CRC校验码的高8位和低8位，合并为一个short类型，并取反
        return (short) (~((((int) crcHi) << 8) + crcLo));
    }

    /**
     * Runs the same update loop as GetCrc16 over the whole buffer but neither inverts nor joins
     * the result. It returns true only when the final high byte is 240 and the low byte is 184,
     * and false otherwise; for null the bytes stay at 255, so the result is false.
     */
    public static boolean IsCrc16Good(byte[] buffer)
    {
        boolean isGood = false;
        short crcHi = (short) 255;
        short crcLo = (short) 255;
        if (buffer != null) {
            for (byte b : buffer) {
                int i = crcLo ^ (b & 0xFF); // 计算CRC校验码的索引，在0-255之间
                // 更新CRC校验码的低8位和高8位
                crcLo = (short) (crcHi ^ CRC16TABLE_LO[i]);
                crcHi = (short) CRC16TABLE_HI[i];
            }
        }
        if (crcHi == (short) 240 && crcLo == (short) 184) {
            isGood = true;
        }
        return isGood;
    }
}
