/*
 * Polls a device through ServiceEngine in rounds and tracks which ONU users are online or offline
 * and what optical power they report. MyThread sends a card-info request, then
 * GetUncfgOnuListSignal and GetLoidSignal, and after each one waits on replyLock until readData,
 * called with each reply, notifies it or the wait times out. The card-info reply chooses new- or
 * old-version handling. On the last LOID reply, the new-version path queues users with missing
 * power for OpticalThread2 on the single-thread executor, while the old-version path starts
 * OpticalThread over all collected LOIDs. Those threads send one optical request at a time and
 * wait on opticalLock, which readData notifies on flag -1 replies, while a 5 s Timer wakes
 * MyThread if replies stop; close stops all of it and clears the shared collections.
 */
package com.brarero.sdk.bluetooth.model;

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

public class ModelHomeNew implements BaseModel {
    private static final String TAG = "ModelHomeNew";
    /**
     * Sent in this order on every MyThread round: the GetUncfgOnuListSignal first, then the
     * GetLoidSignal.
     */
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private MyThread myThread;
    /**
     * MyThread waits on this monitor after each request; readData, the 5 s timer task and close
     * notify it to end a wait early.
     */
    private Object replyLock = new Object();
    private OpticalThread opticalThread;
    /**
     * Optical query threads hold this while they loop and wait on it for up to 2 s per request;
     * readData notifies it when an optical reply has flag -1.
     */
    private Object opticalLock = new Object();
    /**
     * LOID entries gathered during the current round; the old-version path hands this same list to
     * OpticalThread, which clears it when done.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    /**
     * Online users that find() picked out for a power query; OpticalThread2 works through them and
     * clears the list.
     */
    private CopyOnWriteArrayList<UserInfo> mUserInfo = new CopyOnWriteArrayList<>();
    /**
     * 所有用户，全局变量
     */
    private Map<Integer, UserInfo> allUserInfoMap = new LinkedHashMap<>();
    /**
     * 所有在线用户
     */
    private Map<Integer, UserInfo> onUserInfoMap = new LinkedHashMap<>();
    /**
     * 所有下线
     */
    private Map<Integer, UserInfo> offUserInfoMap = new LinkedHashMap<>();

