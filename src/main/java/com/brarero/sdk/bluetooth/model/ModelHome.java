/*
 * Runs the home polling cycle, with a stored optical-power setting choosing between two paths.
 * With the setting off, each round sends card info, loid and an onu-0 optical request, and a
 * finished loid set just empties the list and wakes MyThread. With it on, a round sends only card
 * info and loid, and a finished loid set starts an OpticalThread that requests optical info for
 * each collected loid. readData wakes MyThread through loidLock and OpticalThread through
 * opticalLock, and close stops both and wakes every waiter.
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
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ModelHome模式
 */
public class ModelHome implements BaseModel {

    private static final String TAG = "ModelHome";
    private ExecutorService executorService;
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private MyThread myThread;
    private Object loidLock = new Object();


    private OpticalThread opticalThread;


    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    private volatile int flag = 0;
    private byte onuId;
    private int loidTotal;
    private Object opticalLock = new Object();

    public ModelHome() {
        baseSignals.add(new GetCardInfoSignal());
        baseSignals.add(new GetLoidSignal());
        // The setting is read once here for the round's signals; readData reads it again on each
        // reply.
        if (!SharedPreferenceUtils.getOpticalPower()) {
            baseSignals.add(new GetOpticalModuleInfoRequestSignal((byte) 0x00));
        }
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

    @Override
    public void readData(BaseReply baseReply) {
        // MyThread holds loidLock for its whole round except inside wait, so replies are handled
        // only while it waits and block during its 100 ms pause.
        synchronized (loidLock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply getLoid = (GetLoidReply) baseReply;
                mLoidDTOS.add(getLoid.loidDTO);
                loidTotal = getLoid.loidTotal;
                if (getLoid.loidDTO != null) {
                    // An index equal to the total marks the last reply of a set, e.g. 2 of 2.
                    if (getLoid.loidDTO.getLoidIndex() == getLoid.loidDTO.getLoidTotal()) {
                        if (SharedPreferenceUtils.getOpticalPower()) {
                            onuId = getLoid.onuId;
                            // With a total of 0 only one request for onu 0 is sent; the loid wait
                            // then ends early only if an optical reply matches the last collected
                            // onu, else after 60 s.
                            if (loidTotal == 0) {
                                LogcatUtil.d("没有设备");
                                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0x00));
                            } else {
                               // The previous OpticalThread is only flagged; the new one waits for
                               // opticalLock until the old one leaves its loop.
                               if(opticalThread!=null){
                                   opticalThread.cancel();
                               }
                                opticalThread = new OpticalThread(mLoidDTOS);
                                opticalThread.start();
                            }
                        } else {
                            // With the setting off no per-loid requests are made, so the list is
                            // emptied and MyThread moves straight on to its onu-0 optical signal.
                            mLoidDTOS.clear();
                            loidLock.notify();
                        }
                    }
                }
            } else if (baseReply instanceof GetOnuRssiReply) {
                loidLock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) baseReply;
                // Only a voaFlag of 0x76 ends the card-info wait early; any other value lets the
                // 15 s timeout run.
                if (getCardInfoReply.voaFlag == 0x76) {
                    loidLock.notify();
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getDiagRadio = (GetOpticalModuleinfoReply) baseReply;
                if (SharedPreferenceUtils.getOpticalPower()) {
                    // Copying gives one snapshot, so the size check and the last element agree
                    // even if another thread clears mLoidDTOS in between.
                    List<LoidDTO> loids = new ArrayList<>(mLoidDTOS);
                    if (loids.size() != 0) {
                        if(loids.get(loids.size()-1).getOnuId()==getDiagRadio.onuid){
                            mLoidDTOS.clear();
                            loidLock.notify();
                            LogcatUtil.d("清空loid");
                        }
                    }
                } else {
                    // With the setting off this reply answers the round's onu-0 signal; a flag of
                    // -1 ends that wait early.
                    if (getDiagRadio.flag==-1){
                        loidLock.notify();
                    }
                }
            }
        }
        // Taken only after loidLock is released; a -1 flag ends OpticalThread's 2 s wait so the
        // next onu is asked sooner, whatever the setting.
        synchronized (opticalLock){
            if(baseReply instanceof GetOpticalModuleinfoReply&&((GetOpticalModuleinfoReply) baseReply).flag==-1){
                opticalLock.notify();
            }
        }
    }

    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        if(opticalThread!=null){
            opticalThread.cancel();
        }
        opticalThread=null;
        // Blocked threads are woken so they can see the cleared run flags. MyThread ends its
        // current pass at the next signal.
        synchronized (loidLock) {
            loidLock.notifyAll();
        }
        synchronized (opticalLock){
            opticalLock.notifyAll();
        }
        // Emptied last, after both threads are flagged and woken.
        mLoidDTOS.clear();
        LogcatUtil.d("退出。。。。。。");
    }


    class MyThread extends Thread {

        /**
         * Set true at construction, so a cancel that lands before run starts is still honoured.
         */
        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);
                synchronized (loidLock) {
                    for (BaseSignal baseSignal : baseSignals) {
                        // a closed model sends nothing more of its round
                        if (!isRun) {
                            break;
                        }
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        // 15 s per signal and 60 s for loid, whose wait also spans the optical
                        // requests readData may trigger; e.g. with the setting off and no early
                        // replies a round takes 15 + 60 + 15 s plus three 100 ms pauses, about
                        // 90.3 s.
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

    class OpticalThread extends Thread{
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;
        public volatile boolean isRun=true;
        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS){
            this.loidDTOS=loidDTOS;
        }

        @Override
        public void run() {
            // The iterator sees the list as it was when run began, and each onu costs at most
            // about 2 s of waiting, e.g. 4 loids at most about 8 s.
            Iterator<LoidDTO> iterator=loidDTOS.iterator();
            synchronized (opticalLock) {
                while (iterator.hasNext()&&isRun) {
                    LoidDTO loidDTO = iterator.next();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The shared list is cleared after every pass that was not cancelled.
                if (isRun) {
                    mLoidDTOS.clear();
                }
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}
