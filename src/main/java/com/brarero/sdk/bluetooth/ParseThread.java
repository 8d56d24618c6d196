/*
 * Runs a parse loop apart from the socket reader. putBytes appends to the shared ByteManager
 * buffer from any thread, and run keeps passing parsed replies to the listener until cancel is
 * called.
 */
package com.brarero.sdk.bluetooth;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.LogcatUtil;

public class ParseThread extends Thread {
    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;
    /**
     * volatile so a cancel from another thread is seen by the run loop.
     */
    private volatile boolean isRun;

    public ParseThread(BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        this.connectBluetoothListener = connectBluetoothListener;
    }

    @Override
    public void run() {
        super.run();
        isRun = true;
        // Starts over as soon as the buffer yields null, so the thread busy-waits between chunks.
        while (isRun) {
            BaseReply baseResponse;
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

    public void cancel() {
        isRun = false;
    }

    public void putBytes(byte[] b){
        ByteManager.getByteManager().putData(b);
    }
}
