/*
 * Runs an OTDR measurement through an OtdrOperation and shows the trace and its events in an
 * OTDRDetailView. The start button opens the settings screen for request 100. onActivityResult
 * then parses the returned parameter string, clears earlier results and calls setOtdrReg; when the
 * registration listener reports back, newStartTest(true) starts the test. The result listener
 * stores the entries and calculation reply that the save button turns into a .sor file; both are
 * nulled at each new test. Other buttons toggle the A and B cursors, the event list and the simple
 * or chart display.
 */
package com.brarero.foh_100.mvp.otdr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FileIOUtils;
import com.brarero.foh_100.R;
import com.brarero.otdr.model.ODTRChartDTO;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRParamsUtils;
import com.brarero.otdr.utils.OTDRUtil;
import com.brarero.otdr.utils.TipDialogUtil;
import com.brarero.otdr.utils.ToSorUtils;
import com.brarero.otdr.widget.OTDRDetailView;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.operation.OtdrOperation;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.ToastUtil;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOTDRActivity extends AppCompatActivity {
    @BindView(R.id.otdr_result)
    Button otdrResult;
    private OtdrOperation otdrOperation;
    List<OTDREntry> myEntries;
    NewOtdrCalulationResultDataReply myReply;
    @BindView(R.id.odv_view)
    OTDRDetailView odvView;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.bt_A)
    Button btA;
    @BindView(R.id.bt_B)
    Button btB;
    /**
     * The A and B handlers keep at most one of these true; each mirrors whether its cursor button
     * is highlighted and which line state the chart was given.
     */
    boolean isA = false;
    boolean isB = false;
    @BindView(R.id.otdr_start)
    Button otdrStart;
    @BindView(R.id.otdr_auto)
    Button otdrAuto;
    @BindView(R.id.otdr_event)
    Button otdrEvent;
    @BindView(R.id.ll_v)
    LinearLayout llV;
    /**
     * testTime is the test length in seconds taken from the settings string; nowTestTime counts
     * countdown ticks in showProgress.
     */
    int testTime = 0;
    public boolean isStart = false;
    MProgressBarDialog mProgressBarDialog;
    Timer timer = null;
    int nowTestTime = 0;
    Handler handler = new Handler();
    /**
     * Timeout check posted 10 s after the countdown ends: it reports a timeout only if the
     * progress dialog is still open, that is if nothing has dismissed it by then.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                TipDialogUtil.getInstance().tipShowFail(NewOTDRActivity.this,getString(R.string.tip_timeout));
                mProgressBarDialog.dismiss();
            }
        }
    };
    GetOtdrCalulationResultDataReply tempResult;
    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;
    OTDRLightEyeParamsModel eyeParamsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_otdr_activity);
        ButterKnife.bind(this);


        // A close function message goes to the service before the operation is created; onDestroy
        // later calls startGetData on the application engine.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        otdrOperation = new OtdrOperation();

        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewOTDRActivity.this, OTDRSettingActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // Tapping A toggles it: on highlights it and sets line state 1, off restores black and
        // state 0. B is un-highlighted either way without another setLineState call, since A's
        // branch already set the state; B's handler mirrors this with state 2.
        btA.setOnClickListener(v -> {
            if (isA) {
                btA.setTextColor(getResources().getColor(R.color.black));
                isA = false;
                odvView.setLineState(0);
            } else {
                btA.setTextColor(Color.parseColor("#1E90FF"));
                isA = true;
                odvView.setLineState(1);
            }
            if (isB) {
                btB.setTextColor(getResources().getColor(R.color.black));
                isB = false;
            }
        });

        btB.setOnClickListener(v -> {
            if (isB) {
                btB.setTextColor(getResources().getColor(R.color.black));
                isB = false;
                odvView.setLineState(0);

            } else {
                btB.setTextColor(Color.parseColor("#FF0000"));
                isB = true;
                odvView.setLineState(2);
            }
            if (isA) {
                btA.setTextColor(getResources().getColor(R.color.black));
                isA = false;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs a finished result: myEntries and myReply are set only by the result
                // listener and are reset when a new test starts.
                if (otdrOperation == null) return;
                if (myEntries != null && myReply != null) {
                    // getDSP gives the distance per sample from the index scaled by 10000 and
                    // truncated (1.4682 becomes 14682) and the truncated sampling frequency;
                    // multiplied by the entry count this is the trace length in metres.
                    float mSpot = OTDRUtil.getDSP(299792458L, ((int) (myReply.Index_N * 10000)), (int) myReply.Sample_freaq);
                    mSpot = mSpot * myEntries.size();

                    float mSpotKm = mSpot / 1000;


                    int range = 0;
                    String rangeUnit = "";
                    // Short traces are rounded to the nearest 100 m and longer ones to whole km:
                    // 640 m gives 600 "m", and 2600 m gives 3 "km".
                    if (mSpotKm < 1) {
                        range = Math.round(mSpot / 100f) * 100;
                        rangeUnit = "m";
                    } else {
                        range = Math.round(mSpotKm);
                        rangeUnit = "km";
                    }
                    int samples[] = new int[myEntries.size()];

                    for (int i = 0; i < myEntries.size(); i++) {
                        // Each chart value is scaled by 1000, truncated and subtracted from 65535:
                        // a y of 12.5 becomes 65535 - 12500 = 53035.
                        samples[i] = 65535 - (int) (myEntries.get(i).getY() * 1000);
                    }
                    // The reply's event arrays and fit parameters are copied into the SOR events
                    // bean together with the range just computed.
                    ToSorUtils.EventsBean eventsBean = new ToSorUtils.EventsBean();
                    eventsBean.Event_Array = myReply.Event_Array;
                    eventsBean.Event_Hight = myReply.Event_Hight;
                    eventsBean.Event_type = myReply.Event_type;
                    eventsBean.Event_Loss = myReply.Event_Loss;
                    eventsBean.Event_End_Array = myReply.Event_End_Array;
                    eventsBean.Index_N = myReply.Index_N;
                    eventsBean.Line_k = myReply.Line_k;
                    eventsBean.Link_Type = myReply.Link_Type;
                    eventsBean.pulseWidth = myReply.pulseWidth;
                    eventsBean.Reflect_Type = myReply.Reflect_Type;
                    eventsBean.paramLen = myReply.paramLen;
                    eventsBean.Sample_freaq = myReply.Sample_freaq;
                    eventsBean.wavelength = myReply.wavelength;
                    eventsBean.Total_Loss = myReply.Total_Loss;
                    eventsBean.range = range;
                    eventsBean.rangeUnit = rangeUnit;
                    eventsBean.Valid_Num = myReply.Valid_Num;
                    byte[] writer = ToSorUtils.getInstance().buildToSor(samples, eventsBean);
                    // The file is named after the current time in milliseconds, so each save
                    // writes a new file in the data folder under external storage.
                    String times = new Date().getTime() + ".sor";
                    File fileFromBytesByChannel = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/guangwei/data/",
                            times);
                    boolean successs = FileIOUtils.writeFileFromBytesByChannel(fileFromBytesByChannel, writer, true);
                    if (successs) {
                        ToastUtil.getInstance().toastShowL(getString(R.string.tip_save_in) + fileFromBytesByChannel.getAbsolutePath());
                    } else {
                        ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));
                    }
                } else {
                    ToastUtil.getInstance().toastShowS(getString(R.string.tip_not_data));
                }


            }
        });

        // The button text names the next action: while the list is visible the button offers to
        // show it again after hiding it, and otherwise offers to hide it after showing it.
        otdrEvent.setOnClickListener(view -> {
            if (odvView.getEventListVisiable() == View.VISIBLE) {
                otdrEvent.setText(getString(R.string.title_show_events));
                odvView.setEventListVisiable(View.GONE);
            } else {
                otdrEvent.setText(getString(R.string.tip_hide_event));
                odvView.setEventListVisiable(View.VISIBLE);

            }
        });

        otdrResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the display mode: the text switches between the chart and
                // sample labels as the simple view is hidden or shown.
                if (odvView.getSimpleModel()) {
                    otdrResult.setText(R.string.otdr_chart);
                    odvView.setSimpleModel(View.GONE);
                } else {
                    otdrResult.setText(R.string.otdr_sample);
                    odvView.setSimpleModel(View.VISIBLE);
                }

            }
        });


        otdrOperation.setNewOtdrOperationListener(new OtdrOperation.NewOtdrOperationListener() {
            @Override
            public void getOtdrCalulationResultData(List<OTDREntry> entries, NewOtdrCalulationResultDataReply otdrCalulationResultDataReply) {
                myEntries = entries;
                myReply = otdrCalulationResultDataReply;
                TipDialogUtil.getInstance().dismiss();
                // The view gets its own list holding the same entries, so it does not share the
                // list object kept in myEntries for saving.
                List<OTDREntry> newEntries = new ArrayList<>();
                newEntries.addAll(entries);
                odvView.setOtdrData(newEntries, otdrCalulationResultDataReply, eyeParamsModel);
            }

            @Override
            public void error(int i, String s) {
                // Each failure callback, here and in the registration listener, dismisses the
                // loading tip as well as showing a message.
                TipDialogUtil.getInstance().dismiss();
                ToastUtil.getInstance().toastShowL(s);
            }

            @Override
            public void requestTimeOut() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                TipDialogUtil.getInstance().dismiss();
            }

            @Override
            public void bluetoothDisconnect() {
                ToastUtil.getInstance().toastShowS(getString(R.string.bt_disconnect));
                TipDialogUtil.getInstance().dismiss();
            }
        });

        otdrOperation.setOtdrRegListener(new OtdrOperation.OtdrRegListener() {
            @Override
            public void onResult() {
                TipDialogUtil.getInstance().dismiss();
                // The test itself starts only after the registration set up in onActivityResult
                // reports back.
                otdrOperation.newStartTest(true);

            }

            @Override
            public void timeout() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                TipDialogUtil.getInstance().dismiss();
            }

            @Override
            public void bluetoothDisconnect() {
                ToastUtil.getInstance().toastShowS(getString(R.string.bt_disconnect));
                TipDialogUtil.getInstance().dismiss();

            }
        });


    }


    private void showProgress() {
        // A new dialog is built on each call and any earlier timer is cancelled, so only one
        // countdown runs.
        mProgressBarDialog = new MProgressBarDialog.Builder(this)
                .setStyle(1)
                .build();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // The first tick closes the loading tip, handing over to the countdown dialog.
                if (nowTestTime == 0) {
                    TipDialogUtil.getInstance().dismiss();
                }
                runOnUiThread(() -> {
                    // Progress is drawn on the UI thread: with testTime 15 and nowTestTime 3 it
                    // shows 20% and 12 s left, then increments the counter.
                    mProgressBarDialog.showProgress(nowTestTime * 100 / testTime, getString(R.string.tip_countdown) + (testTime - nowTestTime) + "s");
                    nowTestTime++;
                });
                // Once the counter reaches testTime the timer stops and the timeout check is
                // scheduled 10 s later.
                if (nowTestTime >= testTime) {
                    timer.cancel();
                    handler.postDelayed(runnable, 10000);
                }
            }
        };
        nowTestTime = 0;
        // The counter is reset before scheduling; the first tick comes after 3.8 s, then one per
        // second.
        timer.schedule(timerTask, 3800, 1000);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings screen started with request code 100 leads here; its "params" extra is
        // a space-separated string.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String temp = data.getStringExtra("params");
            TipDialogUtil.getInstance().tipShowLoading(NewOTDRActivity.this,getResources().getString(R.string.tip_testing_wait));

            // The previous chart and stored results are cleared first, so a save during the new
            // test finds no data.
            odvView.clearChartData();
            tempResult = null;
            myEntries = null;
            myReply = null;
            firstList = new ArrayList<>();
            secondList = new ArrayList<>();
            String[] params = temp.split(" ");
            // Field 4 serves both as the countdown length and as an argument to setOtdrReg.
            testTime = Integer.valueOf(params[4]);
            int type;
            // The registration type is 1 when field 7 equals 4444 and 2 for any other value.
            if (Integer.valueOf(params[7]) == 4444) {
                type = 1;
            } else {
                type = 2;
            }
            // The arguments are the type, field 0, a fixed 0, field 2 divided by 1000 in integer
            // arithmetic (2500 gives 2), then fields 3, 4 and 5.
            otdrOperation.setOtdrReg(type, Integer.valueOf(params[0]), 0, Integer.valueOf(params[2]) / 1000, Integer.valueOf(params[3]), Integer.valueOf(params[4]), Integer.valueOf(params[5]));
            isStart = true;
            // Saved eye parameters are read, or defaults created, for the result listener to pass
            // to the view along with the next trace.
            eyeParamsModel = OTDRParamsUtils.getInstance().getOtdrParams();
            if (eyeParamsModel == null) {
                eyeParamsModel = new OTDRLightEyeParamsModel();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The operation is closed before the application engine's startGetData is called.
        if (otdrOperation != null) {
            otdrOperation.close();

        }
        ApplicationEngine.getInstance().startGetData();
    }

    private void saveBluetoothData(String string, String dir, String fileName) {
        // Null or empty text only shows the no-data toast; any exception from writing shows the
        // save-failure toast.
        if (string != null && string.length() > 0) {
            try {
                saveDataToFile(string, dir, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_save_failure));
            }
        } else {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_not_data));
        }

    }

    /**
     * write data to file
     *
     * @param data     write data
     * @param dir      file path
     * @param fileName file name
     */

    public void saveDataToFile(String data, String dir, String fileName) {
        // if folder not exist auto to built
        if (!isFolderExists(new File(dir).getPath())) {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));
            return;
        }
        // Directory and name are joined by plain concatenation, so dir must end with a separator.
        File file = new File(dir + fileName);
        BufferedWriter bufWriter = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bufWriter = new BufferedWriter(new OutputStreamWriter(fos));
            bufWriter.write(data);
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_save_in) + file.getAbsolutePath());
        } catch (IOException e) {
            // Write errors are only printed, with no toast; the close in finally also flushes the
            // buffered text to the file.
            e.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Creates the folder and any missing parents; returns false only when the folder is absent and
     * mkdirs fails.
     */
    private static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
