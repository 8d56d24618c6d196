/*
 * Polls card info on a background thread until close, with each cycle a 5 s wait followed by a 3 s
 * sleep; replies are ignored.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

import java.util.ArrayList;
import java.util.List;

public class ModelLoidItem implements BaseModel {

    private MyThread myThread;
    private Object threadLock = new Object();
    private List<BaseSignal> baseSignals = new ArrayList<>();
    @Override
    public void start() {
        baseSignals.add(new GetCardInfoSignal());
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply baseReply) {

    }

    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
    }

    class MyThread extends Thread {

        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            synchronized (threadLock) {
                while (isRun) {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
                    try {

                        // threadLock is private and not notified anywhere in this class, so this
                        // wait normally runs its full 5 s, and a request goes out about every 8 s.
                        threadLock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }
        }

        /**
         * Takes effect only after the current wait and sleep, so up to about 8 s later.
         */
        public void cancel() {
            isRun=false;
        }
    }
}
