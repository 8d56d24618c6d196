/*
 * Holds a BluetoothDevice with its RSSI and an optional title for one row of a device list, where
 * getItemType tells header rows from device rows.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceDTO {

    public BluetoothDevice bluetoothDevice;
    public int itemType;
    public int rssi;

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDeviceDTO() {
    }

    public String itemTitle;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * An object with no device and itemType left at 0 counts as a header, as does itemType equal
     * to ITEM_HEADER; any other value gives ITEM_CONTENT.
     */
    public int getItemType() {
        if (bluetoothDevice == null && itemType == 0) {
            return BluetoothEngine.ITEM_HEADER;
        }
        if (itemType == BluetoothEngine.ITEM_HEADER) {
            return BluetoothEngine.ITEM_HEADER;
        }
        return BluetoothEngine.ITEM_CONTENT;
    }
}
