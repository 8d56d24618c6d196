/*
 * Runs the GS polling cycle: MyThread keeps sending a card-info request and then a loid request,
 * each followed by a timed wait on loidLock that readData cuts short when a matching reply
 * arrives. Loid replies are gathered in mLoidDTOS. When the last one of a set arrives, readData
 * either asks for optical info of onu 0 and arms a 2 s wake-up timer, or starts an OpticalThread
 * that requests optical info for each collected loid. Optical replies wake both threads through
 * the two locks, and close stops threads and timer, wakes waiters and empties the list.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GS模式
 */
public class ModelGS implements BaseModel {

    private static final String TAG = "GS";
    private ExecutorService executorService;
    /**
     * Sent in this order in each round of MyThread: card info, then loid.
     */
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private MyThread myThread;
    private Object loidLock = new Object();

    private OpticalThread opticalThread;


    /**
     * Written by readData and read by OpticalThread; a CopyOnWriteArrayList iterator sees a
     * snapshot, so a clear during a pass does not disturb it.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    private volatile int flag = 0;
    private byte onuId;
    private int loidTotal;
    private Object opticalLock = new Object();
    private Timer timer;

    public ModelGS() {
        baseSignals.add(new GetCardInfoSignal());
        baseSignals.add(new GetLoidSignal());
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start() {
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();
    }

    /**
     * Any earlier timer is cancelled first, so at most one wake-up is pending; a cancelled Timer
     * cannot schedule again, hence a fresh Timer each time.
     */
    private void timerTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogcatUtil.d("唤醒");
                synchronized (loidLock) {
                    loidLock.notify();
                }
            }
        };
        cancelTimerTask();
        timer = new Timer();
        timer.schedule(task, 2000);
    }

    private void cancelTimerTask() {
        LogcatUtil.d("取消");
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 发送请求前短暂等待30ms
     */
    private void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void readData(BaseReply baseReply) {
        // MyThread holds loidLock for its whole round except inside wait, so a reply is handled
        // only while MyThread waits and blocks during its 100 ms pause.
        synchronized (loidLock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply getLoid = (GetLoidReply) baseReply;
                mLoidDTOS.add(getLoid.loidDTO);
                loidTotal = getLoid.loidTotal;
                if (getLoid.loidDTO != null) {
                    // An index equal to the total marks the last reply of a set, e.g. index 3 of
                    // total 3; only then does readData act on the collected list.
                    if (getLoid.loidDTO.getLoidIndex() == getLoid.loidDTO.getLoidTotal()) {
                        onuId = getLoid.onuId;
                        // With a total of 0, one optical request for onu 0 goes out and the timer
                        // wakes MyThread after 2 s unless an optical reply cancels it first.
                        if (loidTotal == 0) {
                            LogcatUtil.d("没有设备");
                            ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0x00));
                            timerTask();
                        } else {
                            // cancel only clears the old thread's flag; the new thread blocks on
                            // opticalLock until the old one leaves its loop.
                            if (opticalThread != null) {
                                opticalThread.cancel();
                            }
                            opticalThread = new OpticalThread(mLoidDTOS);
                            opticalThread.start();
                        }
                    }
                }
            } else if (baseReply instanceof GetOnuRssiReply) {
                loidLock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) baseReply;
                LogcatUtil.d(getCardInfoReply.toString());
                // Any nonzero voaFlag ends the card-info wait early; a zero leaves MyThread
                // waiting the full 15 s.
                if (getCardInfoReply.voaFlag != 0) {

                    loidLock.notify();
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getDiagRadio = (GetOpticalModuleinfoReply) baseReply;
                cancelTimerTask();
                // A reply whose onuid matches the last collected loid answers the final request of
                // the batch, so the list is emptied and MyThread moves on to its next signal.
                if (mLoidDTOS.size() != 0) {
                    if (mLoidDTOS.get(mLoidDTOS.size() - 1).getOnuId() == getDiagRadio.onuid) {
                        mLoidDTOS.clear();
                        loidLock.notify();
                        LogcatUtil.d("清空loid");
                    }
                }
            }
        }

            // Taken after loidLock is released, so the two locks are never held together here; a
            // flag of -1 ends OpticalThread's 2 s wait so the next onu is asked at once.
            synchronized (opticalLock) {
                if(baseReply instanceof GetOpticalModuleinfoReply){
                    cancelTimerTask();
                    if(((GetOpticalModuleinfoReply) baseReply).flag==-1){
                        opticalLock.notify();
                    }
            }
        }
    }

    @Override
    public void close() {
        cancelTimerTask();
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        if(opticalThread!=null){
            opticalThread.cancel();
        }
        opticalThread=null;
        synchronized (loidLock) {
            // Waking every waiter lets the cleared flags be seen; MyThread checks its flag only
            // between rounds, so a woken thread still sends the rest of its current round.
            loidLock.notifyAll();
        }
        synchronized (opticalLock){
            opticalLock.notifyAll();
        }
        mLoidDTOS.clear();
        LogcatUtil.d("退出。。。。。。");
    }


    class MyThread extends Thread {

        private volatile boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);
                synchronized (loidLock) {
                    for (BaseSignal baseSignal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        // 15 s per signal, 60 s for loid because that wait also spans the optical
                        // requests readData triggers; with no early wake-ups a round takes about
                        // 15 + 0.1 + 60 + 0.1 = 75.2 s.
                        int time = 15000;
                        if (baseSignal instanceof GetLoidSignal) {
                            time = 60000;
                        }
                        try {
                            loidLock.wait(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        }

        public void cancel() {
            isRun = false;
        }
    }


    class OpticalThread extends Thread {
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;
        public boolean isRun = false;

        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS) {
            this.loidDTOS = loidDTOS;
        }

        @Override
        public void run() {
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            isRun = true;
            synchronized (opticalLock) {
                while (iterator.hasNext() && isRun) {
                    LoidDTO loidDTO = iterator.next();
                    // The 30 ms pause holds opticalLock; with the 2 s wait each onu costs at most
                    // about 2.03 s, e.g. 3 loids at most about 6.1 s.
                    ModelGS.this.sleep();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mLoidDTOS.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}
