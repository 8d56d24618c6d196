/*
 * Hosts an OTDR trace screen in a full-screen layout that keeps the display on. Its buttons toggle
 * the A/B line state, the event list and the simple/chart display on the detail view, while a
 * high-accuracy location client records the latest coordinates. A successful result for request
 * code 100 supplies a space-separated parameter string, which resets the chart state and marks a
 * test as started. Location updates start in initView and stop in onDestroy.
 */
package com.brarero.otdr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brarero.otdr.model.ODTRChartDTO;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRParamsUtils;
import com.brarero.otdr.utils.SORFileUtils;
import com.brarero.otdr.utils.TipDialogUtil;
import com.brarero.otdr.widget.OTDRDetailView;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class OTDRDetailsActivity extends BaseActivity {

    private byte[] bluetoothArray = null;

    @BindView(R2.id.odv_view)
    OTDRDetailView odvView;
    @BindView(R2.id.otdr_auto)
    Button otdrAuto;
    @BindView(R2.id.otdr_start)
    Button otdrStart;
    @BindView(R2.id.bt_A)
    Button btA;
    @BindView(R2.id.bt_B)
    Button btB;
    @BindView(R2.id.btn_save)
    Button btnSave;
    @BindView(R2.id.otdr_result)
    Button otdrResult;
    @BindView(R2.id.otdr_event)
    Button otdrEvent;
    @BindView(R2.id.ll_v)
    LinearLayout llV;

    /**
     * At most one of these is true, because pressing either button clears the other.
     */
    boolean isA = false;
    boolean isB = false;

    int testTime = 0;
    int nowTestTime = 0;
    /**
     * Empty until the first successful location fix.
     */
    String strLatitude = "";
    String strLongitude = "";

    OTDRLightEyeParamsModel eyeParamsModel;

    MProgressBarDialog mProgressBarDialog;
    GetOtdrCalulationResultDataReply tempResult;
    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Set to true when a new parameter set arrives in onActivityResult.
     */
    public boolean isStart = false;

    private int testType = 0;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_otdr_detail);
        // On API 28 and up the layout extends into short-edge display cutouts, so the full-screen
        // content is not letterboxed.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Binds after setContentView so the annotated views exist; initView and initListener then
        // use them.
        ButterKnife.bind(this);
        initView();
        initListener();
    }

    private void initView() {
        // Toggles A: turning it on sets line state 1 and a fixed highlight color, turning it off
        // sets state 0. For example, with B active, pressing A sets state 1, turns B black and
        // clears isB, so only A stays selected.
        btA.setOnClickListener(view -> {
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

        // Mirrors the A handler, using line state 2.
        btB.setOnClickListener(view -> {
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

        otdrEvent.setOnClickListener(view -> {
            // Compares against 0, the value of View.VISIBLE: a visible list is hidden and a hidden
            // one is shown, and the label switches to the opposite action.
            if (odvView.getEventListVisiable() == 0) {
                otdrEvent.setText(getString(R.string.title_show_events));
                odvView.setEventListVisiable(View.GONE);
            } else {
                otdrEvent.setText(getString(R.string.tip_hide_event));
                odvView.setEventListVisiable(View.VISIBLE);
            }
        });
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(aMapLocationListener);

        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Updates every 2000 ms, and each successful fix overwrites the stored coordinates.
        mLocationOption.setInterval(2 * 1000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs at least eight space-separated tokens with integers at indexes 4 and 7. Fewer
        // tokens throw ArrayIndexOutOfBoundsException, and non-numeric tokens throw
        // NumberFormatException.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String params = data.getStringExtra("params");
            TipDialogUtil.getInstance().tipShowLoading(this, getResources().getString(R.string.tip_otdr_ready));
            // Clears the chart, result and buffers from a previous run before the new one begins.
            odvView.clearChartData();
            tempResult = null;
            firstList = new ArrayList<>();
            secondList = new ArrayList<>();
            bluetoothArray = null;
            String[] strings = params.split(" ");
            testTime = Integer.valueOf(strings[4]);
            isStart = true;
            testType = Integer.valueOf(strings[7]);
            // Falls back to a default model when no stored parameters exist.
            eyeParamsModel = OTDRParamsUtils.getInstance().getOtdrParams();
            if (eyeParamsModel == null) {
                eyeParamsModel = new OTDRLightEyeParamsModel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic updates so the client does not keep running after the screen is gone.
        mlocationClient.stopLocation();
    }

    private void initListener() {
        otdrStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        otdrResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                    // Switches between the two display modes by passing View.GONE
                                    // or View.VISIBLE based on the current mode, and relabels the
                                    // button to match.
                                    if (odvView.getSimpleModel()) {
                        otdrResult.setText(R.string.otdr_chart);
                        odvView.setSimpleModel(View.GONE);
                    } else {
                        otdrResult.setText(R.string.otdr_sample);
                        odvView.setSimpleModel(View.VISIBLE);
                    }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns a date stamp as year_month_day with zero-padded month and day, using the default
     * locale.
     */
    public static String getNowDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        return formatter.format(currentTime);
    }

    //声明AMapLocationListener接口对象
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Null fixes and fixes with an error code are ignored, so the last good coordinates
            // are kept.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    strLatitude = String.valueOf(amapLocation.getLatitude());
                    strLongitude = String.valueOf(amapLocation.getLongitude());
                }
            }
        }
    };

    Timer timer = null;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When run, this reports a timeout only if the progress dialog is still on screen,
            // then closes it.
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_timeout));
                mProgressBarDialog.dismiss();
            }
        }
    };

    private void updateChart(SORFileUtils.CSorFileBase fileBase) {


    }


}
