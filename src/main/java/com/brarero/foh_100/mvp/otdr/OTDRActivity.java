/*
 * Runs an OTDR test screen: the start button opens a blocking progress dialog, registers a
 * listener on OtdrOperation and starts the test, then the raw-data callback draws and zooms the
 * trace while the calculation callback fills the event table, the summary fields and the event
 * markers. myEntries is shared between those two callbacks, so markers take their y values from
 * the curve only after a raw trace has been stored. The A and B buttons choose which cursor line
 * the custom chart moves, and the chart's callback feeds the A, B and A-B readouts. A separate
 * button requests only the end state, and the save button writes the operation's chart data to a
 * text file.
 */
package com.brarero.foh_100.mvp.otdr;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.blankj.utilcode.util.LogUtils;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MyLineChart;
import com.brarero.foh_100.widget.MyLineChartRenderer;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.bluetooth.model.OTDREvents;
import com.brarero.sdk.operation.OtdrOperation;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.SetPonOltTxEnableRequestSignal;
import com.brarero.sdk.util.ToastUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 展示图形
 */
public class OTDRActivity extends AppCompatActivity {
    /**
     * Entry count of the latest drawn trace, set in the raw-data callback and handed to
     * OTDRUtil.chartXZoom together with the device's end point.
     */
    private int length;
    private MyLineChart mLineChart;
    private SmartTable smartTable;
    private OtdrOperation otdrOperation;
    private ProgressDialog progressDialog;
    private LinearLayout llResult;
    private TextView tvEnd;
    private TextView tvTLoss;
    private TextView tvDistance;

    Button btA;
    Button btB;

    TextView tvA;
    TextView tvB;
    TextView tvC;

    /**
     * Selection state of the A and B cursor buttons; the click handlers keep at most one of them
     * true, matching the line flag given to the chart (0 none, 1 A, 2 B).
     */
    boolean isA = false;
    boolean isB = false;

    /**
     * Points of the latest raw trace; the calculation callback indexes into it to give each event
     * marker the curve's y value, and it stays null until a raw trace arrives.
     */
    List<Entry> myEntries;

    /**
     * Latest values reported by the chart renderer for the A and B lines; updateLine shows index 0
     * in metres and index 1 in dB.
     */
    Float[] ALine;
    Float[] BLine;


