/*
 * Runs a repeating poll of an optical line card and tracks which ONUs are online and what optical
 * power they report. Each MyThread round asks for card info, the unconfigured ONU list and the
 * LOID list. After each request it waits on replyLock until readData, fed with replies, notifies
 * it or the wait times out. The card-info reply picks one of two flows by firmware version. The
 * newer flow rebuilds online and offline maps and requests power only for ONUs with zero or stale
 * readings, while the older one requests power for every LOID when the preference is on. Power
 * requests go out one at a time, paced on opticalLock, and a five-second Timer wakes the round if
 * the reply it waits for never comes.
 */
package com.brarero.sdk.bluetooth.model;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.command.signal.GetUncfgOnuListSignal;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ModelHomeNewFr implements BaseModel {

    private static final String TAG = "ModelHomeNew";
    private MyThread myThread;
    /**
     * Sent in this order after the card-info request in every round; the round ends after the LOID
     * signal's wait.
     */
    private List<BaseSignal> baseSignals = new ArrayList<>();
    /**
     * Guards readData and MyThread's round; the round's waits release it so readData can run and
     * notify it.
     */
    private Object replyLock = new Object();
    /**
     * Paces the optical threads: each waits on it after a power request, and a power reply with
     * flag -1 notifies it.
     */
    private Object opticalLock = new Object();
    private byte onuId;
    /**
     * LOIDs received in the current batch; the old flow hands this very list to OpticalThread,
     * which clears it when done.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    /**
     * ONUs selected by find() for a power request in the new flow; OpticalThread2 walks it and
     * clears it.
     */
    private CopyOnWriteArrayList<UserInfo> mUserInfo = new CopyOnWriteArrayList<>();
    /**
     * All three maps are keyed by UserInfo.hashCode(). allUserInfoMap keeps the first instance
     * seen for a key, and that instance is the one setOptical updates.
     */
    private Map<Integer, UserInfo> allUserInfoMap = new LinkedHashMap<>();
    private Map<Integer, UserInfo> onUserInfoMap = new LinkedHashMap<>();
    private Map<Integer, UserInfo> offUserInfoMap = new LinkedHashMap<>();
    private int loidTotal;
    private OpticalThread opticalThread;
    /**
     * Set from each card-info reply with voaFlag 118; false until then, so the old flow is used.
     */
    private boolean isNewVersion = false;
    /**
     * Counts the power requests OpticalThread2 has not yet sent; it reaches 0 with the last one,
     * and the flag -1 reply to that one wakes MyThread.
     */
    private volatile int num = 0;
    private GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
    private Timer timer;
    /**
     * A single thread, so only one OpticalThread2 runs at a time and later tasks queue behind it.
     */
    private ExecutorService executorService;

    public ModelHomeNewFr() {
        super();
        baseSignals.add(new GetUncfgOnuListSignal());
        baseSignals.add(new GetLoidSignal());
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start() {
        // The old thread is only flagged, so it may finish its current wait, but it sends nothing
        // more once it checks the flag.
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();

    }

    /**
     * 比较 并找到光功率有问题的用户
     */
    private void find() {
        // Every known ONU missing from this batch is marked offline before the online set is
        // scanned.
        findOffUserInfos();
        Iterator<Map.Entry<Integer, UserInfo>> userInfoIterator = onUserInfoMap.entrySet().iterator();
        while (userInfoIterator.hasNext()) {
            Map.Entry<Integer, UserInfo> mapEntry = userInfoIterator.next();
            UserInfo userInfo = mapEntry.getValue();
            // Readings live on the all-map instance; the lookup finds it because readData puts
            // each key into allUserInfoMap whenever it puts one into onUserInfoMap.
            UserInfo userInfoAll = allUserInfoMap.get(userInfo.hashCode());
            //值是0，或上线时间超过3秒
            if (StringUtil.is0(userInfoAll.oltrxpwrvalue) || StringUtil.is0(userInfoAll.oltrxpwr) || StringUtil.is0(userInfoAll.onurxpwr)) {
                mUserInfo.add(userInfo);
            } else {
                long time = new Date().getTime();
                LogUtils.d("onLineTime>>>>>>" + (time - userInfoAll.onLineTime));
                // onLineTime is stamped by setOptical on each flag -1 reply, so an ONU measured
                // more than 3 s ago is measured again; e.g. a last reply at 10 000 ms and now at
                // 13 500 ms gives 3 500 > 3 000.
                if ((time - userInfoAll.onLineTime) > 1000 * 3) {
                    LogcatUtil.d("onLineTime>>>>>>"+"重新测试光功");
                    mUserInfo.add(userInfo);
                }
            }
        }
        // Emptied so the next LOID batch builds a fresh online set.
        onUserInfoMap.clear();
    }

    /**
     * Empties the three ONU maps; mLoidDTOS and mUserInfo keep their contents.
     */
    public void clearAllONU() {
        LogcatUtil.e(">>>>>>" + "清空了");
        if (allUserInfoMap != null) {
            onUserInfoMap.clear();
            offUserInfoMap.clear();
            allUserInfoMap.clear();
        }
    }

    /**
     * 寻找下线设备信息
     */
    public synchronized void findOffUserInfos() {
        // An ONU that is in allUserInfoMap but not in this batch's onUserInfoMap goes to
        // offUserInfoMap. It keeps its all-map entry, but its oltrxpwrvalue and oltrxpwr are
        // blanked.
        Iterator<Map.Entry<Integer, UserInfo>> it = allUserInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, UserInfo> entry = it.next();
            if (!onUserInfoMap.containsKey(entry.getKey())) {
                //不包含  代表下线了
                offUserInfoMap.put(entry.getKey(), entry.getValue());
                allUserInfoMap.get(entry.getKey()).oltrxpwrvalue = "";
                allUserInfoMap.get(entry.getKey()).oltrxpwr = "";
            }
        }

    }

    //从下线map中将这个用户移除
    private void removeOffUserInfos(UserInfo userInfo) {
        // Uses the same key as readData, so a LOID reply for an offline ONU takes it out of the
        // offline map.
        if (offUserInfoMap.containsKey(userInfo.hashCode())) {
            offUserInfoMap.remove(userInfo.hashCode());
        }
    }

    private synchronized void timerTask() {
        // Fallback: five seconds after the latest request, MyThread is released from its replyLock
        // wait even if no reply came.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogcatUtil.d("唤醒");
                synchronized (replyLock) {
                    replyLock.notify();
                }
            }
        };
        // Only one fallback timer is live at a time; the previous one is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 1000 * 5);
        timer = newTimer;
    }

    /**
     * The cancelled Timer stays referenced; calling cancel on it again has no effect.
     */
    private synchronized void cancelTimerTask() {
        LogcatUtil.d("取消");
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * One polling round per loop pass. Every request and wait happens while holding replyLock, and
     * each wait releases the lock so readData can run.
     */
    class MyThread extends Thread {

        private volatile boolean isRun = true;


        @Override
        public void run() {
            super.run();
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);
                synchronized (replyLock) {

                    ServiceEngine.getServiceEngine().sendDataToService(getCardInfoSignal);
                    try {
                        // Up to 1 s for card info; only a reply with voaFlag 118 notifies, so for
                        // any other reply the full second passes.
                        replyLock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    for (BaseSignal baseSignal : baseSignals) {
                        // a closed model sends nothing more of its round
                        if (!isRun) {
                            break;
                        }
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        // Timeout before moving on: 10 s for the unconfigured list, 16 s for the
                        // LOID list, whose wait may also end through the power-request flow or the
                        // fallback timer.
                        int i = 10 * 1000;
                        if (baseSignal instanceof GetLoidSignal) {
                            i = 16 * 1000;
                        }
                        try {
                            replyLock.wait(i);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            // This sleep keeps replyLock held, so replies arriving in these 100 ms
                            // block until it ends.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public void cancel() {
            // Takes effect at the next step of the round, once the wait in progress ends.
            isRun = false;
        }
    }


    @Override
    public void readData(BaseReply baseReply) {
        synchronized (replyLock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) baseReply;
                mLoidDTOS.add(getLoidReply.loidDTO);
                loidTotal = getLoidReply.loidTotal;
                // An existing all-map entry with the same key is kept, not replaced, so its stored
                // readings survive.
                UserInfo userInfo = new UserInfo(getLoidReply);
                //移除下线设备中修改的用户
                removeOffUserInfos(userInfo);
                if (!allUserInfoMap.containsKey(userInfo.hashCode())) {
                    allUserInfoMap.put(userInfo.hashCode(), userInfo);
                }

                onUserInfoMap.put(userInfo.hashCode(), userInfo);

                if (getLoidReply.loidDTO != null) {
                    // An index equal to the total marks the last LOID of the batch, and only then
                    // is the batch evaluated.
                    if (getLoidReply.loidDTO.getLoidIndex() == getLoidReply.loidDTO.getLoidTotal()) {
                        if (isNewVersion) {
                            mLoidDTOS.clear();
                            find();
                            // With nothing to measure, a request for ONU 0 is still sent; its flag
                            // -1 reply, or the 5 s timer, wakes MyThread.
                            if (mUserInfo.size() == 0) {
                                LogcatUtil.d("没有设备");
                                sleep();
                                ServiceEngine.getServiceEngine()
                                        .sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                                timerTask();
                            } else {
                                // Set before the task is queued so OpticalThread2 can count it
                                // down; e.g. 3 selected ONUs give num 3, then 2, 1 and 0 as the
                                // requests go out.
                                num = mUserInfo.size();
                                // After close() the executor is shut down, and no task is queued.
                                if (!executorService.isShutdown()) {
                                    executorService.execute(new OpticalThread2(mUserInfo));
                                }
                            }
                        } else {
                            // Old flow: power requests go out only when the preference is on;
                            // otherwise the batch ends here and MyThread is woken.
                            if (SharedPreferenceUtils.getOpticalPower()) {
                                onuId = getLoidReply.onuId;
                                if (loidTotal == 0) {
                                    LogcatUtil.d("没有设备");
                                    ServiceEngine.getServiceEngine().sendDataToService(
                                            new GetOpticalModuleInfoRequestSignal((byte) 0));
                                } else {
                                    // Only one OpticalThread is meant to run; the previous one
                                    // stops at its next step.
                                    if (opticalThread != null) {
                                        opticalThread.cancel();
                                    }
                                    opticalThread = new OpticalThread(mLoidDTOS);
                                    opticalThread.start();
                                }
                            } else {
                                mLoidDTOS.clear();
                                replyLock.notify();
                            }

                        }

                    }

                }

            } else if (baseReply instanceof GetUncfgOnuListReply) {
                GetUncfgOnuListReply reply = (GetUncfgOnuListReply) baseReply;
                // The unconfigured list arrives in parts, and only the last part wakes MyThread.
                if (reply.loidTotal == reply.loidIndex) {
                    replyLock.notify();
                }

            } else if (baseReply instanceof GetOnuRssiReply) {
                replyLock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) baseReply;
                // Other voaFlag values leave isNewVersion unchanged and do not notify.
                if (reply.voaFlag == 118) {
                    String version = reply.getVersion();
                    // Takes the six characters after the first underscore as a number and compares
                    // it with 190416. For example "A_1904201" gives index 2 and index1 8, and
                    // 190420 ≥ 190416 selects the new flow. At least one character must follow the
                    // six, and non-digits there count as old firmware.
                    int index = version.indexOf("_") + 1;
                    int index1 = index + 6;
                    if (index != 0 && index1 <= version.length() - 1) {
                        int date;
                        try {
                            date = Integer.parseInt(version.substring(index, index1));
                        } catch (NumberFormatException e) {
                            date = 0;
                        }
                        if (date < 190416) {
                            isNewVersion = false;
                        } else {
                            isNewVersion = true;
                        }
                        replyLock.notify();

                    } else {
                        isNewVersion = false;
                        replyLock.notify();
                        return;
                    }
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {

                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) baseReply;
                // Any power reply stops the fallback timer; the next request sets a new one.
                cancelTimerTask();
                if (isNewVersion) {
                    // MyThread is woken by a flag -1 reply when no ONU was selected, or when the
                    // last selected request has been sent (num 0).
                    if (reply.flag == -1) {
                        if (mUserInfo.size() == 0) {
                            LogcatUtil.d("1......");
                            replyLock.notify();
                        } else {
                            if (num == 0) {
                                replyLock.notify();
                            }
                            LogcatUtil.d("2......");
                        }
                        setOptical(reply);
                    } else {
                        setOptical(reply);
                    }
                } else {
                    //老版本
                    //功能是否开启
                    if (SharedPreferenceUtils.getOpticalPower()) {
                        // A snapshot of the list. The old batch ends when a reply matches the
                        // onuId of the last LOID received.
                        List<LoidDTO> loids = new ArrayList<>(mLoidDTOS);
                        if (loids.size() != 0 && loids.get(loids.size() - 1).getOnuId() == reply.onuid) {
                            mLoidDTOS.clear();
                            replyLock.notify();
                            LogcatUtil.d("清空loid");
                        }
                    } else {
                        // With the preference off, only a flag -1 reply wakes MyThread.
                        if (reply.flag == -1) {
                            replyLock.notify();
                        }
                    }
                }
            }
        }
        // Runs after replyLock is released. It ends the optical thread's 2 s reply window early so
        // the next request goes out at once.
        synchronized (opticalLock) {
            if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) baseReply;
                if (reply.flag == -1) {
                    opticalLock.notify();
                    LogcatUtil.d("3......" + num);
                }
            }
        }


    }

    /**
     * Matches by onuId across all known ONUs. Flag -1 replies fill oltrxpwr and onurxpwr and stamp
     * the onLineTime that find() checks, and other flags fill the value fields.
     */
    private void setOptical(GetOpticalModuleinfoReply reply) {
        Iterator<Map.Entry<Integer, UserInfo>> it = allUserInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, UserInfo> entry = it.next();
            UserInfo userInfo = entry.getValue();
            if (userInfo.onuId == reply.onuid) {
                if (reply.flag == -1) {
                    userInfo.onLineTime = new Date().getTime();
                    userInfo.oltrxpwr = reply.getOLTRXPER();
                    userInfo.onurxpwr = reply.getONURXPWR();
                } else {
                    userInfo.oltrxpwrvalue = reply.getOLTRXPER();
                    userInfo.onurxpwrvalue = reply.getONURXPWR();
                }
            }
        }
    }

    /**
     * Old flow: sends one power request per LOID and gives each reply up to 2 s, holding
     * opticalLock except while waiting.
     */
    class OpticalThread extends Thread {
        public volatile boolean isRun = true;
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;

        public OpticalThread(CopyOnWriteArrayList<LoidDTO> mLoidDTOS) {
            this.loidDTOS = mLoidDTOS;
        }

        @Override
        public void run() {
            // A CopyOnWriteArrayList iterator is a snapshot, so LOIDs added during the run are not
            // requested.
            Iterator<LoidDTO> loidDTOIterator = loidDTOS.iterator();
            synchronized (opticalLock) {
                while (loidDTOIterator.hasNext() && isRun) {
                    ModelHomeNewFr.this.sleep();
                    LoidDTO loidDTO = loidDTOIterator.next();
                    // Restarted before each request, so the fallback fires 5 s after the last
                    // request if no power reply cancels it.
                    timerTask();
                    ServiceEngine.getServiceEngine()
                            .sendDataToService(
                                    new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // loidDTOS is this same shared list, so the batch's LOIDs are gone for the next
                // batch.
                mLoidDTOS.clear();
            }

        }

        public void cancel() {
            isRun = false;
        }
    }

    /**
     * New flow: requests power for each ONU in mUserInfo, paced the same way as OpticalThread, and
     * runs on executorService.
     */
    class OpticalThread2 extends Thread {
        public boolean isRun = false;

        /**
         * The argument is not stored; run reads the mUserInfo field directly.
         */
        public OpticalThread2(CopyOnWriteArrayList<UserInfo> mUserInfo) {
        }

        @Override
        public void run() {
            Iterator<UserInfo> userInfoIteratorIterator = mUserInfo.iterator();
            isRun = true;
            synchronized (opticalLock) {
                while (userInfoIteratorIterator.hasNext() && isRun) {
                    // Decremented before the request, so num is 0 while the last request's reply
                    // is awaited.
                    num--;
                    UserInfo userInfo = userInfoIteratorIterator.next();
                    ModelHomeNewFr.this.sleep();
                    // close() shuts the executor down: a closed model sends no more requests
                    if (executorService.isShutdown()) {
                        break;
                    }
                    timerTask();
                    ServiceEngine.getServiceEngine()
                            .sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) userInfo.onuId));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // Emptied so the next batch's find() starts from no selection.
                mUserInfo.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }


    /**
     * The 30 ms pause taken before each power request.
     */
    private void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        cancelTimerTask();
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        if (opticalThread != null) {
            opticalThread.cancel();
        }
        opticalThread = null;
        synchronized (replyLock) {
            replyLock.notifyAll();
        }
        synchronized (opticalLock) {
            opticalLock.notifyAll();
        }
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
        mLoidDTOS.clear();
        LogcatUtil.d("退出。。。。。。");
    }
}
