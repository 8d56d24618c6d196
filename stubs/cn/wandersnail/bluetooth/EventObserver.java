// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): events of every
// connection, for the observers registered with BTManager and the one given to createConnection.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface EventObserver {
    /**
     * Bytes received from the device, on the connection's reader thread.
     */
    void onRead(BluetoothDevice device, byte[] value);

    /**
     * A Connection.STATE_* value.
     */
    void onConnectionStateChanged(BluetoothDevice device, int state);
}
