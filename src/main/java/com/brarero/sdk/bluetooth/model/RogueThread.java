package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends RogueOnuSignal(3), then waits with no timeout for a notify on lock. After that it cycles
 * RogueOnuSignal(4) and card info, waiting up to 500 ms on each, with a 200 ms pause. A round
 * takes at most 1.2 s.
 */
public class RogueThread extends Thread {


    /**
     * Set from the start, so a cancel during the first wait holds.
     */
    private volatile boolean isRun = true;

    private Object lock;

    private List<BaseSignal> baseSignals;
    private int type;

    /**
     * lock must be the object the owning model's readData notifies on.
     */
    public RogueThread(int type, Object lock) {
        this.type = type;
        this.lock = lock;

        baseSignals = new ArrayList<>();

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(4);
        rogueOnuSignal.setType(type);
        baseSignals.add(rogueOnuSignal);

        GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
        baseSignals.add(getCardInfoSignal);
    }

    @Override
    public void run() {
        super.run();

        synchronized (lock) {

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);
        rogueOnuSignal.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);

          try {
                // Nothing more is sent until a reply is notified or cancel interrupts the wait.
                lock.wait();
           } catch (InterruptedException e) {
                e.printStackTrace();
           }

            while (isRun) {
                for (BaseSignal signal : baseSignals) {
                    ServiceEngine.getServiceEngine().sendDataToService(signal);

                    try {
                        // wait() releases lock so the reply handler can enter. A notify ends the
                        // wait early.
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // sleep keeps lock held, so the reply handler waits for these 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sent again after the loop ends, on top of the one cancel sends.
        RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
        rogueOnuSignal2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);

    }

    public void cancel() {
        // The stop signal is sent before the flag is cleared, and the loop may still send one more
        // request.
        RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
        rogueOnuSignal2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);
        isRun = false;
        interrupt();
    }


}
