package com.brarero.upgrade.ymodem;

/**
 * Block check of the transfer; the value is sent most significant byte first.
 */
interface CRC {
    int getCRCLength();

    long calcCRC(byte[] block);
}
