/*
 * Polls for card info on a background thread, sending one request about every 2.2 seconds until
 * closed; replies passed to readData are ignored.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

/**
 * 模式：读取card
 */
public class ModeGetCardInfo implements BaseModel {

    /**
     * The running poller; start replaces it after asking the previous one to stop.
     */
    private MyThread myThread;
    private Object cardInfoLock = new Object();

    /**
     * 开始任务
     */
    @Override
    public void start() {
        // cancle only clears the flag, so the old thread may finish its current pass of up to
        // about 2.2 s alongside the new one.
        if (myThread != null) {
            myThread.cancle();
        }
        myThread = new MyThread();
        myThread.start();
    }

    /**
     * 接受数据
     */
    @Override
    public void readData(BaseReply baseReply) {

    }

    /**
     * 关闭当前模式
     */
    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancle();
        }
    }

    private class MyThread extends Thread {

        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            synchronized (cardInfoLock) {
                while (isRun) {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
                    try {
                        // readData leaves cardInfoLock untouched, so this wait runs its full 200
                        // ms; with the 2 s sleep below, each pass takes about 2.2 s.
                        cardInfoLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void cancle() {
            isRun = false;
        }
    }

}
