/*
 * Collects LOID entries from the device, then reads optical power for each ONU they name. MyThread
 * repeats GetLoidSignal, waiting up to 4 s on replyLock; readData adds each LOID reply to
 * mLoidDTOS and, on the final entry, hands that list to an OpticalThread on a single-thread
 * executor. That pass sends one optical request per entry, paced on opticalLock. An optical reply
 * for the last collected ONU clears the list and wakes MyThread early.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelTest implements BaseModel {

    private static final String TAG = "ModelTest";

    private MyThread myThread;
    private OpticalThread opticalThread;

    private List<BaseSignal> baseSignals;

    private byte onuId;

    private Object replyLock = new Object();
    /**
     * OpticalThread is paced on opticalLock, kept separate from replyLock, so optical replies can
     * wake it without waking the LOID loop.
     */
    private Object opticalLock = new Object();

    class MyThread extends Thread {

        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();

            while (isRun) {

                LogcatUtil.d("当前模式：ModelTest");

                // wait() releases replyLock so readData can collect entries and notify. The 2 s
                // sleep below keeps replyLock held.
                synchronized (replyLock) {
                    for (BaseSignal signal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(signal);

                        try {
                            replyLock.wait(4000);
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

        /**
         * Only clears the flag without interrupting, so the loop ends after its current round, up
         * to 4 s per signal plus the 2 s sleep.
         */
        public void cancel() {
            isRun = false;
        }
    }

    private ExecutorService executorService;

    /**
     * Extends Thread but is handed to executorService as a Runnable, so it runs on the executor's
     * single thread and passes run one after another, never overlapping.
     */
    class OpticalThread extends Thread {

        private CopyOnWriteArrayList<LoidDTO> loidDTOS;

        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS) {
            this.loidDTOS = loidDTOS;
        }

        @Override
        public void run() {

            LogcatUtil.d("开始获取测量点光功率................................" + loidDTOS.size());
            // The CopyOnWriteArrayList iterator is a snapshot, so entries added after this point
            // are not visited in this pass.
            Iterator<LoidDTO> iterator = loidDTOS.iterator();

            synchronized (opticalLock) {

                while (iterator.hasNext()) {

                    LoidDTO loidDTO = iterator.next();
                    GetOpticalModuleInfoRequestSignal signal = new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId());
                    ServiceEngine.getServiceEngine().sendDataToService(signal);

                    LogcatUtil.d("-------------------------flag:" + flag);
                    try {
                        opticalLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The sleep keeps opticalLock held, so readData's optical block waits
                        // meanwhile; each entry takes between 300 and 500 ms.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // This is the model's own mLoidDTOS, not a copy, so any entries readData added
                // during the pass are dropped too.
                mLoidDTOS.clear();
            }
        }
    }

    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS;

    public ModelTest() {

        baseSignals = new ArrayList<>();

        GetLoidSignal getLoidSignal = new GetLoidSignal();
        baseSignals.add(getLoidSignal);

        executorService = Executors.newSingleThreadExecutor();
        mLoidDTOS = new CopyOnWriteArrayList<>();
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
     * Starts at 0 and drops by one for each optical reply whose flag is -1, so after three such
     * replies it is -3; it is only logged.
     */
    private volatile int flag = 0;

    @Override
    public void readData(BaseReply reply) {

        synchronized (replyLock) {
            if (reply instanceof GetLoidReply) {

                GetLoidReply loidReply = (GetLoidReply) reply;

                mLoidDTOS.add(loidReply.loidDTO);

                // For example, with loidTotal 3 only the entry whose loidIndex is 3 starts the
                // optical step; every entry is kept in the list either way.
                if (loidReply.loidDTO.getLoidIndex() == (loidReply.loidDTO.getLoidTotal())) {

                    onuId = loidReply.onuId;
                    LogcatUtil.d(onuId);

                    // With a total of 0, one optical request for ONU id 0 is sent directly and no
                    // OpticalThread is started.
                    if (loidReply.loidDTO.getLoidTotal() == 0) {
                        GetOpticalModuleInfoRequestSignal getOpticalModuleInfoRequestSignal = new GetOpticalModuleInfoRequestSignal((byte) 0);
                        ServiceEngine.getServiceEngine().sendDataToService(getOpticalModuleInfoRequestSignal);

                    } else {

                        OpticalThread opticalThread = new OpticalThread(mLoidDTOS);

                        executorService.execute(opticalThread);
                    }
                }
            } else if (reply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply moduleinfoReply = (GetOpticalModuleinfoReply) reply;

                // The copy gives a stable view for the size check and the last-element read.
                List<LoidDTO> loids = new ArrayList<>(mLoidDTOS);
                if (loids.size() != 0) {
                    // Only a reply for the ONU of the last collected entry ends the cycle: the
                    // list is emptied and MyThread's wait on replyLock ends early.
                    if (loids.get(loids.size() - 1).getOnuId() == moduleinfoReply.onuid) {
                        mLoidDTOS.clear();
                        replyLock.notify();
                        LogcatUtil.d("清空loid");
                    }
                }
            }
        }

        // Taken only after replyLock is released, so readData never holds both locks at once.
        synchronized (opticalLock) {

            if (reply instanceof GetOpticalModuleinfoReply) {

                GetOpticalModuleinfoReply moduleinfoReply = (GetOpticalModuleinfoReply) reply;

                if (moduleinfoReply.flag == -1) {

                    flag = flag - 1;
                    // A reply with onuid 0 does not wake OpticalThread, which then waits out its
                    // 200 ms.
                    if (moduleinfoReply.onuid != 0) {
                        opticalLock.notify();
                    }

                    LogcatUtil.d("-------------------------flag:" + flag);
                }
            }
        }
    }

    @Override
    public void close() {

        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;

        // shutdown lets an already queued OpticalThread finish; the executor is built only in the
        // constructor, and start does not create a new one.
        executorService.shutdown();
        mLoidDTOS.clear();

        LogcatUtil.d("退出。。。。。。");
    }
}