    private int testTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.otdr_activity);
        llResult = findViewById(R.id.ll_result);
        tvEnd = findViewById(R.id.tv_end);
        tvTLoss = findViewById(R.id.tv_tloss);
        tvDistance = findViewById(R.id.tv_distance);
        mLineChart = findViewById(R.id.otdr_chart);

        btA = findViewById(R.id.bt_A);
        btB = findViewById(R.id.bt_B);
        tvA = findViewById(R.id.tv_a);
        tvB = findViewById(R.id.tv_b);
        tvC = findViewById(R.id.tv_c);

        // Sends the PON OLT transmit-enable signal with 0x00 as the screen opens; onDestroy sends
        // it again with 0x01, so the pair brackets this screen's lifetime.
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonOltTxEnableRequestSignal((byte) 0x00));
        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);


        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setLabelCount(10);//x轴上要显示的标签数
        xAxis.enableGridDashedLine(10f, 10f, 0f);//x轴网格，除X轴零线之外的线为虚线（长为10f,间隔10f,起始位置为0f）
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴显示在折线图的下方
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);//设置右侧Y轴不显示
        rightAxis.enableGridDashedLine(10f, 10f, 0f);//y轴网格，除Y轴零线之外的线为虚线（长为10f,间隔10f,起始位置为0f）
        mLineChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);// 左侧设置虚线
        // Pins the left axis at zero so the trace's y range always starts from 0.
        mLineChart.getAxisLeft().setAxisMinimum(0);


        smartTable = findViewById(R.id.otdr_bottom_view);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        smartTable.measure(width, height);
        smartTable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        mLineChart.setDescription(description);

        // The renderer reports both cursor arrays together; storing them before updateLine lets
        // each readout show whichever lines are already known.
        mLineChart.setLineDataCallBack(new MyLineChartRenderer.LineDataCallBack() {
            @Override
            public void onData(Float[] a, Float[] b) {
                ALine = a;
                BLine = b;
                updateLine();
            }
        });
        // 初始化表格控件
        smartTable = findViewById(R.id.otdr_bottom_view);
        // Created here because the only-result listener at the end of onCreate is attached to this
        // instance; the start button makes a new one only if this field is null.
        otdrOperation = new OtdrOperation();


        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh non-cancellable dialog per press, captured by the listener below; every
                // outcome callback dismisses it, so the screen stays blocked until one of them
                // fires.
                ProgressDialog finalProgressDialog = new ProgressDialog(OTDRActivity.this);
                finalProgressDialog.setTitle(R.string.tips);
                finalProgressDialog.setCanceledOnTouchOutside(false);
                finalProgressDialog.setCancelable(false);
                finalProgressDialog.setMessage(getString(R.string.tip_testing_wait));
                finalProgressDialog.show();
                if (otdrOperation == null) {
                    otdrOperation = new OtdrOperation();
                }

                // Registered before startTest is called, with this press's dialog captured, so the
                // callbacks of this test can close it.
                otdrOperation.setOtdrOperationListener(new OtdrOperation.OtdrOperationListener() {
                    @Override
                    public void getOtdrResultRawData(List<OTDREntry> list, final int endPoint) {
                        LogUtils.e(">>>>>>绘制曲线" + list.size());
                        // The trace is kept in two forms: Entry objects for the MPAndroidChart
                        // LineData, and {x, y} Float pairs for the custom chart's own setData
                        // overload.
                        myEntries = new ArrayList<>();
                        for (OTDREntry a : list) {
                            Entry entry = new Entry();
                            entry.setX(a.getX());
                            entry.setY(a.getY());
                            myEntries.add(entry);
                        }
                        List<Float[]> floats = new ArrayList<>();
                        for (OTDREntry a : list) {
                            floats.add(new Float[]{a.getX(), a.getY()});
                        }
                        mLineChart.setData(floats);
                        LineDataSet set = new LineDataSet(myEntries, "OTDR");
                        set.setDrawCircles(false);//不画点
                        set.setColor(Color.parseColor("#191970"));
                        set.setLineWidth(1.5f);
                        set.setHighLightColor(Color.RED);
                        set.setDrawHighlightIndicators(false);

                        LineData data = new LineData(set);
                        mLineChart.setData(data);
                        mLineChart.invalidate();//刷新
                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }

                        // Stores the point count, then posts the x zoom to the UI thread with that
                        // count and the endPoint the device reported.
                        length = data.getEntryCount();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OTDRUtil.chartXZoom(mLineChart, length, endPoint);
                            }
                        });

                    }

                    @Override
                    public void getOtdrCalulationResultData(ArrayList<OTDREvents> list, List<Float[]> events, int chartIndex, int endState) {
                        LogUtils.e(">>>>>>更新表格");
                        // Copies each OTDREvents into an Events row with the same six values, the
                        // shape the table columns read.
                        List<Events> templist = new ArrayList<>();
                        for (OTDREvents temp : list) {
                            Events events_temp = new Events(temp.nomber, temp.type, temp.distance, temp.loss, temp.relflect, temp.tLoss);
                            templist.add(events_temp);
                        }
                        // The last event supplies the summary, so its total loss and distance fill
                        // the text fields; the list is read as holding at least one event.
                        Events tloss = templist.get(templist.size() - 1);
                        tvTLoss.setText(tloss.tLoss + " dB");
                        tvDistance.setText(tloss.distance + " m");
                        tvEnd.setText(getType(endState));


                        // setTableData also rewrites each row's type text to a localized string
                        // before building the table.
                        setTableData(templist);
                        ToastUtil.getInstance().toastShowS(getString(R.string.tip_get_success));
                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }
                        // Each pair holds a chart position at [0] and a value at [1]. The position
                        // minus chartIndex picks the trace point whose y replaces the value, then
                        // x is shifted by chartIndex plus 4 and scaled by the getDSP factor.
                        // Example: position 120 with chartIndex 20 reads myEntries[100].y, and x
                        // becomes 96 times the factor; pairs past the trace end keep their values.
                        if (myEntries.size() > 0) {
                            for (Float[] events_temp : events) {
                                int nomber = (int) events_temp[0].floatValue() - chartIndex;
                                if (nomber < myEntries.size()) {
                                    events_temp[1] = myEntries.get(nomber).getY();
                                    events_temp[0] = events_temp[0] - chartIndex - 4;
                                    events_temp[0] = events_temp[0] * OTDRUtil.getDSP(299792485L, 14685L, 400L);

                                }
                            }
                        }

                        // Hands the pairs, edited in place, to the chart to draw the event
                        // markers.
                        mLineChart.setPoint(events);
                    }

                    @Override
                    public void error(int errorId, String message) {

                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }
                        ToastUtil.getInstance().toastShowL(message);
                    }

                    @Override
                    public void requestTimeOut() {
                        ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                        //超时重置状态
                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        ToastUtil.getInstance().toastShowS("蓝牙连接断开");
                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }
                    }
                });

                otdrOperation.startTest(true);
            }
        });


        // A and B toggle which cursor line the chart moves and exclude each other. Example: with A
        // on (flag 1), pressing B sets flag 2 and turns B red, then clears A's highlight; pressing
        // B again sets flag 0 and leaves no line selected.
        btA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isA) {
                    btA.setTextColor(Color.parseColor("#000000"));
                    isA = false;
                    mLineChart.setLineFlag(0);
                } else {
                    btA.setTextColor(Color.parseColor("#1E90FF"));
                    isA = true;
                    mLineChart.setLineFlag(1);
                }
                if (isB) {
                    btB.setTextColor(Color.parseColor("#000000"));
                    isB = false;
                }
            }
        });
        // Mirror of the A handler, using flag 2 and red text, and clearing A instead.
        btB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isB) {
                    btB.setTextColor(Color.parseColor("#000000"));
                    isB = false;
                    mLineChart.setLineFlag(0);
                } else {
                    btB.setTextColor(Color.parseColor("#FF0000"));
                    isB = true;
                    mLineChart.setLineFlag(2);
                }
                if (isA) {
                    btA.setTextColor(Color.parseColor("#000000"));
                    isA = false;
                }
            }
        });


        //存储过程记录的数据
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otdrOperation != null) {
                    // The file name is the current epoch millisecond count plus .txt, so each save
                    // gets a new name.
                    String bluetoothArray = otdrOperation.getChartData();
                    Date date = new Date();
                    long time = date.getTime();
                    String fileName = time + ".txt";
                    // The directory path ends in a slash because saveDataToFile joins it to the
                    // file name by plain concatenation.
                    saveBluetoothData(bluetoothArray, Environment.getExternalStorageDirectory().getAbsolutePath() + "/guangwei/data/", fileName);
                }
            }
        });

        //切换数据与曲线显示页
        findViewById(R.id.otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the chart with its flag row and the result layout; after each
                // press exactly one of the two is visible.
                if (mLineChart.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_flag).setVisibility(View.GONE);
                    mLineChart.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_flag).setVisibility(View.VISIBLE);
                    mLineChart.setVisibility(View.VISIBLE);
                    llResult.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.btn_otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testTimes = 0;
                // Unlike the start button, this uses the progressDialog field, which the
                // only-result listener registered below dismisses.
                progressDialog = new ProgressDialog(OTDRActivity.this);
                progressDialog.setTitle(R.string.tips);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.tip_testing_wait));
                progressDialog.show();
                // Requests only the end state; the answer arrives through the listener set at the
                // end of onCreate.
                otdrOperation.startOnlyResult();
            }
        });

        // Registered once, on the instance created earlier in onCreate, and shares the
        // progressDialog field with the button above.
        otdrOperation.setOtdrOnlyResultOperationListener(new OtdrOperation.OtdrOnlyResultOperationListener() {
            @Override
            public void getOtdrCalulationResultData(int endState) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getType turns the end-state code into the label shown in the end field.
                tvEnd.setText(getType(endState));
            }

            @Override
            public void error(int errorId, String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.getInstance().toastShowL(message);
            }

            @Override
            public void requestTimeOut() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                //超时重置状态
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void bluetoothDisconnect() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the transmit signal with 0x01 and then closes the operation as the screen is
        // destroyed.
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonOltTxEnableRequestSignal((byte) 0x01));
        if (otdrOperation != null) {
            otdrOperation.close();
        }
    }


    /**
     * 显示表格中的数据
     *
     * @param dataList 解析出来的数据
     */
    private void setTableData(List<Events> dataList) {
        // Rows are changed in place: the four known type strings become localized resource
        // strings, and any other value stays as it is.
        for (Events temp : dataList) {
            if ("开始".equals(temp.type)) {
                temp.type = getResources().getString(R.string.otdr_start);
            } else if ("结束".equals(temp.type)) {
                temp.type = getResources().getString(R.string.otdr_end);
            }else if ("反射事件".equals(temp.type)) {
                temp.type = getResources().getString(R.string.otdr_reflex);
            }else if ("非反射事件".equals(temp.type)) {
                temp.type = getResources().getString(R.string.otdr_non_reflex);
            }
        }
        // Each column's second argument is the field name SmartTable reads from every Events row,
        // so it must match the field in Events exactly; the headers come from resources.
        Column<String> id = new Column<>(getString(R.string.otdr_no), "nomber");
        Column<String> name = new Column<>(getString(R.string.otdr_type), "type");
        Column<String> age = new Column<>(getString(R.string.otdr_distance), "distance");
        Column<String> height = new Column<>(getString(R.string.otdr_loss), "loss");
        Column<String> weight = new Column<>(getString(R.string.otdr_relflect), "relflect");
        Column<String> rdate = new Column<>(getString(R.string.otdr_tLoss), "tLoss");
        TableData<Events> dDbMsGTableData = new TableData<>("", dataList, id, name, age, height, weight, rdate);
        smartTable.setTableData(dDbMsGTableData);
        // Hides the row and column sequence numbers and the table title, then redraws with the new
        // data.
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setShowTableTitle(false);// 设置为false，则不显示
        smartTable.invalidate();
    }

    /**
     * 存储曲线数据，无数据时给出提示
     *
     * @param bluetoothArray 要存储的数据
     * @param filePath       文件路径
     * @param fileName       文件名
     */
    private void saveBluetoothData(String bluetoothArray, String filePath, String fileName) {
        // Null or empty data only shows the no-data toast; an exception thrown by the write shows
        // the save-failure toast.
        if (bluetoothArray != null && bluetoothArray.length() > 0) {
            try {
                saveDataToFile(bluetoothArray, filePath, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_save_failure));
            }
        } else {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_not_data));
        }
    }

    /**
     * 存储数据到文件
     *
     * @param data     要存储的数据
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public void saveDataToFile(String data, String filePath, String fileName) {
        // getPath drops the trailing slash for the folder check, while the file below is built
        // from filePath plus fileName and so relies on that slash.
        if (!isFolderExists(new File(filePath).getPath())) {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));
            return;
        }
        File file = new File(filePath + fileName);
        BufferedWriter bw = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            // This replaces any existing file. The success toast appears before close, and an
            // IOException is printed and shows the failure toast.
            bw.write(data);
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_save_in) + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_save_failure));
        } finally {
            try {
                if (bw != null) {
                    // Closing the writer flushes the buffered text to the file; a failure here is
                    // only printed.
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断SD卡上的文件夹是否存在。不存在则创建文件夹
     *
     * @param strFolder 文件夹
     * @return 是否存在
     */
    private static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        // Returns true when the folder already exists or mkdirs creates it with its parents, and
        // false only when creation fails.
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Each readout updates only once its line is known, and A-B needs both. Example: A at
     * (1200.456, 3.2) and B at (800.1, 2.0) show A-B as 400.36m, 1.2db after rounding.
     */
    private void updateLine() {
        if (ALine != null) {
            tvA.setText("   A:" + getFloat(ALine[0]) + "m, " + getFloat(ALine[1]) + "db");
        }

        if (BLine != null) {
            tvB.setText("   B:" + getFloat(BLine[0]) + "m, " + getFloat(BLine[1]) + "db");
        }

        if (ALine != null && BLine != null) {
            tvC.setText("A-B:" + getFloat(ALine[0] - BLine[0]) + "m, " + getFloat(ALine[1] - BLine[1]) + "db");
        }
    }

    private float getFloat(float temp) {
        // new BigDecimal(float) takes the float's exact binary value, which is then rounded half
        // up to two decimals, e.g. 12.3456f gives 12.35.
        BigDecimal result = new BigDecimal(temp);
        temp = result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return temp;
    }


    /**
     * Maps end-state codes 0 to 4 and 99 to 102 to fixed labels; any other code returns an empty
     * string.
     */
    private String getType(int type) {
        String temp = "";
        switch (type) {
            case 0:
                temp = "脱落";
                break;
            case 1:
                temp = "有猫";
                break;
            case 2:
                temp = "镜子";
                break;
            case 3:
                temp = "断纤";
                break;
            case 4:
                temp = "光纤未连接";
                break;
            case 99:
                temp = "脱落（清洁接头)";
                break;
            case 100:
                temp = "有猫（清洁接头）";
                break;
            case 101:
                temp = "镜子（清洁接头）";
                break;
            case 102:
                temp = "断纤（清洁接头）";
                break;
        }
        return temp;
    }
}
