package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

/**
 * Runs the shared RogueThread with type 1, and wakes it through replyLock when replies arrive.
 */
public class ModelRogueTwo implements BaseModel {

    private Object replyLock = new Object();

    private RogueThread myThread;

    public ModelRogueTwo() {

    }

    @Override
    public void start() {

        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;

        // RogueThread waits on the object passed here, so it must be the same replyLock that
        // readData notifies.
        myThread = new RogueThread(1, replyLock);
        myThread.start();
    }

    @Override
    public void readData(BaseReply reply) {
        synchronized (replyLock) {

        if (reply instanceof RogueOnuReadReply) {

            RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) reply;

            if (rogueOnuReadReply.operationType != 3 && rogueOnuReadReply.operationType != 4) {
                byte operationType = rogueOnuReadReply.operationType;
            }

            replyLock.notify();

        } else if (reply instanceof GetCardInfoReply) {

            GetCardInfoReply getCardInfoReply = (GetCardInfoReply) reply;

            // voaFlag 0 wakes nothing. RogueThread then moves on after its own 500 ms timeout.
            if (getCardInfoReply.voaFlag != 0) {
                replyLock.notify();
            }
        }
        }
    }

    @Override
    public void close() {
        if (myThread != null) {
            // RogueThread.cancel also sends RogueOnuSignal(5) straight away.
            myThread.cancel();
        }
    }
}
