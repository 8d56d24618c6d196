/*
 * Runs OTDR measurements over the service engine or Bluetooth and turns the replies into chart
 * points and event tables for listeners. In the classic flow, setOtdrReg sets parameters,
 * startTest starts the test, the on/off reply requests raw data, a background thread converts it
 * into entries and yArray, then the calculation reply becomes OTDREvents posted back to
 * otdrOperationListener. In the new flow, newStartTest sends straight through BluetoothEngine.
 * Incoming StringReply bytes are parsed by parseData and parseDataRun, and
 * NewOtdrCalulationResultDataReply rescales the entries for newOtdrOperationListener. commandIndex
 * and isNewOtdr decide how replies are handled, while timeoutHandler and newOtdrTimeout report
 * silence. close drops the listeners, pending work and the engine registration.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.ByteManager;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.bluetooth.model.OTDREvents;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.GetOtdrResultRawDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrRegReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.signal.GetOnlyOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.GetOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.GetOtdrResultRawDataSignal;
import com.brarero.sdk.service.command.signal.NewOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrPowerOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrRegSignal;
import com.brarero.sdk.service.servicesend.BTDisconnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.OTDRUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OtdrOperation extends BaseOperation {
    private OtdrOperationListener otdrOperationListener;
    public NewOtdrOperationListener newOtdrOperationListener;
    private OtdrOnlyResultOperationListener otdrOnlyResultOperationListener;
    /**
     * Replaced with a new list on each raw-data reply; the new flow later overwrites the x of each
     * entry in place.
     */
    private List<OTDREntry> entries = new ArrayList<>();
    private OtdrRegListener otdrRegListener;
    /**
     * Latest y values, swapped under its own lock so getChartData never reads a half-filled list.
     */
    private ArrayList<Float> yArray = new ArrayList<>();
    /**
     * One [Event_Array sample index, 0] pair per event row, rebuilt on each calculation reply.
     */
    List<Float[]> eventArray = new ArrayList<>();
    /**
     * toString of the last calculation reply of either kind, appended by getChartData.
     */
    private String data;
    /**
     * Sample index of the last end event (type 0x45); it keeps its previous value if a reply has
     * no end event.
     */
    private int endPoint;
    /**
     * Mode of the current request: 1 only-result, 2 classic test, 3 parameter setup, 10 new test;
     * StringReply is only handled at 10.
     */
    private int commandIndex = 0;

    /**
     * Chooses the step after raw data: chartISOver when true, getCalulationResultsData when false.
     */
    private boolean isNewOtdr = false;
    /**
     * Message code for general request timeouts, kept apart from OTDR_REG (3), which drives
     * parameter resends.
     */
    final private static int TIMEOUTHANDLER = -99;

    public OtdrOperation() {
        // Registration is undone in close; until then every engine reply reaches this handler.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof SetOtdrOnOffReply) {
                // The start/stop acknowledgement immediately triggers the raw-data request.
                getResultRawData();
            } else if (msg.obj instanceof GetOtdrResultRawDataReply) {
                // Cancels the 40 second timeout set by startTest or getResultRawData.
                timeoutHandler.removeMessages(TIMEOUTHANDLER);
                final GetOtdrResultRawDataReply getOtdrResultRawDataReply = (GetOtdrResultRawDataReply) msg.obj;
                // Conversion runs on a new thread; the next request is sent from that thread once
                // it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Float> xArray = new ArrayList<>();
                        ArrayList<Float> yArray = new ArrayList<>();
                        entries = new ArrayList<>();
                        for (int i = 0; i < getOtdrResultRawDataReply.events.length; i++) {
                            try {
                                // Masks to an unsigned 16-bit value, so a sample of -1 becomes
                                // 65535 before OTDRUtil.getValue.
                                int r = getOtdrResultRawDataReply.events[i] & 0xffff;
                                long c = 299792485L;
                                // x is the sample index times a fixed step; 14685 and 400 fill the
                                // same arguments the new flow fills with Index_N*10000 and
                                // Sample_freaq.
                                float x = i * OTDRUtil.getDSP(c, 14685, 400);
                                float y = OTDRUtil.getValue(r);
                                xArray.add(x);
                                yArray.add(y);

                                OTDREntry entry = new OTDREntry(x, y);
                                entries.add(entry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        synchronized (OtdrOperation.this.yArray) {
                            OtdrOperation.this.yArray.clear();
                            OtdrOperation.this.yArray.addAll(yArray);
                        }
                        if (isNewOtdr) {
                            chartISOver();
                        } else {
                            getCalulationResultsData();
                        }
                    }
                }).start();


            } else if (msg.obj instanceof GetOtdrCalulationResultDataReply) {
                timeoutHandler.removeMessages(TIMEOUTHANDLER);
                final GetOtdrCalulationResultDataReply getOtdrCalulationResultDataReply = (GetOtdrCalulationResultDataReply) msg.obj;
                LogcatUtil.d("校验成功");
                // -9999 marks an unsupported function: both listeners get error -100 and nothing
                // else is sent.
                if (getOtdrCalulationResultDataReply.Link_Type == -9999) {
                    if (otdrOperationListener != null) {

                        otdrOperationListener.error(-100, "不支持该功能");
                    }
                    if (otdrOnlyResultOperationListener != null) {
                        otdrOnlyResultOperationListener.error(-100, "不支持该功能");
                    }
                    return;
                }
                data = getOtdrCalulationResultDataReply.toString();
                // Only-result mode with a listener reports just the link type and builds no event
                // table.
                if (commandIndex == 1 && otdrOnlyResultOperationListener != null) {
                    otdrOnlyResultOperationListener.getOtdrCalulationResultData(getOtdrCalulationResultDataReply.Link_Type);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            eventArray = new ArrayList<>();
                            ArrayList<OTDREvents> arrayList = new ArrayList<>();
                            // Only the first Valid_Num slots of the parallel arrays are read.
                            for (int i = 0; i < getOtdrCalulationResultDataReply.Valid_Num; i++) {
                                String reflectType = "";
                                // 0x53 is labelled start, 0x46 reflective when Reflect_Type is 1
                                // and non-reflective otherwise, and 0x45 end; any other code gets
                                // an empty label and no row.
                                if (getOtdrCalulationResultDataReply.Event_type[i] == 0x53) {
                                    reflectType = "开始";
                                } else if (getOtdrCalulationResultDataReply.Event_type[i] == 0x46) {
                                    if (getOtdrCalulationResultDataReply.Reflect_Type[i] == 1) {
                                        reflectType = "反射事件";
                                    } else {
                                        reflectType = "非反射事件";
                                    }
                                } else if (getOtdrCalulationResultDataReply.Event_type[i] == 0x45) {
                                    reflectType = "结束";
                                }
                                //计算结果
                                if (getOtdrCalulationResultDataReply.Event_type[i] == 0x46 || getOtdrCalulationResultDataReply.Event_type[i] == 0x45) {
                                    long c = 299792485L;
                                    float res = getOtdrCalulationResultDataReply.Event_Array[i] * OTDRUtil.getDSP(c, 14685, 400);
                                    float distance;
                                    // The first row is forced to distance 0 and labelled start,
                                    // whatever its type.
                                    if (arrayList.size() == 0) {
                                        distance = 0;
                                        reflectType = "开始";
                                    } else {
                                        distance = res - 0;

                                    }
                                    // Uses the raw sample index, not the distance in res, as the
                                    // marker x.
                                    Float[] points = {(float) getOtdrCalulationResultDataReply.Event_Array[i], 0F};
                                    eventArray.add(points);
                                    float loss = getOtdrCalulationResultDataReply.Event_Loss[i];
                                    float stableLoss = getOtdrCalulationResultDataReply.Total_Loss[i];

                                    if (getOtdrCalulationResultDataReply.Event_type[i] == 0x45) {
                                        endPoint = getOtdrCalulationResultDataReply.Event_Array[i];
                                    }

                                    // Float.toString uses exponent form below 0.001, so a loss of
                                    // 0.0005 ("5.0E-4") is shown as 0.
                                    if (String.valueOf(loss).contains("E")) {
                                        loss = 0;
                                    }
                                    if (String.valueOf(stableLoss).contains("E")) {
                                        stableLoss = 0;
                                    }
                                    String ls;
                                    // Total loss is shown only on the end row; every other row
                                    // shows "--".
                                    if (getOtdrCalulationResultDataReply.Event_type[i] == 0x45) {
                                        ls = formatFloat(stableLoss);
                                    } else {
                                        ls = "--";
                                    }
                                    // Row numbers run 1, 2, 3 in the order rows are kept.
                                    OTDREvents events = new OTDREvents(String.valueOf(arrayList.size() + 1), reflectType, formatFloat(distance), formatFloat(loss), formatFloat(getOtdrCalulationResultDataReply.Event_Hight[i]), ls);
                                    arrayList.add(events);
                                }
                            }


                            // Copies the current entries for the listener, taken after this thread
                            // finishes building the events.
                            final List<OTDREntry> dataArrayList = new ArrayList<>();

                            for (OTDREntry otdr_data_bean : entries) {
                                dataArrayList.add(otdr_data_bean);
                            }


                            // Delivers on this handler's thread, raw data first and then the event
                            // table; the table call is given 0 as endPoint.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (otdrOperationListener != null) {
                                        otdrOperationListener.getOtdrResultRawData(dataArrayList, endPoint);
                                    }
                                    if (otdrOperationListener != null) {
                                        otdrOperationListener.getOtdrCalulationResultData(arrayList, eventArray, 0, getOtdrCalulationResultDataReply.Link_Type);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } else if (msg.obj instanceof BTDisconnectSendMsg) {
                // A Bluetooth disconnect is passed to all four listeners that are set.
                if (otdrOperationListener != null) {
                    otdrOperationListener.bluetoothDisconnect();
                }
                if (otdrOnlyResultOperationListener != null) {
                    otdrOnlyResultOperationListener.bluetoothDisconnect();
                }
                if (otdrRegListener != null) {
                    otdrRegListener.bluetoothDisconnect();
                }
                if (newOtdrOperationListener != null) {
                    newOtdrOperationListener.bluetoothDisconnect();
                }
            } else if (msg.obj instanceof SetOtdrRegReply) {
                // Stops the OTDR_REG resend cycle once the device answers.
                timeoutHandler.removeMessages(OTDR_REG);
                SetOtdrRegReply setOtdrRegReply = (SetOtdrRegReply) msg.obj;
                if (otdrRegListener != null) {
                    otdrRegListener.onResult();
                }

            } else if (msg.obj instanceof NewOtdrCalulationResultDataReply) {
                // Cancels the new-flow timeout posted by newStartTest.
                handler.removeCallbacks(newOtdrTimeout);
                NewOtdrCalulationResultDataReply getOtdrCalulationResultDataReply = (NewOtdrCalulationResultDataReply) msg.obj;
                data = getOtdrCalulationResultDataReply.toString();
                if (newOtdrOperationListener != null) {


                    long c = 299792485L;

                    for (int i = 0; i < entries.size(); i++) {
                        // Step is getDSP(c, Index_N*10000, Sample_freaq)/1000 per sample; for
                        // example Index_N 1.4685 gives 14685, the value the classic flow uses.
                        float x = i * OTDRUtil.getDSP(c, (int) (getOtdrCalulationResultDataReply.Index_N * 10000), (int) getOtdrCalulationResultDataReply.Sample_freaq) / 1000;
                        entries.get(i).setX(x);
                    }

                    newOtdrOperationListener.getOtdrCalulationResultData(entries, getOtdrCalulationResultDataReply);
                }
            } else if (msg.obj instanceof NewOtdrOnOffReply) {

            } else if (msg.obj instanceof StringReply) {
                // Each chunk is appended to ByteManager, parsed at once, and pushes the 1 second
                // parseDataRun watchdog back.
                if (commandIndex == 10) {
                    handler.removeCallbacks(parseDataRun);
                    StringReply reply = (StringReply) msg.obj;
                    byte[] data = reply.getData();
                    ByteManager.getByteManager().putData(data);
                    // A 0 delay runs the parse after this message returns rather than inside it.
                    handler.postDelayed(parseData, 0);
                    handler.postDelayed(parseDataRun, 1000);
                }
            }
        }
    };

    private Runnable parseData = new Runnable() {
        @Override
        public void run() {
            // Parses until ByteManager yields null; each recognised reply goes through
            // handleMessage synchronously, not through the queue.
            while (true) {
                BaseReply baseReply = ByteManager.getByteManager().paseData();
                if (baseReply == null) {
                    return;
                }
                if (baseReply instanceof GetOtdrResultRawDataReply) {
                    LogUtils.e(">>>>>>GetOtdrResultRawDataReply");
                    Message message = new Message();
                    message.obj = baseReply;
                    handler.handleMessage(message);
                    // A full raw reply cancels the watchdog; leftover bytes get another parse
                    // pass.
                    handler.removeCallbacks(parseDataRun);
                    if (ByteManager.getByteManager().getDataSize() > 0) {
                        handler.postDelayed(parseData, 0);
                    }

                } else if (baseReply instanceof NewOtdrCalulationResultDataReply) {
                    LogUtils.e(">>>>>>GetOtdrCalulationResultDataReply");
                    Message message = new Message();
                    message.obj = baseReply;
                    handler.handleMessage(message);
                }
            }
        }
    };
    /**
     * Runs 1 second after the last chunk. It drains whatever replies can still be parsed, and if
     * none are usable it clears the buffer so stale bytes are not mixed into the next reply.
     */
    private Runnable parseDataRun = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(">>>>>>接收曲线数据超时");
            boolean hasData = false;
            while (true) {
                BaseReply baseReply = ByteManager.getByteManager().paseData();
                if (baseReply == null) {
                    break;
                } else {
                    if (baseReply instanceof GetOtdrResultRawDataReply) {
                        hasData = true;
                        Message message = new Message();
                        message.obj = baseReply;
                        handler.handleMessage(message);
                    } else if (baseReply instanceof NewOtdrCalulationResultDataReply) {
                        hasData = true;
                        Message message = new Message();
                        message.obj = baseReply;
                        handler.handleMessage(message);
                    }
                }
            }
            if (!hasData) {
                ByteManager.getByteManager().clear();
            }
        }
    };

    public void setOtdrPower(boolean is) {
        // true sends 0x00, false sends 0x01.
        ServiceEngine.getServiceEngine().sendDataToService(new SetOtdrPowerOnOffSignal((byte) (is ? 0x00 : 0x01)));
    }

    /**
     * Read by newStartTest for its timeout: the default 120 gives (120+20)*1000 = 140000 ms.
     */
    int testTime = 120;

    /**
     * 设置光时域反射计的测量参数 ，并等待蓝牙模块的反馈
     *
     * @param testCondition   测试条件
     * @param testRangeId     波长范围ID
     * @param waveLengthDSUId 波长ID
     * @param range           光纤测量范围
     * @param beamWidth       脉冲宽度
     * @param testTime        测量时间
     * @param fiberRefractive 光纤折射系数
     */
    public void setOtdrReg(int testCondition, int testRangeId, int waveLengthDSUId, int range, int beamWidth, int testTime, int fiberRefractive) {
        commandIndex = 3;
        // Reset so each call gets a fresh set of three resends.
        timeoutCount = 0;
        int mRange = range;
        // A range of 500 and a pulse width of 50000 are sent as 255; other values pass unchanged.
        if (mRange == 500) {
            mRange = 255;
        }
        int mBeamWidth = beamWidth;
        if (mBeamWidth == 50000) {
            mBeamWidth = 255;
        }
        this.testTime = testTime;
        // Kept so timeoutHandler can resend the same signal.
        this.otdrRegSignal = new SetOtdrRegSignal(testCondition, testRangeId, waveLengthDSUId, mRange, mBeamWidth, testTime, fiberRefractive);
        ServiceEngine.getServiceEngine().sendDataToService(otdrRegSignal);
        timeoutHandler.sendEmptyMessageDelayed(OTDR_REG, 3000);

    }

    SetOtdrRegSignal otdrRegSignal = null;

    /**
     * 启动/停止测量
     */
    public void startTest(boolean start) {
        commandIndex = 2;
        isNewOtdr = false;



        // 0x16 starts the test, 0x17 stops it.
        int index = start ? 0x16 : 0x17;
        SetOtdrOnOffSignal setOtdrOnOffSignal = new SetOtdrOnOffSignal((byte) index);
        ServiceEngine.getServiceEngine().sendDataToService(setOtdrOnOffSignal);
        // Empties the parse buffer 2 seconds after sending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);
        // If the on/off reply and raw data do not arrive within 40 seconds, the request times out.
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 40000);
    }

    /**
     * 启动/停止测量
     */
    public void newStartTest(boolean start) {
        commandIndex = 10;
        isNewOtdr = true;
        int index = start ? 0x16 : 0x17;

        NewOtdrOnOffSignal newOtdrOnOffSignal = new NewOtdrOnOffSignal((byte) index);
        // Sent directly through BluetoothEngine; the replies come back as StringReply bytes parsed
        // here.
        BluetoothEngine.getBluetoothEngine().sendData((newOtdrOnOffSignal), true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);
        // Cancelled by a NewOtdrCalulationResultDataReply, by close or by the next call.
        handler.removeCallbacks(newOtdrTimeout);
        // For the default testTime of 120 this waits 140 seconds.
        handler.postDelayed(newOtdrTimeout, (testTime + 20) * 1000);
    }

    public void chartISOver() {
        // Code 23 is the value newStartTest(false) sends, but here it goes through ServiceEngine;
        // the new flow sends it after raw data.
        NewOtdrOnOffSignal newOtdrOnOffSignal = new NewOtdrOnOffSignal((byte) 23);
        ServiceEngine.getServiceEngine().sendDataToService((newOtdrOnOffSignal));
    }

    Runnable newOtdrTimeout = new Runnable() {
        @Override
        public void run() {
            if (newOtdrOperationListener != null) {
                newOtdrOperationListener.requestTimeOut();
            }
        }
    };

    /**
     * 启动只获取结果
     */
    public void startOnlyResult() {
        // Only-result mode, given 30 seconds before a timeout.
        commandIndex = 1;
        ServiceEngine.getServiceEngine().sendDataToService(new GetOnlyOtdrCalulationResultDataSignal());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 30000);
    }

    /**
     * 获取 otdr 的原始测量事件数据
     */
    public void getResultRawData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOtdrResultRawDataSignal());
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 40000);
    }

    /**
     * 光时域反射计测量的计算结果 ，计算后的事件点数据+OTDR 的测量反馈数据
     */
    public void getCalulationResultsData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOtdrCalulationResultDataSignal());
        // The calculation reply gets a shorter 5 second window.
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 5000);
    }

    private int OTDR_REG = 3;

    /**
     * 设置 otdr 测量电源
     */
    public void setOtdrPowerOnOff() {
        // Sends 0x00, the same byte as setOtdrPower(true).
        ServiceEngine.getServiceEngine().sendDataToService(new SetOtdrPowerOnOffSignal((byte) 0x00));
    }

    /**
     * Returns null before any raw data; otherwise one y value per line, a separator, the data
     * string (appended as "null" if no calculation reply has come yet) and a closing separator.
     */
    public String getChartData() {
        StringBuffer stringBuffer = new StringBuffer();
        synchronized (yArray) {
            if (yArray.size() == 0) {
                return null;
            }
            for (Float f : yArray) {
                stringBuffer.append(f + "\n");
            }
        }
        stringBuffer.append("____________\n");
        stringBuffer.append(data);
        stringBuffer.append("____________\n");
        return stringBuffer.toString();
    }

    private int timeoutCount = 0;

    Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // On a general timeout, otdrOperationListener is notified and then dropped, so later
            // replies no longer reach it; the only-result listener stays set.
            if (msg.what == TIMEOUTHANDLER) {
                LogcatUtil.d("蓝牙请求超时");
                if (otdrOperationListener != null) {
                    otdrOperationListener.requestTimeOut();
                    otdrOperationListener = null;
                }
                if (otdrOnlyResultOperationListener != null) {
                    otdrOnlyResultOperationListener.requestTimeOut();
                }
            } else if (msg.what == OTDR_REG) {
                // The first send at 0 s is followed by resends at 3, 6 and 9 s; at 12 s, with
                // timeoutCount at 3, the listener gets timeout().
                if (timeoutCount < 3) {
                    timeoutCount++;
                    ServiceEngine.getServiceEngine().sendDataToService(otdrRegSignal);
                    timeoutHandler.sendEmptyMessageDelayed(OTDR_REG, 3000);
                } else {
                    if (otdrRegListener != null) {
                        otdrRegListener.timeout();
                    }
                }

            }
            // Every message is treated as handled.
            return true;
        }

    });

    @Override
    public void close() {
        super.close();
        otdrOperationListener = null;
        newOtdrOperationListener = null;
        otdrOnlyResultOperationListener = null;
        // Removes every pending runnable and message, including parse tasks and the new-flow
        // timeout.
        handler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * otdrRegListener is not cleared by close.
     */
    public void setOtdrRegListener(OtdrRegListener otdrRegListener) {
        this.otdrRegListener = otdrRegListener;
    }

    public void setOtdrOperationListener(OtdrOperationListener operationListener) {
        this.otdrOperationListener = operationListener;
    }

    public void setNewOtdrOperationListener(NewOtdrOperationListener operationListener) {
        this.newOtdrOperationListener = operationListener;
    }

    public void setOtdrOnlyResultOperationListener(OtdrOnlyResultOperationListener otdrOnlyResultOperationListener) {
        this.otdrOnlyResultOperationListener = otdrOnlyResultOperationListener;
    }

    /**
     * The ".00" pattern drops a leading zero, so 0.5 formats as ".50" and becomes "0.50"; 3.5
     * gives "3.50".
     */
    public String formatFloat(float a) {
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String we = decimalFormat.format(a);
        if (we.indexOf(".") == 0) {
            we = "0" + we;
        }
        return we;
    }

    public interface OtdrOnlyResultOperationListener {
        void getOtdrCalulationResultData(int linkType);

        void bluetoothDisconnect();

        void requestTimeOut();

        void error(int errorCode, String errorMsg);
    }

    /**
     * getOtdrResultRawData is called just before getOtdrCalulationResultData, both on the
     * handler's thread.
     */
    public interface OtdrOperationListener {
        void getOtdrResultRawData(List<OTDREntry> dataArrayList, int endPoint);

        void getOtdrCalulationResultData(ArrayList<OTDREvents> arrayList, List<Float[]> eventArray, int endPoint, int linkType);

        void bluetoothDisconnect();

        void requestTimeOut();

        void error(int errorCode, String errorMsg);

    }

    /**
     * Receives the entries with x already rescaled from the reply's Index_N and Sample_freaq.
     */
    public interface NewOtdrOperationListener {
        void getOtdrCalulationResultData(List<OTDREntry> entries, NewOtdrCalulationResultDataReply getOtdrCalulationResultDataReply);

        void bluetoothDisconnect();

        void requestTimeOut();

        void error(int errorCode, String errorMsg);

    }


    public interface OtdrRegListener {
        void onResult();

        void bluetoothDisconnect();

        void timeout();
    }


}
