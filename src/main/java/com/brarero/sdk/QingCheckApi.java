/*
 * Runs an optical line check over a Bluetooth-connected tester and reports results through a
 * QingCheckResultCallback. startQingCheck resets the shared state, starts ONU monitoring and waits
 * for JSON data that marks an ONU as online or unregistered. It then runs a rogue-ONU test and
 * reports either the ONU result or, if no ONU was seen, falls through to an OTDR measurement.
 * Runnables posted on the shared handler order these phases with fixed delays. OTDR replies and
 * disconnect messages reach the handler through ServiceEngine. qingCheckPowerOn must run first,
 * since it is the only place the callback is stored.
 */
package com.brarero.sdk;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.operation.GetONUStateOperation;
import com.brarero.sdk.operation.RogueOperation;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.signal.GetOnlyOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.SetOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetPAMPowerOnOffSignal;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one check's state in instance fields, so only one check can be in progress at a time; a
 * new startQingCheck overwrites the state of the previous one.
 */
public class QingCheckApi {
    /**
     * Codes passed to onRevState to report progress, failures and disconnects, as distinct from
     * the result codes passed to onRevQingChececkState.
     */
    public static final int STATE_QINGCHECK_POWERON_SUCCESS = 0xA1; //清查上电成功
    public static final int STATE_QINGCHECK_TIMEOFF_FAULT = 0xA2;
    public static final int STATE_QINGCHECK_POWEROFF_SUCCESS = 0xA3; //清查断电成功
    public static final int STATE_QINGCHECK_POWERON_FAIL = 0xA4; //清查上电失败
    public static final int STATE_QINGCHECK_START_SUCCESS = 0xA5; //清查启动成功
    public static final int STATE_QINGCHECK_START_FAIL = 0xA6; //清查启动失败
    public static final int STATE_QINGCHECK_TIMEOUT_EXIT = 0xE1; //蓝牙断开退出
    /**
     * Lazily created singleton instance; see getInstance.
     */
    private static QingCheckApi qingCheckApi;
    /**
     * Set only by qingCheckPowerOn and shared by every later check; several paths call it without
     * a null check.
     */
    private QingCheckResultCallback callback;
    private boolean isDoOtdr = true; //检查是否需要测试OTDR
    /**
     * -1 while no ONU has been identified, 1 for an online ONU and 2 for an unregistered one;
     * returnState turns -1 into 3.
     */
    private int testResult = -1; //检测结果
    private boolean isTesting = false; //是否在清查中
    private UserInfo resultUserInfo; //结果光猫信息
    /**
     * Written by the rogue-test callback and read when the post-rogue runnable runs 3 s later.
     */
    private boolean hasRogueCat = false; //是否有烂仔光猫
    /**
     * Guards testResult, resultUserInfo and cardInfo between the data callback and returnState.
     */
    private Object lockObject = new Object();//同步锁
    /**
     * Replaced on every data message that parses, so results carry the card info from the latest
     * message.
     */
    private CardInfo cardInfo;
    /**
     * Created with the no-arg Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; all timers below run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages from ServiceEngine are dropped unless a check is active, so replies that
            // arrive after a timeout or after a result are ignored.
            if (!isTesting) {
                return;
            }
            if (msg.obj instanceof DisConnectSendMsg) {
                if (callback != null) {
                    callback.onRevState(STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
                }
            } else if (msg.obj instanceof GetOtdrCalulationResultDataReply) {
                handler.removeCallbacks(otdrTimeout);
                GetOtdrCalulationResultDataReply temp = (GetOtdrCalulationResultDataReply) msg.obj;
                // Maps the OTDR link type to a result code: 1 or 100 gives 3, 3 or 102 gives 5,
                // and 0, 99 or any other value gives 6. For example, Link_Type 102 reports 5.
                int state = 6;
                if (temp.Link_Type == 1 || temp.Link_Type == 100) {
                    state = 3;
                } else if (temp.Link_Type == 0 || temp.Link_Type == 99) {
                    state = 6;
                } else if (temp.Link_Type == 3 || temp.Link_Type == 102) {
                    state = 5;
                }
                if (callback != null) {
                    LogUtils.e("QingCheck>>>OTDR回复结果");
                    callback.onRevState(STATE_QINGCHECK_START_SUCCESS, "测试完成");
                    callback.onRevQingChececkState(state, null, cardInfo);
                }
                // Once a reply is handled, OTDR is switched off and the check ends; otdrTimeout
                // was cancelled above, so no failure follows.
                stopOTDRTest();
                isTesting = false;
            }
        }
        ;

    };
    /**
     * Starts the ONU state test; posted at the start of each check.
     */
    Runnable startQingCheck = new Runnable() {
        @Override
        public void run() {
            LogUtils.e("QingCheck>>>开始看G闪");
            GetONUStateOperation.getInstance().startTest();
        }
    };

