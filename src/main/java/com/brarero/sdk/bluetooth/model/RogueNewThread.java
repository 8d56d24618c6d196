/*
 * Drives a rogue-ONU check for one type purely on a timer: run and cancel both send the stop
 * signal, and the loop never blocks on a reply.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends RogueOnuSignal(3) once, then repeats RogueOnuSignal(4) at fixed intervals without waiting
 * for replies. lock is stored but not used here.
 */
public class RogueNewThread extends Thread {


    private volatile boolean isRun;

    private Object lock;

    private List<BaseSignal> baseSignals;
    private int type;

    public RogueNewThread(int type, Object lock) {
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

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);
        rogueOnuSignal.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);

        // Set only after the start signal, so cancel must come after this line to stop the loop;
        // an earlier cancel is overwritten here.
        isRun = true;

        while (isRun) {
            for (BaseSignal signal : baseSignals) {
                ServiceEngine.getServiceEngine().sendDataToService(signal);
            }

            try {
                // About 260 ms per round, roughly four RogueOnuSignal(4) sends per second; cancel
                // does not interrupt, so the loop ends within one sleep.
                Thread.sleep(260);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
        rogueOnuSignal2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);

    }

    public void cancel() {
        isRun = false;
        // run also sends RogueOnuSignal(5) once the loop ends, so one cancel sends the stop signal
        // twice, first from the caller's thread.
        RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
        rogueOnuSignal2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);
    }


}
