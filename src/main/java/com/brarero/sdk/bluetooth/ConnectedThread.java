/*
 * Owns the streams of a connected Bluetooth socket. run polls the input, appends each read to the
 * shared ByteManager buffer and passes every reply it can parse to the listener, while write sends
 * command bytes on the output. connect must be called before start, since run reads the streams it
 * sets. A read error or cancel ends the loop, and a failed read or write reports disConnect.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {

    private InputStream mmInStream;
    private OutputStream mmOutStream;
    private boolean isRead = false;
    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;
    private BluetoothSocket mmSocket;

    public void connect(BluetoothSocket socket, BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        this.connectBluetoothListener = connectBluetoothListener;
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // An exception here is ignored and leaves a stream null; run then fails on its first
        // available() call and reports disConnect.
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    @Override
    public void run() {
        isRead = true;
        byte[] buffer = new byte[2048];
        int bytes;
        while (isRead) {
            try {
                bytes = 0;
                // Goes back to the loop instead of blocking when nothing is pending, so the thread
                // spins while idle.
                if (mmInStream.available() == 0) {
                    continue;
                }
                bytes = mmInStream.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
                LogcatUtil.d("断开连接");
                isRead = false;
                if (connectBluetoothListener != null) {
                    connectBluetoothListener.disConnect();
                }
                return;
            }
            // Copies only the bytes actually read, e.g. 7 out of the 2048-byte buffer.
            byte[] data = new byte[bytes];
            System.arraycopy(buffer, 0, data, 0, bytes);

            ByteManager.getByteManager().putData(data);
            BaseReply baseResponse;
            // One chunk can complete several frames, so paseData is called until it returns null;
            // FailReply results are logged and also passed to the listener.
            while(true){
                baseResponse = ByteManager.getByteManager().paseData();
                if (baseResponse == null){
                    break;
                }
                if (baseResponse instanceof FailReply) {
                    LogcatUtil.d(((FailReply) baseResponse).msg);
                }
                if (connectBluetoothListener != null) {
                    connectBluetoothListener.readMsg(baseResponse);
                }
            }

        }
    }

    public void write(byte[] bytes) {
        try {
            LogcatUtil.d(StringUtil.bytesToHexString(bytes));
            mmOutStream.write(bytes);
        } catch (IOException e) {
            //socket连接异常
            if (connectBluetoothListener != null) {
                connectBluetoothListener.disConnect();
            }
        }
    }

    /**
     * Clears the flag so run stops at its next check, then closes the socket.
     */
    public void cancel() {
        isRead = false;
        try {
            mmSocket.close();
        } catch (IOException e) {
        }
    }

}
