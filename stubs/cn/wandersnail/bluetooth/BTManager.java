// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): entry point of the
// library. Keeps the registered observers and the open connections, and starts and stops device
// discovery through BluetoothAdapter (the connect screen receives its results itself).
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTManager {
    private static final BTManager instance = new BTManager();

    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    public static BTManager getInstance() {
        return instance;
    }

    private BTManager() {
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * A new, unconnected link to the device; observer may be null.
     */
    public Connection createConnection(BluetoothDevice device, EventObserver observer) {
        Connection connection = new Connection(device, observer, observers);
        connections.add(connection);
        return connection;
    }

    public void disconnectAllConnections() {
        for (Connection connection : connections) {
            connection.release();
        }
        connections.clear();
    }

    public void startDiscovery() {
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void stopDiscovery() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }
}
