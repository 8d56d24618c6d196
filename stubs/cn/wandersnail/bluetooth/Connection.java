// Stand-in for cn.wandersnail:classic-bluetooth (not served by any registry): one SPP link over
// android.bluetooth. connect opens an RFCOMM socket to the given service UUID on a thread that
// then stays as the reader: every chunk read goes to the observers' onRead, or, while the
// firmware is being updated, to the stream getBTInputStream returns. The end of the stream or a
// read error reports STATE_DISCONNECTED, release reports STATE_RELEASED.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Connection {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_RELEASED = 5;

    private final BluetoothDevice device;
    private final EventObserver observer;
    private final List<EventObserver> observers;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private volatile boolean released;
    private volatile PipedOutputStream firmwareSink;
    private PipedInputStream firmwareSource;

    Connection(BluetoothDevice device, EventObserver observer, List<EventObserver> observers) {
        this.device = device;
        this.observer = observer;
        this.observers = observers;
    }

    public void connect(final UUID uuid, final ConnectCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                } catch (IOException | SecurityException e) {
                    closeSocket();
                    callback.onFail(e.getMessage(), e);
                    return;
                }
                callback.onSuccess();
                read();
            }
        }, "BTConnection " + device.getAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void read() {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while (!released && (n = inputStream.read(buffer)) >= 0) {
                byte[] value = Arrays.copyOf(buffer, n);
                PipedOutputStream sink = firmwareSink;
                if (sink != null) {
                    try {
                        sink.write(value);
                        sink.flush();
                    } catch (IOException e) {
                        // the updater is gone; the bytes are dropped
                    }
                } else {
                    for (EventObserver o : all()) {
                        o.onRead(device, value);
                    }
                }
            }
        } catch (IOException e) {
            // link lost
        }
        if (!released) {
            notifyState(STATE_DISCONNECTED);
        }
    }

    public void write(String tag, byte[] value, WriteCallback callback) {
        boolean result = false;
        if (outputStream != null && !released) {
            try {
                synchronized (this) {
                    outputStream.write(value);
                    outputStream.flush();
                }
                result = true;
            } catch (IOException e) {
                result = false;
            }
        }
        if (callback != null) {
            callback.onWrite(device, tag, value, result);
        }
    }

    /**
     * While true, received bytes bypass onRead and are read from getBTInputStream instead.
     */
    public void setUpdateFirmware(boolean updateFirmware) {
        if (!updateFirmware) {
            firmwareSink = null;
            return;
        }
        try {
            firmwareSource = new PipedInputStream(64 * 1024);
            firmwareSink = new PipedOutputStream(firmwareSource);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The received bytes while the firmware is being updated.
     */
    public InputStream getBTInputStream() {
        return firmwareSource;
    }

    public OutputStream getBTOutputStream() {
        return outputStream;
    }

    void release() {
        if (released) {
            return;
        }
        released = true;
        closeSocket();
        notifyState(STATE_RELEASED);
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void notifyState(int state) {
        for (EventObserver o : all()) {
            o.onConnectionStateChanged(device, state);
        }
    }

    private List<EventObserver> all() {
        List<EventObserver> all = new ArrayList<>(observers);
        if (observer != null && !all.contains(observer)) {
            all.add(observer);
        }
        return all;
    }
}
