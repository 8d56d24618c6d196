// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): results of
// BTManager.startDiscovery, on the main thread.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener {
    void onDiscoveryStart();

    void onDiscoveryStop();

    void onDeviceFound(BluetoothDevice device, int rssi);
}
