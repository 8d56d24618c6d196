/*
 * Shows one OTDR measurement in three forms: a line chart of the trace, a table of its events, and
 * a strip of event markers with a detail panel for the selected event. Data enters through
 * setOtdrData (a live device reply) or setSorData (a parsed SOR file). Each converts the samples
 * to chart points, turns the events into table rows and marker points, and ends in setTableData.
 * setTableData rebuilds tempList, grades every event, sets PASS or FAIL and lays out the strip.
 * Row clicks, strip selection and the chart's cursor callback then share tempList and stripEvents
 * to keep the table, chart zoom, strip and detail panel in step.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.otdr.R;
import com.brarero.otdr.adapter.OTDREventAdapter;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRUtil;
import com.brarero.otdr.utils.SORFileUtils;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout is inflated once by the constructors. Every public method assumes initView has run,
 * so the bound views and the adapter exist.
 */
public class OTDRDetailView extends LinearLayout {

    Context context;
    @BindView(R.id.tv_tloss_total)
    TextView tv_tloss_total;
    @BindView(R.id.tv_distance_total)
    TextView tv_distance_total;
    @BindView(R.id.ll_result_total)
    LinearLayout ll_result_total;
    @BindView(R.id.iv_per)
    ReplaceSelectorImageView ivPer;
    @BindView(R.id.iv_next)
    ReplaceSelectorImageView ivNext;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.mLineChart)
    MyLineChart mLineChart;
    @BindView(R.id.llResult)
    LinearLayout llResult;

    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.tvEvent)
    TextView tvEvent;
    @BindView(R.id.tvRange)
    TextView tvRange;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvTloss)
    TextView tvTloss;
    @BindView(R.id.tvEndEvents)
    TextView tvEndEvents;
    @BindView(R.id.tvEndDistance)
    TextView tvEndDistance;
    @BindView(R.id.tvEndTloss)
    TextView tvEndTloss;

    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.ll_detail)
    LinearLayout llDetail;

    @BindView(R.id.lv_list)
    ListView lvList;

    @BindView(R.id.tvAbLoss)
    TextView tvAbLoss;
    @BindView(R.id.tvAbAtten)
    TextView tvAbAtten;
    @BindView(R.id.tvAbDistance)
    TextView tvAbDistance;
    @BindView(R.id.tvWavelength)
    TextView tvWavelength;
    @BindView(R.id.tvPulseWidth)
    TextView tvPulseWidth;

    @BindView(R.id.tvDistanceUnit)
    TextView tvDistanceUnit;
    @BindView(R.id.tvWavelength1)
    TextView tvWavelength1;


    @BindView(R.id.osv_view)
    OtdrSimpleChartView osvView;
    @BindView(R.id.osd_view)
    OtdrSimpleDetailView osdView;

    /**
     * Holds one SORFileUtils.Event per event of the last loaded trace. setOtdrData fills it with
     * codes only; setSorData replaces it with the file's own event list.
     */
    List<SORFileUtils.Event> myEventsArray = new ArrayList<>();

    public OTDRDetailView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OTDRDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OTDRDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Every constructor calls this. The bind must come before any use of the annotated fields, and
     * setTableData(null, 0f) must run after it so the adapter and the header row exist before any
     * data arrives.
     */
    private void initView() {
        // With a null parent the layout's root layout_* attributes are not applied, so addView
        // below gives it default LinearLayout parameters.
        View root = LayoutInflater.from(context).inflate(R.layout.module_otdr_chart, null);
        ButterKnife.bind(this, root);
        this.addView(root);

        Description des = new Description();
        des.setText("");
        mLineChart.setDescription(des);
        mLineChart.setBackgroundColor(Color.parseColor("#0A142B"));
        Legend legend = mLineChart.getLegend();
        legend.setEnabled(false);
        mLineChart.setDrawBorders(true);
        mLineChart.setBorderWidth(1f);
        mLineChart.setBorderColor(Color.parseColor("#999999"));

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setLabelCount(10);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#FBF83A"));


        // Only the left axis is used. It is fixed to the range 0 to 40 with eight labels, so
        // traces above 40 are clipped rather than rescaled.
        YAxis AxisRight = mLineChart.getAxisRight();
        AxisRight.setEnabled(false);
        AxisRight.setDrawLabels(false);
        AxisRight.setDrawGridLines(false);
        AxisRight.enableGridDashedLine(10f, 10f, 0f);
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setAxisMaximum(40f);
        leftAxis.setTextColor(Color.parseColor("#FBF83A"));
        leftAxis.setLabelCount(8);
        mLineChart.getAxisLeft().setAxisMinimum(0f);

        // Builds a table with only the header row. It creates the adapter and leaves the state
        // text at PASS.
        setTableData(null, 0f);
        // An empty data set is attached so the chart has a LineData object before the first trace
        // is loaded.
        LineDataSet set = new LineDataSet(new ArrayList<Entry>(), "OTDR");
        set.setDrawCircles(false);
        LineData data = new LineData(set);

        mLineChart.setData(data);
        mLineChart.invalidate();

        // The chart reports the two cursor lines here as {x, y} pairs. Both are stored and the A–B
        // readout is redrawn.
        mLineChart.setLineDataCallBack(new MyLineChartRenderer.LineDataCallBack() {
            @Override
            public void onData(Float[] a, Float[] b) {
                ALine = a;
                BLine = b;
                updateLine();
            }
        });

        // The previous and next arrows only move the strip's selection. The strip's select
        // callback below then updates the table and detail panel.
        ivPer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                osvView.preEvent();
            }
        });

        ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                osvView.nextEvent();
            }
        });

        // position indexes stripEvents, or is -1 for no selection. The matching tempList row is
        // found by object identity in the list. If nothing is selected, row 0 is used, and
        // setOTDRDetail(0) clears the detail panel.
        osvView.setSelectCallBack(new OtdrSimpleChartView.SelectCallBack() {
            @Override
            public void selected(int position) {
                for (OTDREvents otdrEvents : tempList) {
                    otdrEvents.isSelected = false;
                }
                int row = position > -1 ? tempList.indexOf(stripEvents.get(position)) : 0;
                // Row 0 is the header, so it is never marked. A failed lookup gives -1, which also
                // falls through to clearing the detail.
                if (row > 0) {
                    tempList.get(row).isSelected = true;
                }
                setOTDRDetail(row);
                adapter.notifyDataSetChanged();
            }
        });
        // Tapping a strip point switches to the detail panel after 300 ms. The Handler posts on
        // the looper of the thread that runs the callback.
        osvView.setPointClickCallBack(new OtdrSimpleChartView.PointClickCallBack() {
            @Override
            public void click(int position) {
                new Handler().postDelayed(() -> {
                    osvView.setVisibility(View.GONE);
                    osdView.setVisibility(View.VISIBLE);
                }, 300);

            }
        });
        // Tapping the detail panel returns to the strip, but only while the strip is hidden.
        osdView.setOnClickCallBack(new OtdrSimpleDetailView.OnClickCallBack() {
            @Override
            public void onClick(View view) {
                if (osvView.getVisibility() == View.GONE) {
                    osvView.setVisibility(View.VISIBLE);
                    osdView.setVisibility(View.GONE);
                }
            }
        });
        // Toggles between the strip and the detail panel. Exactly one of them is visible after
        // each press.
        btnCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (osvView.getVisibility() == View.VISIBLE) {
                    osvView.setVisibility(View.GONE);
                    osdView.setVisibility(View.VISIBLE);
                } else {
                    osvView.setVisibility(View.VISIBLE);
                    osdView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns true when the chart is hidden, which is the case after setSimpleModel(View.VISIBLE)
     * or switchSimpleOrTotal(View.VISIBLE).
     */
    public boolean getSimpleModel() {
        return mLineChart.getVisibility() != View.VISIBLE;
    }

    /**
     * View.VISIBLE selects the simple result panel and hides the chart, header and detail. Any
     * other value restores the chart view, with llResult made INVISIBLE so it still keeps its
     * space.
     */
    public void setSimpleModel(int state) {
        if (state == View.VISIBLE) {
            mLineChart.setVisibility(GONE);
            llResult.setVisibility(View.VISIBLE);
            llHead.setVisibility(GONE);
            llDetail.setVisibility(GONE);
        } else {
            mLineChart.setVisibility(View.VISIBLE);
            llResult.setVisibility(INVISIBLE);
            llHead.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like setSimpleModel, but it toggles the total-result panel. In the VISIBLE case llHead and
     * llDetail are left as they were.
     */
    public void switchSimpleOrTotal(int state) {
        if (state == View.VISIBLE) {
            mLineChart.setVisibility(GONE);
            ll_result_total.setVisibility(View.VISIBLE);
        } else {
            mLineChart.setVisibility(View.VISIBLE);
            ll_result_total.setVisibility(INVISIBLE);
            llHead.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.VISIBLE);
        }
    }

    public void setLineState(int state) {
        mLineChart.setLineFlag(state);
    }

    public int getEventListVisiable() {
        return lvList.getVisibility();
    }

    public void setEventListVisiable(int visiable) {
        lvList.setVisibility(visiable);
    }

    /**
     * Resets to an empty trace with no marker points. setTableData then leaves only the header,
     * and the state reads PASS. The strip is not redrawn, because setTableData only touches it for
     * a non-empty list, so stripEvents keeps its previous contents.
     */
    public void clearChartData() {
        LineDataSet set = new LineDataSet(new ArrayList<Entry>(), "OTDR");
        set.setDrawCircles(false);
        LineData data = new LineData(set);
        mLineChart.setData(data);
        mLineChart.setPoint(new ArrayList<Float[]>());
        mLineChart.invalidate();
        setTableData(new ArrayList<OTDREvents>(), 0f);
    }


    /**
     * Cursor positions from the chart callback. updateLine reads index 0 as the distance in km (it
     * multiplies by 1000 to get metres) and index 1 as the level in dB. Both are null until the
     * chart first reports.
     */
    Float[] ALine;
    Float[] BLine;

    /**
     * Writes the B minus A distance and loss. Nothing happens until both cursors are known.
     */
    private void updateLine() {
        if (ALine == null || BLine == null)
            return;
        // The unit is chosen from the gap in metres. For example, A at 0.2 and B at 1.5 gives 1300
        // m, which is over 1000, so the text is "1.3Km". A at 0.2 and B at 0.5 gives 300 m, so the
        // text is "300.0m".
        if (Math.abs(ALine[0] * 1000f - BLine[0] * 1000) > 1000) {
            tvAbDistance.setText(getFloat(BLine[0] - ALine[0]) + "Km");
        } else {
            tvAbDistance.setText(getFloat(BLine[0] * 1000 - ALine[0] * 1000) + "m");
        }
        tvAbLoss.setText(getFloat(BLine[1] - ALine[1]) + "dB");
        tvAbAtten.setText("---");
    }



    /**
     * Created once in the first setTableData call and bound to tempList. Later calls only notify
     * it.
     */
    OTDREventAdapter adapter;

    /**
     * Pass/fail thresholds used by setTableData and the detail panel. It is null until data is
     * loaded, which is harmless because the init and clear calls grade no events.
     */
    OTDRLightEyeParamsModel eyeParamsModel;

    /**
     * Loads a live measurement. Sample i of list becomes chart point (x, y), and event i of the
     * reply takes its position from sample Event_Array[i]. Total_Loss[i] supplies each row's
     * cumulative loss. A null reply is ignored and leaves the previous trace on screen.
     */
    public void setOtdrData(List<OTDREntry> list, NewOtdrCalulationResultDataReply dataReply, OTDRLightEyeParamsModel paramsModel) {
        if (dataReply == null) {
            return;
        }
        this.eyeParamsModel = paramsModel;
        // The strip selection and detail panel are cleared first, so no stale event stays
        // highlighted while the new trace loads.
        osvView.setSelectByIndex(-1);
        osdView.clearState();
        List<Float[]> us = new ArrayList<>();
        List<Entry> test = new ArrayList<>();
        for (OTDREntry otdrEntry : list) {
            Float[] f = new Float[]{otdrEntry.getX(), otdrEntry.getY()};
            us.add(f);
            test.add(new Entry(f[0], f[1]));
        }
        float[] result = dataReply.Total_Loss;
        // getDSP gives the length of one sample step. Index_N is scaled by 10000 and truncated to
        // int. Multiplying by the sample count gives the trace length, which is treated as metres.
        float ds = OTDRUtil.getDSP(299792458L,
                (int) (dataReply.Index_N * 10000), (int) dataReply.Sample_freaq) * us.size();
        float x = ds / 1000f;
        // Below 1 km the value is kept to one decimal. For example, ds of 850 gives round(8.5) =
        // 9, shown as "0.9Km". Otherwise it is rounded to whole km, so 12400 gives "12Km".
        if (x < 1) {
            int s = Math.round(ds / 100);
            tvRange.setText(s / 10f + "Km");
        } else {
            int s = Math.round(x);
            tvRange.setText(s + "Km");
        }
        tvWavelength.setText((int) dataReply.wavelength + " nm");
        tvWavelength1.setText((int) dataReply.wavelength + "");
        // Pulse widths of 1000 or more are divided by 1000 and shown in us. Smaller widths are
        // shown in ns.
        if (dataReply.pulseWidth >= 1000) {
            tvPulseWidth.setText((dataReply.pulseWidth / 1000) + " us");
        } else {
            tvPulseWidth.setText((int) dataReply.pulseWidth + " ns");
        }

        // The chart gets both the raw point list, through the MyLineChart overload, and a styled
        // LineData built from the same samples.
        mLineChart.setData(us);
        LineDataSet set1;
        set1 = new LineDataSet(test, "");
        set1.setDrawCircles(false);
        set1.setColor(Color.parseColor("#00FF00"));
        set1.setDrawValues(false);
        set1.setLineWidth(0.8f);
        set1.setHighLightColor(Color.RED);
        set1.setDrawHighlightIndicators(false);
        LineData data = new LineData(set1);
        mLineChart.setData(data);
        // The chart receives the same scaled index and sample frequency that were used for the
        // range, so its own distance conversion matches.
        mLineChart.setParams(dataReply.Index_N * 10000 * 1000f, (int) dataReply.Sample_freaq);
        List<OTDREvents> eventsList = new ArrayList<>();
        List<Float[]> point = new ArrayList<>();
        String[] eventArray = new String[dataReply.Valid_Num];
        // hasStart is set only by an event of type 83. Without one, every type-70 event is shown
        // as G.
        boolean hasStart = false;
        for (int i = 0; i < dataReply.Valid_Num; i++) {
            if (dataReply.Event_type[i] == 83) {
                hasStart = true;
                break;
            }
        }
        boolean hasEnd = false;
        int events = 0;
        for (int i = 0; i < dataReply.Valid_Num; i++) {
            // An event index past the trace stops the whole update at this point. The table,
            // markers and event count keep their previous values, though labels already set for
            // earlier events in this loop stay changed.
            if (dataReply.Event_Array[i] >= test.size()) {
                return;
            }
            String no = String.valueOf(i + 1);

            String type = "";
            // Types map as 83 to S, 69 to E, 70 to F and 71 to G. An F counts only after a start
            // and before the first E; otherwise it becomes G. Only S, E and counted F add to
            // events, and any other type leaves the type string empty.
            if (dataReply.Event_type[i] == 83) {
                type = "S";
                events++;
                tvEndDistance.setText("0.0Km");
                tvEndTloss.setText(("0.0dB"));
            } else if (dataReply.Event_type[i] == 69) {
                type = "E";
                events++;
                hasEnd = true;
            } else if (dataReply.Event_type[i] == 70) {
                if (hasStart && !hasEnd) {
                    type = "F";
                    events++;
                } else {
                    type = "G";
                }
            } else if (dataReply.Event_type[i] == 71) {
                type = "G";
            }

            float distance;
            // Non-start events take the x of their sample. If the lookup throws, for example on a
            // negative index, the last sample's x is used instead.
            if (dataReply.Event_type[i] != 83) {
                try {
                    distance = test.get(dataReply.Event_Array[i]).getX();
                } catch (Exception e) {
                    e.printStackTrace();
                    distance = test.get(test.size() - 1).getX();
                }

            } else {
                distance = 0;
            }

            // A zero distance is written as "0". Any other distance is rounded half-up to three
            // decimals.
            String distance1 = (distance != 0 ? "" + getFloat1(distance) : "0");
            String loss = "" + dataReply.Event_Loss[i];
            String loss1 = "" + dataReply.Line_k[i];
            String tLoss1;
            // Event_Hight is negated for the reflectance column. setTableData negates it back
            // before grading.
            if (dataReply.Event_Hight[i] == 0) {
                tLoss1 = "0.0";
            } else {
                tLoss1 = (dataReply.Event_Hight[i] / -1) + "";
            }

            String tLoss = "";
            if (i == dataReply.Valid_Num - 1) {
                tLoss = "" + getFloat(result[i]);
            } else {
                tLoss = "" + getFloat(result[i]);
            }

            // Every E row overwrites the end and total labels, so with several E events the last
            // one in order is shown.
            if (type.contains("E")) {
                tvEndTloss.setText(tLoss + "dB");
                tvTloss.setText((tLoss) + "");
                tvEndDistance.setText(getFloat1(distance) + "Km");
                tvDistance.setText(getFloat1(distance) + "");
                tv_distance_total.setText(getFloat1(distance) + "Km");
                tv_tloss_total.setText(tLoss + "dB");
            }


            OTDREvents events1 = new OTDREvents(no, type, distance1, loss, loss1, tLoss1, tLoss);
            events1.relflectType = dataReply.Reflect_Type[i];
            eventsList.add(events1);
            // Each event gets a marker at its sample. A start event is always drawn at sample 0.
            int p = dataReply.Event_type[i] != 83 ? dataReply.Event_Array[i] : 0;
            point.add(new Float[]{test.get(p).getX(),
                    test.get(p).getY()});
            eventArray[i] = type;
        }

        // The list is refilled from Reflect_Type.length entries, which need not equal Valid_Num.
        // Each entry carries only the reflect type as its code.
        myEventsArray.clear();
        for (int i = 0; i < dataReply.Reflect_Type.length; i++) {
            SORFileUtils.Event event = new SORFileUtils.Event();
            event.code = dataReply.Reflect_Type[i] + "";
            myEventsArray.add(event);
        }


        tvEndEvents.setText((events) + "");
        tvEvent.setText((events) + "");

        // The range passed here is the sample count times the step divided by 1000, which is the
        // km value the row-click zoom multiplies back by 1000.
        setTableData(eventsList, us.size()
                * OTDRUtil.getDSP(299792458L,
                (int) (dataReply.Index_N * 10000), (int) dataReply.Sample_freaq) / 1000);
        mLineChart.setEventArray(eventArray);
        mLineChart.setPoint(point);
    }


    /**
     * Loads a parsed SOR file. Only the first trace in vAllData is used. Events are matched to
     * samples through propagationTime, and cumulative losses come from OTDRUtil.getTLoss. A null
     * result is ignored.
     */
    public void setSorData(SORFileUtils.CSorFileBase result, OTDRLightEyeParamsModel paramsModel) {
        if (result == null) {
            return;
        }
        this.eyeParamsModel = paramsModel;
        osvView.setSelectByIndex(-1);
        osdView.clearState();
        List<Float[]> us = new ArrayList<>();
        List<Entry> test = new ArrayList<>();
        int i = 0;
        // raw trace samples are stored inverted, in thousandths of a dB
        for (int each : result.dataPoints.vAllData.get(0).vPoint) {
            // A stored 45536 becomes (65536 - 45536) / 1000 = 20.0. The x spacing uses groupIndex
            // / 10 and 100000000 / (2 * vDataSpacing[0]).
            Float[] f = new Float[]{i * OTDRUtil.getDSP(299792458L,
                    result.fixedParas.groupIndex / 10,
                    100000000 / (result.fixedParas.vDataSpacing[0] * 2)), (65536 - each) / 1000f};
            us.add(f);
            test.add(new Entry(f[0], f[1]));
            i++;
        }
        float[] result1 = OTDRUtil.getTLoss(result);

        // The file's stored range and unit are shown as they are, not recomputed from the samples
        // as setOtdrData does.
        tvRange.setText(result.fixedParas.ARDistance + " " + result.fixedParas.distanceUnit);
        tvWavelength.setText((result.fixedParas.actualWavelength / 10) + " nm");
        tvWavelength1.setText((result.fixedParas.actualWavelength / 10) + "");
        if (result.fixedParas.vPulseWidth[0] >= 1000) {
            tvPulseWidth.setText((result.fixedParas.vPulseWidth[0] / 1000) + " us");
        } else {
            tvPulseWidth.setText(result.fixedParas.vPulseWidth[0] + " ns");
        }

        mLineChart.setData(us);
        LineDataSet set1;
        set1 = new LineDataSet(test, "");
        set1.setDrawCircles(false);
        set1.setColor(Color.parseColor("#00FF00"));
        set1.setDrawValues(false);
        set1.setLineWidth(0.8f);
        set1.setHighLightColor(Color.RED);
        set1.setDrawHighlightIndicators(false);
        LineData data = new LineData(set1);
        mLineChart.setData(data);


        // The same group index and sample frequency used for the point spacing above are passed to
        // the chart, so its conversions match the plotted x values.
        mLineChart.setParams(result.fixedParas.groupIndex / 10, 100000000 / (result.fixedParas.vDataSpacing[0] * 2));

        List<OTDREvents> eventsList = new ArrayList<>();
        List<Float[]> point = new ArrayList<>();
        // Sized by keyEventNum. The loop below reads vEvent and result1 at the same indices, so
        // both must hold at least that many entries.
        String[] eventArray = new String[result.keyEvent.keyEventNum];
        boolean hasStart = false;
        // hasStart is set when any event code contains "S" or "E". With it set, an F counts only
        // before the first E. Otherwise it is shown as G.
        for (int j = 0; j < result.keyEvent.keyEventNum; j++) {
            if (result.keyEvent.vEvent.get(j).code.contains("S") || result.keyEvent.vEvent.get(j).code.contains("E")) {
                hasStart = true;
                break;
            }
        }
        boolean hasEnd = false;
        int events = 0;
        // Classification follows setOtdrData, but it tests whether the code contains a letter
        // rather than comparing a number. A code holding both S and E is treated as S.
        for (int j = 0; j < result.keyEvent.keyEventNum; j++) {
            String no = String.valueOf(j + 1);

            String type = "";
            if (result.keyEvent.vEvent.get(j).code.contains("S")) {
                type = "S";
                events++;
                tvEndDistance.setText("0.0Km");
                tvEndTloss.setText(("0.0dB"));
            } else if (result.keyEvent.vEvent.get(j).code.contains("E")) {
                type = "E";
                events++;
                hasEnd = true;
            } else if (result.keyEvent.vEvent.get(j).code.contains("F")) {
                if (hasStart && !hasEnd) {
                    type = "F";
                    events++;
                } else {
                    type = "G";
                }
            } else if (result.keyEvent.vEvent.get(j).code.contains("G")) {
                type = "G";
            }

            // distance from the start event, derived from propagation time and group index
            float distance;
            if (result.keyEvent.vEvent.get(j).code.contains("S")) {
                distance = 0;
            } else {
                distance = (result.keyEvent.vEvent.get(j).propagationTime
                        - (result.keyEvent.vEvent.get(0).propagationTime)) * 299.79245f
                        / (result.fixedParas.groupIndex / 10f);
            }
            // The distance comes out in metres here and is divided by 1000 for display. For
            // example, a time difference of 10000 with groupIndex 14682 gives 2997924.5 / 1468.2 ≈
            // 2041.9 m, shown as 2.042.
            float distance1 = distance / 1000f;
            String distance2 = "" + getFloat1(distance1);
            // Loss and attenuation are stored in thousandths. Reflectance is negated as well, so a
            // stored 45000 becomes -45.0.
            String loss = "" + result.keyEvent.vEvent.get(j).eventLoss / 1000f;
            String loss1 = "" + result.keyEvent.vEvent.get(j).attenCoefficent / 1000f;
            String tLoss1;
            if (result.keyEvent.vEvent.get(j).reflectance == 0) {
                tLoss1 = "0.0";
            } else {
                tLoss1 = (result.keyEvent.vEvent.get(j).reflectance / -1000f) + "";
            }

            String tLoss = "";
            if (j == result.keyEvent.keyEventNum - 1) {
                tLoss = "" + getFloat(result1[j]);
            } else {
                tLoss = "" + getFloat(result1[j]);
            }

            // Unlike setOtdrData, the total-panel labels (tv_distance_total, tv_tloss_total) are
            // not updated here.
            if (type.contains("E")) {
                tvEndTloss.setText(tLoss + "dB");
                tvTloss.setText((tLoss) + "");
                tvEndDistance.setText(getFloat1(distance1) + "Km");
                tvDistance.setText(getFloat1(distance1) + "");
            }

            OTDREvents events1 = new OTDREvents(no, type, distance2, loss, loss1, tLoss1, tLoss);
            // The leading digits of the code are the reflect type, so 10 and above are kept. A
            // non-digit first character throws NumberFormatException.
            events1.relflectType = Integer.valueOf(result.keyEvent.vEvent.get(j).code.replaceFirst("\\D.*", ""));
            eventsList.add(events1);
            // The sample index is propagationTime times 10000 divided by the data spacing, plus
            // one. For example, 20 with spacing 400 gives 500 + 1 = 501. An index past the trace
            // makes test.get throw.
            int p = result.keyEvent.vEvent.get(j).code.contains("S") ? 0
                    : (int) (result.keyEvent.vEvent.get(j).propagationTime * 10000L / result.fixedParas.vDataSpacing[0]) + 1;
            point.add(new Float[]{test.get(p).getX(),
                    test.get(p).getY()});
            eventArray[j] = type;
        }

        // The file's own event list is assigned, not copied. Any later change to myEventsArray
        // also changes result.keyEvent.vEvent.
        myEventsArray = result.keyEvent.vEvent;

        tvEndEvents.setText((events) + "");
        tvEvent.setText((events) + "");

        setTableData(eventsList, result.dataPoints.vAllData.get(0).vPoint.length
                * OTDRUtil.getDSP(299792458L,
                result.fixedParas.groupIndex / 10, 100000000 / (result.fixedParas.vDataSpacing[0] * 2)));
        mLineChart.setEventArray(eventArray);
        mLineChart.setPoint(point);
        // The initial zoom runs only when at least one event row follows the header. It uses the
        // last row's distance and the trace length, both in metres.
        if (tempList.size() > 1) {
            OTDRUtil.chartInitZoom(mLineChart, Float.valueOf(tempList.get(tempList.size() - 1).distance) * 1000f,
                    result.dataPoints.vAllData.get(0).vPoint.length * 1000
                            * OTDRUtil.getDSP(299792458L,
                            result.fixedParas.groupIndex / 10, 100000000 / (result.fixedParas.vDataSpacing[0] * 2)));
        }
    }

    /**
     * The list the adapter displays. Row 0 is always the header and rows 1 onward are events in
     * trace order. It is cleared and refilled in place because the adapter keeps this same
     * instance, and list positions from clicks index it directly.
     */
    List<OTDREvents> tempList = new ArrayList<>();
    /**
     * The events on the strip (osvView): the non-G rows of tempList, in order. Strip positions
     * index this list, not tempList.
     */
    List<OTDREvents> stripEvents = new ArrayList<>();

    /**
     * Rebuilds the table from list and grades it. It also redraws the strip and rebinds the
     * row-click handler, which captures range for zooming. range is expected in km.
     */
    private void setTableData(List<OTDREvents> list, float range) {
        OTDREvents events = new OTDREvents(context.getString(R.string.otdr_no), context.getString(R.string.otdr_type), context.getString(R.string.otdr_distance),
                context.getString(R.string.otdr_loss),
                context.getString(R.string.otdr_atten), context.getString(R.string.lib_otdr_relflect), context.getString(R.string.otdr_tLoss));

        // The header row is rebuilt from string resources each time, so it always sits at index 0.
        tempList.clear();
        tempList.add(events);
        // Each event is graded from its loss, cumulative loss, reflectance with its sign flipped
        // back and its reflect type. The fields are parsed from strings, so a non-numeric value
        // throws NumberFormatException.
        if (list != null) {
            for (OTDREvents otdrEvents : list) {
                int ref = Integer.valueOf(otdrEvents.relflectType);
                otdrEvents.state = OTDRUtil.getEventPassOrFail(eyeParamsModel, Float.valueOf(otdrEvents.loss), Float.valueOf(otdrEvents.tLoss), -1f * Float.valueOf(otdrEvents.relflect), otdrEvents.type, ref);
            }
            tempList.addAll(list);
        }
        if (adapter == null) {
            adapter = new OTDREventAdapter(context, tempList);
            lvList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The result is FAIL only if some E row graded -4. Otherwise it is PASS, which includes a
        // table with only the header.
        boolean flag = false;
        for (OTDREvents otdrEvents : tempList) {
            if (otdrEvents.type.contains("E") && otdrEvents.state == -4) {
                tvState.setText("FAIL");
                flag = true;
                break;
            }
        }
        if (!flag) {
            tvState.setText("PASS");
        }

        // The strip is rebuilt only for a non-empty list. stripEvents is replaced at the same
        // time, so strip positions and this list stay aligned.
        if (list != null && list.size() > 0) {
            List<OTDREvents> list1 = stripEvents = new ArrayList<>();
            for (OTDREvents otdrEvents : list) {
                if (!otdrEvents.type.equals("G")) {
                    list1.add(otdrEvents);
                }
            }
            // Positions are percentages of the last non-G event's distance. For example, distances
            // 0, 1.2 and 2.4 give 0, 50 and 100. If that distance is 0, the float division yields
            // NaN, which the int cast turns into 0.
            float totalDistance = Float.valueOf(list1.get(list1.size() - 1).distance);
            int[] progress = new int[list1.size()];
            int[] states = new int[list1.size()];
            // The strip only distinguishes state 0 from every other grade, drawn as 0 and 1.
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).state == 0) {
                    states[i] = 0;
                } else {
                    states[i] = 1;
                }
                progress[i] = (int) (Float.valueOf(list1.get(i).distance) * 100f / totalDistance);
            }
            osvView.setSelectByIndex(-1);
            osvView.setPonitByProgress(progress, states);
        }
        // Clicking the header row does nothing. Clicking an unselected row selects only that row,
        // fills the detail panel, marks it on the chart, zooms to it and moves the strip
        // selection. Clicking the selected row clears all of these.
        lvList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return;
            }
            if (!tempList.get(position).isSelected) {
                for (OTDREvents otdrEvents : tempList) {
                    otdrEvents.isSelected = false;
                }

                tempList.get(position).isSelected = true;
                adapter.notifyDataSetChanged();
                setOTDRDetail(position);
                mLineChart.setMarkPointSelected(position);
                float distance = Float.valueOf(tempList.get(position).distance).floatValue();
                // Distance and range are stored in km and passed in metres. The zoom centres on
                // the event across a window the size of the full trace.
                OTDRUtil.chartXZoom(mLineChart, distance * 1000, range * 1000);
                osvView.setSelectByIndex(stripEvents.indexOf(tempList.get(position)));
            } else {
                for (OTDREvents otdrEvents : tempList) {
                    otdrEvents.isSelected = false;
                }
                tempList.get(position).isSelected = false;
                adapter.notifyDataSetChanged();
                osdView.clearState();
                mLineChart.setMarkPointSelected(-1);
                // 500 times range is half of range times 1000, so deselecting recentres the zoom
                // on the middle of the trace.
                OTDRUtil.chartXZoom(mLineChart, 500f * range, range * 1000);
                osvView.setSelectByIndex(-1);
            }
        });
    }

    /**
     * Takes a tempList row index, header included. After the decrement, position + 1 is that row
     * and position is the row before it. Any row up to 0 clears the panel.
     */
    private void setOTDRDetail(int position) {
        position = position - 1;
        if (position < 0) {
            osdView.clearState();
            return;
        }
        // The first event row has no predecessor and keeps "0.00Km". Otherwise the gap to the row
        // before is measured, G rows included. For example, rows at 1.2 and 2.5 give 1.3.
        String lastEventDis = "0.00Km";
        if (position > 0) {
            float lastDis = Float.valueOf(tempList.get(position + 1).distance).floatValue() - Float.valueOf(tempList.get(position).distance).floatValue();
            lastEventDis = getFloat1(lastDis) + "Km";
        }
        String nextEventDis = "0.00Km";
        // The gap to the next row is measured only when this is not the last row.
        if (position < tempList.size() - 2) {
            float nextDis = Float.valueOf(tempList.get(position + 2).distance).floatValue() - Float.valueOf(tempList.get(position + 1).distance).floatValue();
            nextEventDis = getFloat1(nextDis) + "Km";
        }
        // S and E win over the reflect type. Reflect types without a case, such as 4 or 15, stay
        // EVENT_CONNECT.
        OtdrSimpleDetailView.EventType eventType = OtdrSimpleDetailView.EventType.EVENT_CONNECT;
        if (tempList.get(position + 1).type.contains("S")) {
            eventType = OtdrSimpleDetailView.EventType.EVENT_START;
        } else if (tempList.get(position + 1).type.contains("E")) {
            eventType = OtdrSimpleDetailView.EventType.EVENT_END;
        } else {
            // The reflect type stored on the row is used, so values of 10 and above are kept.
            switch (Integer.valueOf(tempList.get(position + 1).relflectType)) {
                case 0:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_BEND;
                    break;
                case 1:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_CONNECT;
                    break;
                case 2:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_WELD;
                    break;
                case 3:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_BEND;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_SPLITTER;
                    break;
                case 12:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_DYNAMIC;
                    break;
                case 13:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_MICRO;
                    break;
                case 14:
                    eventType = OtdrSimpleDetailView.EventType.EVENT_UNKNOW;
                    break;
            }
        }

        List<OTDREvents> list = new ArrayList<>();
        for (OTDREvents otdrEvents : tempList) {
            if (!otdrEvents.type.equals("G")) {
                list.add(otdrEvents);
            }
        }
        // n is the row's index among the tempList rows whose type is not G. The panel is filled
        // only when n is above 0, so a missing row (-1) or index 0 leaves it unchanged.
        int n = list.indexOf(tempList.get(position + 1));
        if (n > 0) {
            osdView.setData(n + "/" + (list.size() - 1), lastEventDis, nextEventDis, tempList.get(position + 1).state, eventType, tempList.get(position + 1).state, eyeParamsModel);
        }
    }


    /**
     * Rounds half-up to two decimals, using the float's exact binary value. For example, 1.005f is
     * just below 1.005 and rounds to 1.0, not 1.01.
     */
    private float getFloat(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Same as getFloat but to three decimals. For example, 2.0419047 becomes 2.042.
     */
    private float getFloat1(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }


}
