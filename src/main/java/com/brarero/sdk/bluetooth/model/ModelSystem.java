/*
 * Polls card information on a background thread while the model runs: each round sends
 * GetCardInfoSignal, waits up to 5 s on lock, then pauses 2 s. start sets the shared isRun flag
 * and launches a new MyThread, close clears it, and readData ignores replies.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

import java.util.ArrayList;
import java.util.List;

public class ModelSystem implements BaseModel {

    private volatile boolean isRun;
    private MyThread myThread;

    private List<BaseSignal> baseSignals;

    private Object lock = new Object();

    class MyThread extends Thread {

        @Override
        public void run() {
            super.run();

            // isRun belongs to the model, not the thread, so close stops whichever thread is
            // looping on it. start sets it, so a close that comes before the thread runs holds.
            synchronized (lock) {

                while (isRun) {
                    for (BaseSignal signal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(signal);

                        try {
                            // readData is empty and lock is private, so no notify comes here; each
                            // wait runs its full 5 s, making one round about 7 s.
                            lock.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public ModelSystem() {
        baseSignals = new ArrayList<>();

        GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
        baseSignals.add(getCardInfoSignal);
    }

    @Override
    public void start() {
        isRun = true;
        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply reply) {

    }

    @Override
    public void close() {
        // Nothing is interrupted, so the thread leaves the loop only after its current wait and
        // sleep, up to about 7 s later.
        isRun = false;
    }
}