    /**
     * Registers the handler so ServiceEngine delivers disconnects and OTDR replies to it for the
     * singleton's whole lifetime.
     */
    private QingCheckApi() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Not synchronized, so the first call should come from the thread that owns the handler's
     * Looper.
     */
    public static QingCheckApi getInstance() {
        if (qingCheckApi == null) {
            qingCheckApi = new QingCheckApi();
        }
        return qingCheckApi;
    }

    /**
     * Stores the callback and only reports whether Bluetooth is connected; no power command is
     * sent. The callback must be non-null because it is used without a check.
     */
    public void qingCheckPowerOn(QingCheckResultCallback callback) {
        this.callback = callback;
        boolean isBlueToothConnected = ApplicationEngine.getInstance().isConnectState();
        if (!isBlueToothConnected) {
            callback.onRevState(STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
        } else {
            callback.onRevState(STATE_QINGCHECK_POWERON_SUCCESS, "清查上电成功");
        }
    }

    Runnable startOTDRCheck = new Runnable() {
        @Override
        public void run() {
            // After 500 ms the model manager is closed and the rogue test is started. returnState
            // reports 3 s later, or getStartCheck when no ONU was seen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothEngine.getBluetoothEngine().modelManagerClose();
                    LogUtils.e("QingCheck>>>开始随机发光");
                    RogueOperation.getInstance().setRogueTestCallBack(new RogueOperation.RogueTestCallBack() {
                        @Override
                        public void onResult(boolean isRogue, int num) {
                            hasRogueCat = isRogue;
                        }
                    });
                    // The callback is set before the test starts, so that hasRogueCat is already
                    // written when the runnable posted 3 s later reads it.
                    RogueOperation.getInstance().startOnLineTest();
                    // With no ONU seen, the port goes on to the OTDR test.
                    handler.postDelayed(testResult == -1 ? getStartCheck : returnState, 3000L);
                }
            }, 500L);
        }
    };

    /**
     * 单独启动清查，要执行OTDR
     */
    public void singleStartQingCheck() {
        // Requires a callback stored by qingCheckPowerOn, because callback is used here without a
        // null check.
        boolean isBlueToothConnected = ApplicationEngine.getInstance().isConnectState();
        if (!isBlueToothConnected) {
            callback.onRevState(STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        // Sets isTesting so the handler accepts the OTDR reply. Unlike startQingCheck, this skips
        // ONU monitoring and the rogue test.
        isTesting = true;
        isDoOtdr = true;
        callback.onRevState(STATE_QINGCHECK_START_SUCCESS, "请等待，测试中");
        doSingleStartQingCheck();
    }

    /**
     * 执行单独OTDR测试
     */
    private void doSingleStartQingCheck() {
        // Sends the PAM power signal, then requests OTDR data 500 ms later; getStartCheck reuses
        // this to go on to OTDR.
        ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal((byte) 0x17));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startOTDRTest();
            }
        }, 500L);
    }

    /**
     * 启动清查
     */
    public void startQingCheck() {
        boolean isBlueToothConnected = ApplicationEngine.getInstance().isConnectState();
        if (!isBlueToothConnected) {
            if (callback != null) {
                callback.onRevState(STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
            }
            return;
        }
        isTesting = true;
        // Clears the parser's buffered state and this check's results, so data from an earlier
        // check cannot decide this one.
        MyParseMessageInstance2.getInstance().clear();
        testResult = -1;
        hasRogueCat = false;
        isDoOtdr = true;
        if (callback != null) {
            callback.onRevState(STATE_QINGCHECK_START_SUCCESS, "请等待，测试中");
        }
        // Removes timers left by an earlier start so that two startOTDRCheck runs cannot overlap.
        handler.removeCallbacks(startQingCheck);
        handler.removeCallbacks(startOTDRCheck);
        System.out.println(">>>>>>开始测试");
        LogUtils.e("QingCheck>>>开始测试");
        // This is the fallback when no ONU data arrives. startOTDRCheck fires at 20 s, the rogue
        // test starts at 20.5 s and getStartCheck goes on to the OTDR test at 23.5 s.
        handler.postDelayed(startOTDRCheck, 1000L * 20);
        // Starts the ONU state test at once, while the 20 s fallback is already armed.
        handler.post(startQingCheck);
        doStartQingCheck();
    }

    /**
     * 执行清查逻辑
     */
    private void doStartQingCheck() {
        // The flags reset here make the first qualifying data message schedule the rogue phase
        // exactly once.
        resultUserInfo = null;
        testResult = -1;
        isDoOtdr = false;
        isGetData = false;
        tempUnRegister = new ArrayList<>();
        // A new BrareroCallBack is added on every call. Disconnect and connect failure are both
        // reported as STATE_QINGCHECK_TIMEOUT_EXIT.
        ApplicationEngine.getInstance().addCallBack(new ApplicationEngine.BrareroCallBack() {
            @Override
            public void connectBluetoothSuccess() {
            }

            @Override
            public void highTemperature(double temperature) {
            }

            @Override
            public void callBackData(String data) {
                LogUtils.e("QingCheck>>>" + data);
                if (!isTesting) {
                    return;
                }
                try {
                    // Expects optional "on" and "uncfg" arrays and a "cardInfo" object; if the
                    // message fails to parse, the outer catch skips it and no state changes.
                    JSONObject data1 = new JSONObject(data);
                    JSONArray onArray = data1.optJSONArray("on");
                    JSONArray unCfgArray = data1.optJSONArray("uncfg");
                    List<UserInfo> onList = jsonToUserInfo(onArray);
                    List<UserInfo> unCfgList = jsonToUserInfo(unCfgArray);
                    synchronized (lockObject) {
                        // An online ONU takes priority over unregistered entries in the same
                        // message; the first entry in the list is taken.
                        if (onList.size() > 0) {
                            LogUtils.e("QingCheck>>>看到在线");
                            System.out.println(">>>>>>找到上线了");
                            try {
                                resultUserInfo = onList.get(0);
                                testResult = 1;
                                // On the first identification the 20 s fallback is cancelled and
                                // startOTDRCheck is posted about 3.1 s later. For example, data at
                                // 2 s starts the rogue test near 5.6 s and reports near 8.6 s.
                                if (!isGetData) {
                                    isGetData = true;
                                    handler.removeCallbacks(startOTDRCheck);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(startOTDRCheck, 1000L * 3);
                                        }
                                    }, 100L);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (unCfgList.size() > 0) {
                            LogUtils.e("QingCheck>>>看到未注册");
                            // The first unregistered batch only becomes the baseline; an ONU
                            // counts as unregistered only when a later batch confirms it.
                            if (tempUnRegister.size() == 0) {
                                tempUnRegister.addAll(unCfgList);
                            } else {
                                boolean hasDo = false;
                                for (UserInfo userInfo : unCfgList) {
                                    for (UserInfo userInfo1 : tempUnRegister) {
                                        // An entry matches when its hashCode equals a baseline
                                        // entry's and its count is higher. For example, a baseline
                                        // count of 2 followed by 3 sets testResult to 2 with that
                                        // entry.
                                        if (userInfo.hashCode() == userInfo1.hashCode()) {
                                            if (userInfo.count > userInfo1.count) {
                                                resultUserInfo = userInfo;
                                                testResult = 2;
                                                if (!isGetData) {
                                                    isGetData = true;
                                                    handler.removeCallbacks(startOTDRCheck);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            handler.postDelayed(startOTDRCheck, 1000L * 3);
                                                        }
                                                    }, 100L);
                                                }
                                                hasDo = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasDo) {
                                        break;
                                    }
                                }
                                // With no growing match, the baseline is replaced by the newest
                                // batch, so counts are always compared against the previous
                                // message.
                                if (!hasDo) {
                                    tempUnRegister.clear();
                                    tempUnRegister.addAll(unCfgList);
                                }
                            }
                        }
                        JSONObject obj = data1.optJSONObject("cardInfo");
                        cardInfo = new CardInfo(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dissConnectBluetooth() {
                // Disconnect and connect-failure events use the stored callback without a null
                // check.
                callback.onRevState(STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
            }

            @Override
            public void connectBluetoothFail() {
                callback.onRevState(STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
            }
        });
        //启动监测
        ApplicationEngine.getInstance().startGetDataG();
        // After this point, results arrive only through callBackData.
        LogUtils.e("QingCheck>>>开始清查");
    }

    /**
     * Sends the OTDR data request and arms a 20 s timeout; the handler cancels it when the reply
     * arrives.
     */
    private void startOTDRTest() {
        LogUtils.e("QingCheck>>>开始OTDR测试");
        GetOnlyOtdrCalulationResultDataSignal data = new GetOnlyOtdrCalulationResultDataSignal();
        ServiceEngine.getServiceEngine().sendDataToService(data);
        handler.postDelayed(otdrTimeout, 1000L * 20);
    }

    /**
     * 停止OTDR测试
     */
    private void stopOTDRTest() {
        LogUtils.e("QingCheck>>>停止OTDR测试");
        SetOtdrOnOffSignal signal = new SetOtdrOnOffSignal((byte) 0x17);
        ServiceEngine.getServiceEngine().sendDataToService(signal);
    }

    Runnable returnState = new Runnable() {
        @Override
        public void run() {
            // 7 if a rogue ONU was flagged, otherwise the stored code with its user. It is posted
            // only once an ONU was seen; testResult is -1 here only if a new check reset it in
            // the 3 s before, which then gets 3 with a null user.
            callback.onRevState(STATE_QINGCHECK_START_SUCCESS, "测试完成");
            // Reads the result under the lock so that a data message cannot change testResult or
            // resultUserInfo halfway through the report.
            synchronized (lockObject) {
                if (hasRogueCat) {
                    callback.onRevQingChececkState(7, resultUserInfo, cardInfo);
                } else if (testResult == -1) {
                    LogUtils.e("QingCheck>>>没有值");
                    testResult = 3;
                    callback.onRevQingChececkState(testResult, null, cardInfo);
                } else {
                    callback.onRevQingChececkState(testResult, resultUserInfo ,cardInfo);
                }
                // Closes the rogue test and ends the check; later data messages are then ignored
                // by the isTesting gate.
                RogueOperation.getInstance().close();
                isTesting = false;
            }
        }
    };
    /**
     * Runs 3 s after the rogue test starts when no ONU was identified. If a rogue ONU was flagged,
     * it reports result 8; otherwise it goes on to the OTDR test.
     */
    Runnable getStartCheck = new Runnable() {
        @Override
        public void run() {
            if (hasRogueCat) {
                callback.onRevState(STATE_QINGCHECK_START_SUCCESS, "测试完成");
                callback.onRevQingChececkState(8, null, cardInfo);
                //需要关闭
                RogueOperation.getInstance().close();
                // isTesting is cleared at once and again when the PAM power signal is sent 500 ms
                // later, so no OTDR reply is accepted on this path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTesting = false;
                        SetPAMPowerOnOffSignal signal = new SetPAMPowerOnOffSignal((byte) 0x17);
                        ServiceEngine.getServiceEngine().sendDataToService(signal);
                    }
                }, 500L);
                isTesting = false;
            } else {
                //关闭随机发光
                RogueOperation.getInstance().close();
                // isTesting stays true on this path, so the handler accepts the OTDR reply that
                // follows the PAM power signal.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSingleStartQingCheck();
                    }
                }, 500L);

            }
        }
    };
    /**
     * Set on the first ONU identification of a check, so the rogue phase is scheduled only once
     * even though data keeps arriving.
     */
    boolean isGetData = false; //是否已获取到结果

    /**
     * Converts a JSON array to UserInfo objects; a null array gives an empty list, and entries
     * that are not objects are skipped, so the list can be shorter than the array.
     */
    private List<UserInfo> jsonToUserInfo(JSONArray array) {
        List<UserInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                UserInfo info = new UserInfo(obj);
                list.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Baseline of the previous unregistered batch; startQingCheck replaces it each run.
     */
    List<UserInfo> tempUnRegister = new ArrayList<>();
    /**
     * Fires 20 s after an OTDR request with no reply. It ends the check and reports
     * STATE_QINGCHECK_START_FAIL; a reply that arrives after this is dropped by the isTesting
     * gate.
     */
    private Runnable otdrTimeout = new Runnable() {
        @Override
        public void run() {
            isTesting = false;
            if (callback != null) {
                callback.onRevState(STATE_QINGCHECK_START_FAIL, "测试请求超时");
            }
        }
    };

    /**
     * Codes produced in this class: 1, 2, 3 and 7 come from returnState, 3, 5 and 6 from the OTDR
     * reply, and 8 from getStartCheck.
     */
    public static abstract class QingCheckResultCallback {
        /**
         * return 状态
         *
         * @param state
         * @param message
         */
        public abstract void onRevState(int state, String message);

        /**
         * 清查返回结果
         * 1,上线
         * 2，未注册
         * 3，无结果
         * 5,终端故障 （OTDR测试）
         * 6，信号衰减（OTDR测试）
         * 7，烂仔光猫
         * 8,无烂仔光猫
         */
        public abstract void onRevQingChececkState(int state, UserInfo userInfo, CardInfo cardInfo);
    }
}
