package com.brarero.upgrade.ymodem;

/**
 * State of the current transfer.
 */
public class Constants {
    /**
     * Blocks of the file being sent, header block included.
     */
    public static int sCountPro;
}
