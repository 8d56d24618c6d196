package com.brarero.sdk.service.command;

/**
 * Header values a device reply may carry: operation types ([2]) and message types ([3]).
 */
public class Command {

    /**
     * 0 read, 1 set, 2 reserved, 3/4/5 rogue ONU start/read/stop.
     */
    public static boolean operationTypeContains(byte operationType) {
        return operationType >= 0 && operationType <= 5;
    }

    /**
     * The reply types ByteManager can map to a reply class.
     */
    public static boolean messageTypeContains(byte messageType) {
        switch (messageType & 0xff) {
            case 0x01: // loid
            case 0x03: // rssi
            case 0x04: // rogue ONU
            case 0x06: // PON mode
            case 0x08: // OLT tx enable
            case 0x0A: // card info
            case 0x0C: // optical module info
            case 0x0F: // rssi
            case 0x13: // clear ONU state
            case 0x15: // ONU state
            case 0x17: // unconfigured ONU list
            case 0xA5: // new OTDR on/off
            case 0xA7: // new OTDR raw data
            case 0xA9: // new OTDR analysis
            case 0xF1: // OTDR power
            case 0xF3: // OTDR register
            case 0xF5: // OTDR on/off
            case 0xF7: // OTDR raw data
            case 0xF9: // OTDR analysis
            case 0xFD: // firmware download
                return true;
            default:
                return false;
        }
    }
}
