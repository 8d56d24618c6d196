package com.brarero.sdk;

/**
 * SDK-wide switches.
 */
public class Const {

    /**
     * Privacy mode for PPPoE accounts shown on screen and written to Excel. MyApplication clears it
     * at every start.
     */
    public static boolean secrecy = false;
}