    private int loidTotal;
    // 标记是否是新版本
    private boolean isNewVersion = false;
    private byte onuId;
    private Timer timer;
    /**
     * Count of queued users OpticalThread2 has not yet taken; set to the queue size and
     * decremented before each send, so readData can tell when the last request is out.
     */
    private volatile int num = 0;
    /**
     * One instance reused for the card-info request of every round.
     */
    private GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();
    /**
     * A single worker, so OpticalThread2 jobs submitted in later rounds run one after another;
     * close shuts it down.
     */
    private ExecutorService executorService;
    public ModelHomeNew() {
        baseSignals.add(new GetUncfgOnuListSignal());
         baseSignals.add(new GetLoidSignal());
         executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start() {
        // 线程不为空，则关闭
        if (myThread != null) {
            // cancel only clears the flag, so the old thread ends at the next step of its pass.
            myThread.cancel();
            myThread = null;
        }
        // 创建线程
        myThread = new MyThread();
        myThread.start();
    }

    /**
     * It first marks offline users, then checks each online user's stored record and queues the
     * online entry if any power value passes StringUtil.is0. Clearing onUserInfoMap at the end
     * makes the next round rebuild the online set from its own LOID replies, so a user absent from
     * that round becomes offline.
     */
    private void find() {
        // 先把所有下线设备找出来
        findOffUserInfos();
        // 筛选出所有OLT光功率和ONU光功率为空的
        for (Map.Entry<Integer, UserInfo> item : onUserInfoMap.entrySet()) {
            UserInfo value = item.getValue();
            // Looked up by the same hashCode key readData used, so this is the stored record
            // holding power values, not the fresh reply object in value.
            UserInfo userInfo1 = allUserInfoMap.get(value.hashCode());
            if (StringUtil.is0(userInfo1.oltrxpwrvalue) || StringUtil.is0(userInfo1.oltrxpwr)
                    || StringUtil.is0(userInfo1.onurxpwr)) {
                mUserInfo.add(value);
            }
        }
        onUserInfoMap.clear();
    }
    /**
     * 清空在线用户
     */
    public void clearAllONU() {
        LogcatUtil.e(">>>>>>清空了");
        if (allUserInfoMap != null) {
            onUserInfoMap.clear();
            offUserInfoMap.clear();
            allUserInfoMap.clear();
        }
    }

    /**
     * 找到下线
     */
    public synchronized void findOffUserInfos() {
        // An offline user keeps its entry in allUserInfoMap; only its two OLT power strings are
        // blanked.
        for (Map.Entry<Integer, UserInfo> item : allUserInfoMap.entrySet()) {
            if (!onUserInfoMap.containsKey(item.getKey())) {
                offUserInfoMap.put(item.getKey(), item.getValue());
                // 添加到下线之后，将OLT光功率清空
                allUserInfoMap.get(item.getKey()).oltrxpwrvalue = "";
                allUserInfoMap.get(item.getKey()).oltrxpwr = "";
            }
        }
    }

    private void removeOffUserInfos(UserInfo userInfo) {
        // Keyed by hashCode, so a LOID reply whose UserInfo hashes the same takes that user back
        // out of the offline map.
        if (offUserInfoMap.containsKey(userInfo.hashCode())) {
            offUserInfoMap.remove(userInfo.hashCode());
        }
    }
    /**
     * Wakes MyThread 5 s later if no optical reply cancels it first. timer holds only the latest
     * Timer, and a new one cancels the one before it.
     */
    private synchronized void timerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogcatUtil.d("唤醒");
                synchronized (replyLock) {
                    replyLock.notify();
                }
            }
        };
        // Scheduled and published under the same lock that cancelTimerTask takes.
        if (timer != null)
            timer.cancel();
        // Each call builds a new Timer with its own background thread; cancelling the previous one
        // discards its pending wake.
        Timer newTimer = new Timer();
        newTimer.schedule(timerTask, 5 * 1000);
        timer = newTimer;
    }

    /**
     * Called on every optical reply and from close; the cancelled Timer stays referenced until the
     * next timerTask replaces it.
     */
    private synchronized void cancelTimerTask() {
        LogcatUtil.d("取消");
        if (timer != null)
            timer.cancel();
    }
    /**
     * sleep
     */
    private void sleep() {

        try {
            // A 30 ms gap before each optical request, and before the onuId 0 request sent when no
            // device needs a query.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void readData(BaseReply baseReply) {
        // Runs on the caller's thread. Because MyThread holds replyLock for its whole round and
        // releases it only inside wait, this block runs only while MyThread waits, so a notify
        // here cannot be lost; during MyThread's 100 ms pause a reply blocks here.
        synchronized (replyLock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply loidReply = (GetLoidReply) baseReply;
                mLoidDTOS.add(loidReply.loidDTO);
                loidTotal = loidReply.loidTotal;
                // 更新所有用户信息
                UserInfo userInfo = new UserInfo(loidReply);
                // 删除下线用户
                removeOffUserInfos(userInfo);
                // 更新上线
                if (!allUserInfoMap.containsKey(userInfo.hashCode())) {
                    // 当前没有该用户，则向allUserInfoMap添加数据
                    allUserInfoMap.put(userInfo.hashCode(), userInfo);
                }

                // 更新在线状态
                onUserInfoMap.put(userInfo.hashCode(), userInfo);
                // 收到最后一条loid
                if (loidReply.loidDTO != null
                        && loidReply.loidDTO.getLoidIndex() == loidReply.loidDTO
                        .getLoidTotal()) {
                    // Reached only for the LOID whose index equals its total, e.g. 5 of 5, so the
                    // round's online set is complete before offline users are worked out.
                    if (isNewVersion) {
                        mLoidDTOS.clear();
                        // 查找光功率为空的设备
                        find();
                        // MyThread is not woken here: its LOID wait ends on the flag -1 reply that
                        // follows the last request, the 5 s timer, or the 16 s timeout.
                        if (mUserInfo.size() != 0) {
                            num = mUserInfo.size();
                            // A shut-down executor rejects new tasks, so nothing is submitted
                            // after close.
                            if (!executorService.isShutdown()) {
                                // 逐个查询光功率
                                executorService.execute(new OpticalThread2(mUserInfo));
                            }
                        } else {
                            LogcatUtil.d("没有设备");
                            sleep();
                            // 给onuId为0，让其返回
                            ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                            timerTask();
                        }
                    } else {
                        // 设置里面开启了光功率
                        if (SharedPreferenceUtils.getOpticalPower()) {
                            onuId = loidReply.onuId;
                            if (loidTotal == 0) {
                                LogcatUtil.d("没有设备");
                                // 没有设备时查询onuId为0
                                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                            } else {
                                // An earlier thread is only flagged; it keeps opticalLock until
                                // its current wait ends, and the new thread's loop starts only
                                // after that.
                                if (opticalThread != null) {
                                    opticalThread.cancel();
                                }
                                // Passes the shared list itself; the thread's iterator, taken when
                                // it runs, is a snapshot of the CopyOnWriteArrayList at that
                                // moment.
                                opticalThread = new OpticalThread(mLoidDTOS);
                                opticalThread.start();
                            }
                        } else {
                            mLoidDTOS.clear();
                            // With optical power off no queries follow, so the LOID wait ends at
                            // once.
                            replyLock.notify();
                        }
                    }
                }
            } else if (baseReply instanceof GetUncfgOnuListReply) {
                GetUncfgOnuListReply uncfgOnuListReply = (GetUncfgOnuListReply) baseReply;
                // Only the last entry of the list ends MyThread's wait.
                if (uncfgOnuListReply.loidTotal == uncfgOnuListReply.loidIndex) {
                    replyLock.notify();
                }
            } else if (baseReply instanceof GetOnuRssiReply) {
                replyLock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply cardInfoReply = (GetCardInfoReply) baseReply;
                // Replies without voaFlag 0x76 leave isNewVersion as it was and wake nothing, so
                // the 1 s card-info wait runs out.
                if (cardInfoReply.voaFlag == 0x76) {
                    String version = cardInfoReply.getVersion();
                    // indexOf gives -1 when there is no "_", making startIndex 0. At least seven
                    // characters must follow the "_": for "V1_1904161" startIndex is 3 and 9 is
                    // not above 9, so characters 3 to 8, "190416", are read; "V1_190416" fails 9 >
                    // 8 and counts as old.
                    int startIndex = version.indexOf("_") + 1;
                    // 没有"_"或者长度不够
                    if (startIndex == 0 || (startIndex + 6) > version.length() - 1) {
                        // 标记是老版本
                        isNewVersion = false;
                        replyLock.notify();
                        // Leaving here also skips the opticalLock block, which only acts on
                        // optical replies.
                        return;
                    }
                    // 截取后面的年月日
                    String substring = version.substring(startIndex, startIndex + 6);
                    // 转换成年月日
                    int i;
                    try {
                        i = Integer.parseInt(substring);
                    } catch (NumberFormatException e) {
                        // non-digits count as old firmware
                        i = 0;
                    }
                    // 早于190416为老版本，否则为新版本
                    if (i < 190416) {
                        // 标记是老版本
                        isNewVersion = false;
                    } else {
                        // 标记是新版本
                        isNewVersion = true;
                    }
                    replyLock.notify();
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply moduleinfoReply = (GetOpticalModuleinfoReply) baseReply;
                // 关闭计时器
                cancelTimerTask();
                // 新版本
                if (isNewVersion) {
                    // Flag -1 replies can end MyThread's wait and also wake the optical thread in
                    // the block below; other replies only store values.
                    if (moduleinfoReply.flag == -1) {
                        if (mUserInfo.size() == 0) {
                            LogcatUtil.d("1......");
                            // 没有设备时
                            replyLock.notify();
                        } else {
                            // num is 0 once OpticalThread2 has taken its last entry, so from then
                            // on a flag -1 reply ends MyThread's LOID wait.
                            if (num == 0) {
                                // 已全部查询完，唤醒
                                replyLock.notify();
                            }
                            LogcatUtil.d("2......");
                        }
                        setOptical(moduleinfoReply);
                    } else {
                        setOptical(moduleinfoReply);
                    }
                } else {
                    // 旧版本 如果设置里面显示光功率，则需要唤醒
                    if (SharedPreferenceUtils.getOpticalPower()) {
                        // A copy, so the size check and the last-element read see one list while
                        // OpticalThread may clear the original.
                        List<LoidDTO> loids = new ArrayList<>(mLoidDTOS);
                        if (loids.size() != 0) {
                            // 查询到最后一个设备
                            if (loids.get(loids.size() - 1).getOnuId() == moduleinfoReply.onuid) {
                                mLoidDTOS.clear();
                                replyLock.notify();
                                LogcatUtil.d("清空loid");
                            }
                        }
                    } else {
                        // 未开启光功率时，flag为-1则唤醒
                        if (moduleinfoReply.flag == -1) {
                            replyLock.notify();
                        }
                    }
                }
            }
        }

        // Entered after replyLock is released; the waiting optical loop moves on to its next
        // request instead of timing out after 2 s.
        synchronized (opticalLock) {
            if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply moduleinfoReply = (GetOpticalModuleinfoReply) baseReply;
                if (moduleinfoReply.flag == -1)  {
                    opticalLock.notify();
                    LogcatUtil.d("3......"+num);
                }
            }
        }
    }
    // 老版本 查询每个设备
    class OpticalThread extends Thread {
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;
        public volatile boolean isRun = true;
        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS) {
            this.loidDTOS = loidDTOS;
        }
        @Override
        public void run() {
            // Iterating a CopyOnWriteArrayList snapshot, so LOIDs added or cleared after this
            // point do not change the pass.
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            // Held for the whole pass and released only inside wait, so optical loops send one
            // request at a time.
            synchronized (opticalLock) {
                while (iterator.hasNext() && isRun) {
                    ModelHomeNew.this.sleep();
                    // 查询光功率
                    LoidDTO next = iterator.next();
                    // Arming the timer before the send means a missing reply still wakes MyThread
                    // after 5 s, while any optical reply disarms it.
                    timerTask();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(next.getOnuId()));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 查询完之后，清空所有数据
                mLoidDTOS.clear();
            }
        }

        public void cancel() {
            // Checked at the next loop step, so the thread stops after at most its current 2 s
            // wait.
            isRun = false;
        }
    }

    // 新版本 查询光功率为空的设备
    class OpticalThread2 extends Thread {
        /**
         * Set true when run starts; the loop also stops once close has shut the executor down.
         */
        public boolean isRun = false;
        /**
         * The argument is ignored; run reads the mUserInfo field directly.
         */
        public OpticalThread2(CopyOnWriteArrayList<UserInfo> loidDTOList) {
        }
        @Override
        public void run() {
            Iterator<UserInfo> iterator = mUserInfo.iterator();
            isRun = true;
            synchronized (opticalLock) {
                while (iterator.hasNext() && isRun) {
                    // Decremented before the send: with three queued users num goes 2, 1, 0, so
                    // readData sees 0 while the third request is out and lets its flag -1 reply
                    // wake MyThread.
                    num--;
                    UserInfo next = iterator.next();
                    ModelHomeNew.this.sleep();
                    // close() shuts the executor down: a closed model sends no more requests
                    if (executorService.isShutdown()) {
                        break;
                    }
                    timerTask();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) next.onuId));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 查询完之后，清空列表
                mUserInfo.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }

    /**
     * 设置allUserInfoMap中对应设备的光功率
     * @param moduleinfoReply 返回的光功率信息数据
     */
    private void setOptical(GetOpticalModuleinfoReply moduleinfoReply) {
        // Every record with a matching onuId is updated, offline ones included; flag -1 replies
        // write oltrxpwr and onurxpwr, other replies the value pair.
        for (Map.Entry<Integer, UserInfo> item : allUserInfoMap.entrySet()) {
            UserInfo value = item.getValue();
            if (value.onuId == moduleinfoReply.onuid) {
                if (moduleinfoReply.flag == -1) {
                    value.oltrxpwr = moduleinfoReply.getOLTRXPER();
                    value.onurxpwr = moduleinfoReply.getONURXPWR();
                } else {
                    value.oltrxpwrvalue = moduleinfoReply.getOLTRXPER();
                    value.onurxpwrvalue = moduleinfoReply.getONURXPWR();
                }
            }
        }
    }

    @Override
    public void close() {
        // The order matters: stop the timer and flag the loops, wake every waiter so blocked
        // threads see their flags, stop the executor, and only then clear the shared collections.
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
            // A running OpticalThread2 gets 1 s to finish; if it does not, shutdownNow interrupts
            // its wait and the loop then sees the executor shut down.
            if (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException ex) {
            executorService.shutdownNow();
            // 如果当前线程被中断，则将中断状态重新设置为true
            Thread.currentThread().interrupt();
        }

        allUserInfoMap.clear();
        mUserInfo.clear();
        mLoidDTOS.clear();
        onUserInfoMap.clear();
        offUserInfoMap.clear();
        LogcatUtil.d(">>>>>>退出。。。。。。");
    }

    class MyThread extends Thread {
        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            while (isRun) {
                LogcatUtil.d("当前模式：ModelHomeNew");
                // The lock is held for the whole round and released only inside wait;
                // Thread.sleep(100) keeps it, holding off readData for that pause.
                synchronized (replyLock) {
                    // 获取设备信息
                    ServiceEngine.getServiceEngine().sendDataToService(getCardInfoSignal);
                    try {
                        // Up to 1 s for the card-info reply, which sets isNewVersion before this
                        // round's LOID replies are handled.
                        replyLock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 查询用户信息
                    for (BaseSignal baseSignal : baseSignals) {
                        // a closed model sends nothing more of its round
                        if (!isRun) {
                            break;
                        }
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        int time = scanForLoidSignal(baseSignal);
                        try {
                            // Ends early on a notify from readData, the timer task or close,
                            // otherwise after the time chosen below.
                            replyLock.wait(time);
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

        /**
         * 16 s for the LOID request, whose wait can also span the optical queries started by its
         * last reply, and 10 s for the other signal.
         */
        private int scanForLoidSignal(BaseSignal baseSignal) {
            if (baseSignal instanceof GetLoidSignal) {
                return 16000;
            }

            return 10000;
        }

        public void cancel() {
            isRun = false;
        }
    }
}
