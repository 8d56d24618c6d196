// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): entry point of the
// library. Keeps the registered observers and the open connections, and runs device discovery
// through BluetoothAdapter, reporting ACTION_FOUND and the start/end of a scan to the discovery
// listeners.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.blankj.utilcode.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTManager {
    private static final BTManager instance = new BTManager();

    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<DiscoveryListener> discoveryListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver discoveryReceiver;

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

    public void addDiscoveryListener(DiscoveryListener listener) {
        if (!discoveryListeners.contains(listener)) {
            discoveryListeners.add(listener);
        }
    }

    public void removeDiscoveryListener(DiscoveryListener listener) {
        discoveryListeners.remove(listener);
    }

    public void startDiscovery() {
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onDiscoveryEvent(intent);
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            Utils.getApp().registerReceiver(discoveryReceiver, filter);
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void stopDiscovery() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    private void onDiscoveryEvent(Intent intent) {
        String action = intent.getAction();
        for (DiscoveryListener listener : discoveryListeners) {
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                listener.onDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDiscoveryStart();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDiscoveryStop();
            }
        }
    }
}
