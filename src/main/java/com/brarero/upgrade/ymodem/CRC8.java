package com.brarero.upgrade.ymodem;

/**
 * Arithmetic checksum (sum of the bytes, low 8 bits), chosen when the receiver asks with NAK.
 */
class CRC8 implements CRC {

    @Override
    public int getCRCLength() {
        return 1;
    }

    @Override
    public long calcCRC(byte[] block) {
        int sum = 0;
        for (byte b : block) {
            sum += b & 0xff;
        }
        return sum & 0xFF;
    }
}
