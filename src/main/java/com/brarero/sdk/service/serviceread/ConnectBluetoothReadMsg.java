/*
 * Request object asking the service to connect to the Bluetooth device held in its public field.
 */
package com.brarero.sdk.service.serviceread;

import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;

/**
 * 连接蓝牙
 */
public class ConnectBluetoothReadMsg implements IServiceReadMsg {
    public BluetoothDeviceDTO bluetoothDeviceDTO;

    public ConnectBluetoothReadMsg(BluetoothDeviceDTO bluetoothDeviceDTO) {
        this.bluetoothDeviceDTO = bluetoothDeviceDTO;
    }


}
