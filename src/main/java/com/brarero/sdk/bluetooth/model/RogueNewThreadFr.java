package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Like RogueNewThread, but paced by lock. After each RogueOnuSignal(4) it waits up to 8.5 s for a
 * notify, then pauses 2 s. There is no wait for a reply to the start signal.
 */
public class RogueNewThreadFr extends Thread {


    private volatile boolean isRun = true;

    private Object lock;

    private List<BaseSignal> baseSignals;
    private int type;

    public RogueNewThreadFr(int type, Object lock) {
        this.type = type;
        this.lock = lock;

        baseSignals = new ArrayList<>();

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(4);
        rogueOnuSignal.setType(type);
        baseSignals.add(rogueOnuSignal);

    }

    @Override
    public void run() {
        super.run();

        // The caller must pass the object its reply handler notifies on.
        synchronized (lock) {

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);
        rogueOnuSignal.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);
            System.out.println("11>>>>>>发送查流氓猫");

            while (isRun) {
                for (BaseSignal signal : baseSignals) {
                    System.out.println("22>>>>>>发送查流氓猫");

                    ServiceEngine.getServiceEngine().sendDataToService(signal);

                    try {
                        // A round takes at most 8.5 + 2 = 10.5 s. A notify shortens only the wait
                        // part.
                        lock.wait(8500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // wait, not sleep: lock is released, so the notifier (the main thread) never
                    // blocks for these 2 s.
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sent only from here, after the loop ends and lock has been released.
        RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
        rogueOnuSignal2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);
        System.out.println("33>>>>>>发送查流氓猫");


    }

    public void cancel() {
        // This only clears the flag. The stop signal follows once run leaves the loop.
        isRun = false;
    }


}
