// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): result of
// Connection.write.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface WriteCallback {
    void onWrite(BluetoothDevice device, String tag, byte[] value, boolean result);
}
