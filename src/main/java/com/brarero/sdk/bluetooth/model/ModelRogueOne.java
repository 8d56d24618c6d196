/*
 * Runs a RogueThread and hands it replyLock. readData notifies that lock for each rogue-ONU read
 * reply and each card-info reply with a non-zero voaFlag.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

public class ModelRogueOne implements BaseModel {

    private Object replyLock = new Object();

    private RogueThread myThread;

    @Override
    public void start() {
        // A previous thread is flagged to stop before the new one replaces it.
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        myThread = new RogueThread(0, replyLock);

        myThread.start();
    }

    @Override
    public void readData(BaseReply baseReply) {
        synchronized (replyLock) {
            if (baseReply instanceof RogueOnuReadReply) {
                //读命令解析
                RogueOnuReadReply reply = (RogueOnuReadReply) baseReply;
                // Both branches are empty, so every RogueOnuReadReply notifies, whatever its
                // operationType.
                if ((reply.operationType == 3 || reply.operationType == 4) ) {
                    //开启，关闭
                }else  if (reply.operationType == 5){
                    //展示
                }
                replyLock.notify();
            } else if (baseReply instanceof GetCardInfoReply){
                GetCardInfoReply reply=(GetCardInfoReply) baseReply;
                // A card-info reply with voaFlag 0 notifies nothing.
                if (reply.voaFlag!=0){
                    replyLock.notify();
                }
            }
        }
    }

    @Override
    public void close() {
        // Only flags the thread; the reference is kept until the next start replaces it.
        if (myThread != null) {
            myThread.cancel();
        }
    }
}
