/*
 * Opens an RFCOMM connection to one Bluetooth device and hands the connected socket to a
 * ConnectedThread for reading and writing. The constructor only creates the socket. run then
 * performs the blocking connect on this thread, reports the result through the listener and, on
 * success, starts the ConnectedThread. write logs a label for the command type and forwards its
 * bytes, and close tears down both the socket and the reader thread.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.command.signal.GetUncfgOnuListSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;
import com.brarero.sdk.util.LogcatUtil;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;
    private ConnectedThread connectedThread;


    public ConnectThread(BluetoothDevice device, BluetoothAdapter mBluetoothAdapter, BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        BluetoothSocket tmp = null;
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.connectBluetoothListener = connectBluetoothListener;
        // The standard Serial Port Profile UUID, so the remote device must offer an SPP service.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            tmp = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            LogcatUtil.d(e);
            connectBluetoothListener.connectFail();
            return;
        }
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mmSocket = tmp;
    }

    @Override
    public void run() {
        // An ongoing device scan slows or disrupts a connect, so it is stopped first.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            // Blocks this thread until the link is up or fails.
            mmSocket.connect();
        } catch (IOException connectException) {
            LogcatUtil.d(connectException);
            //连接失败
            connectBluetoothListener.connectFail();
            close();
            return;
        } catch (NullPointerException e) {
            LogcatUtil.d(e);
            connectBluetoothListener.connectFail();
            close();
            return;
        }
        LogcatUtil.d("连接成功");
        connectBluetoothListener.connectSuccess();
        // The reader thread exists only after a successful connect, which is what write checks
        // before sending.
        connectedThread = new ConnectedThread();
        connectedThread.connect(mmSocket, connectBluetoothListener);
        connectedThread.start();
    }

    /**
     * Can be called repeatedly: the socket is closed only while non-null and is cleared
     * afterwards, and the reader thread is stopped if one was started.
     */
    public void close() {
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        mmSocket = null;
    }

    public void write(IBaseSignal signal) {
        String s = "";
        if (signal instanceof GetLoidSignal) {
            s = "发送命令-------------------------获取LOID";
        } else if (signal instanceof GetONURssiSignal) {
            s = "发送命令-------------------------获取RSSI";
        } else if (signal instanceof GetCardInfoSignal) {
            s = "发送命令-------------------------获取板卡信息";
        } else if (signal instanceof GetOpticalModuleInfoRequestSignal) {
            s = "发送命令-------------------------获取测量点光功率";
        } else if (signal instanceof RogueOnuSignal) {
            RogueOnuSignal signal1 = (RogueOnuSignal) signal;
            // Only operations 3, 4 and 5 get a label; any other value logs an empty string.
            if (signal1.getOperation() == 3) {
                s = "发送命令-------------------------测试流氓猫准备阶段";
            } else if (signal1.getOperation() == 4) {
                s = "发送命令-------------------------测试流氓猫读取数据阶段";
            } else if (signal1.getOperation() == 5) {
                s = "发送命令-------------------------关闭流氓猫模式";
            }
        } else if (signal instanceof SetPonModeRequestSignal) {
            s = "发送命令-------------------------设置Pon模式";
        }else if (signal instanceof GetUncfgOnuListSignal) {
            s = "发送命令-------------------------获取未上线设备";
        }
        LogcatUtil.d(s);
        // Before a successful connect there is no reader thread, so the command is logged but not
        // sent.
        if (connectedThread != null) {
            byte[] signal1 = signal.getSignal();
            connectedThread.write(signal1);
        }

    }

}
