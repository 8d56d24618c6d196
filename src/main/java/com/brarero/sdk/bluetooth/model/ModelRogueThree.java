package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls for a rogue ONU: sends RogueOnuSignal(3) once, blocks until a reply arrives, then cycles
 * the signals in baseSignals. Each signal waits up to 8.5 s for a reply, and each round ends with
 * a 2 s pause. RogueOnuSignal(5) is sent once the loop ends.
 */
public class ModelRogueThree implements BaseModel {

    private List<BaseSignal> baseSignals;

    private Object replyLock = new Object();
    /**
     * Every RogueOnuSignal this model builds carries this type.
     */
    private int type = 2;

    class RogueThread extends Thread {

        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();

            // The whole cycle holds replyLock. wait() releases it, which lets readData enter and
            // notify.
            synchronized (replyLock) {

            RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(3);
            rogueOnuSignal.setType(type);
            ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal);

             try {
                  // This wait has no timeout, so nothing more is sent until readData sees a reply
                  // or cancel interrupts it.
                  replyLock.wait();
             } catch (InterruptedException e) {
                  e.printStackTrace();
             }

                while (isRun) {
                    for (BaseSignal signal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(signal);

                        try {
                            // A notify from readData moves on to the next signal early. Otherwise
                            // the wait times out after 8500 ms. With three signals, a round takes
                            // at most 3 × 8.5 + 2 = 27.5 s.
                            replyLock.wait(8500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // sleep keeps the lock, so readData blocks for these 2 s.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This runs after the loop has ended and replyLock has been released.
            RogueOnuSignal rogueOnuSignal2 = new RogueOnuSignal(5);
            rogueOnuSignal2.setType(type);
            ServiceEngine.getServiceEngine().sendDataToService(rogueOnuSignal2);

        }

        /**
         * Clears the flag and wakes a wait or sleep, so a thread still waiting for the first reply
         * ends too. run leaves the loop after the current round, then sends RogueOnuSignal(5).
         */
        public void cancel() {
            isRun = false;
            interrupt();
        }
    }

    private RogueThread myThread;

    public ModelRogueThree() {

        // The list order is the order the signals are sent in each round.
        baseSignals = new ArrayList<>();

        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(4);
        rogueOnuSignal.setType(type);
        baseSignals.add(rogueOnuSignal);

        GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
        baseSignals.add(getCardInfoSignal);

        GetLoidSignal getLoidSignal = new GetLoidSignal();
        baseSignals.add(getLoidSignal);
    }

    @Override
    public void start() {

        if (myThread != null) {
            // The old thread still finishes its round. It shares replyLock with the new one, so a
            // notify can wake either of them.
            myThread.cancel();
        }
        myThread = null;

        myThread = new RogueThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply reply) {
        // readData uses the same lock as the polling thread, so notify wakes whichever thread is
        // waiting on replyLock.
        synchronized (replyLock) {

        if (reply instanceof RogueOnuReadReply) {

            RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) reply;

            if (rogueOnuReadReply.operationType != 3 && rogueOnuReadReply.operationType != 4) {
                byte operationType = rogueOnuReadReply.operationType;
            }

            replyLock.notify();

        } else if (reply instanceof GetCardInfoReply) {

            GetCardInfoReply getCardInfoReply = (GetCardInfoReply) reply;

            // A card-info reply with voaFlag 0 wakes nothing, so the thread waits out the full 8.5
            // s.
            if (getCardInfoReply.voaFlag != 0) {
                replyLock.notify();
            }
        } else if (reply instanceof GetLoidReply) {
            replyLock.notify();
        }
        }
    }

    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
        }
    }
}
