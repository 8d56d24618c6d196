/*
 * Helpers for an OTDR trace chart and for judging its events. Each zoom method builds a new Matrix
 * from identity, sets an X scale (one also shifts it), passes it to the chart's ViewPortHandler
 * through refresh, then animates the X axis and redraws. getTLoss turns a parsed SOR file's key
 * events into sample positions and per-event losses, then hands them to TotalLossUtils.
 * getEventPassOrFail compares one event with the thresholds in a params model and returns a status
 * code, and getValue maps a raw sample to a display value.
 */
package com.brarero.otdr.utils;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;

public class OTDRUtil {
    public static float getDSP(long light_speed, long fresnel_ref_coe, long f1) {
        // Math.pow returns a double, so the whole denominator and the division are floating point;
        // a zero coefficient or f1 gives a zero denominator and the cast yields Infinity or NaN
        // rather than an exception.
        double dsp = light_speed / (fresnel_ref_coe * 2L * f1 * Math.pow(10, 6)) * 10000;
        return (float) dsp;
    }

    public static void chartXZoom(LineChart mLineChart, int portCount, int lastKeyEvent) {

        float scalex = 0.0f;

        //chart在当前界面显示所有数据的1/2时的长度
        float middleLength = (float) (lastKeyEvent + 1568 - 40);
        // Capping the shown length at portCount keeps scalex at 1 or more. Example: lastKeyEvent
        // 400 gives middleLength 1928; with portCount 3856 the scale is 2, and with portCount 1000
        // it is 1.
        float shownLength = middleLength >= portCount ? portCount : middleLength;
        scalex = portCount / shownLength;

        Matrix matrix2 = new Matrix();
        matrix2.postScale(scalex, 1f);
        ViewPortHandler tvpHandler = mLineChart.getViewPortHandler();
        tvpHandler.refresh(matrix2, mLineChart, false);
        mLineChart.animateX(500);
        mLineChart.invalidate();

    }

    /**
     * 放大X轴坐标
     *
     * @param mLineChart
     * @param portCount
     */
    public static void chartXZoom(LineChart mLineChart, int portCount) {
        // Example: portCount 784 gives a scale of 2, so half the points fit on screen.
        float scalex = getXZoom(portCount);
        Matrix matrix = new Matrix();
        matrix.postScale(scalex, 1f);
        ViewPortHandler tvpHandler = mLineChart.getViewPortHandler();
        tvpHandler.refresh(matrix, mLineChart, false);
        mLineChart.animateX(500);
        mLineChart.invalidate();
    }

    /**
     * 初始化图像展示区
     *
     * @param mLineChart
     * @param timeDomainIndex
     * @param maxX            X轴总宽度
     */
    public static void chartInitZoom(LineChart mLineChart, float timeDomainIndex, float maxX) {
        float scalex;
        Matrix matrix = new Matrix();

        // Example: index 100 with maxX 2000 gives 1000, which is not above 2000, so the scale is
        // 10; with maxX 600 the scale is 600 / 133.3 = 4.5.
        scalex = (timeDomainIndex * 10) > maxX ? (maxX / (timeDomainIndex * 4 / 3)) : 10;

        matrix.postScale(scalex, 1f);
        ViewPortHandler tvpHandler = mLineChart.getViewPortHandler();
        tvpHandler.refresh(matrix, mLineChart, false);
        mLineChart.animateX(100);
        mLineChart.invalidate();
    }


    public static void chartXZoom(LineChart mLineChart, float timeDomainIndex, float maxX) {
        if (timeDomainIndex == 0) {
            // A zero index would make the else branch divide by zero.
            timeDomainIndex = 1;
        }
        float scalex = 0.0f;
        Matrix matrix2 = new Matrix();

        // Example with maxX 1000: index 200 gives 1000 / 400 = 2.5; index 800 also gives 2.5, and
        // the translation by -maxX is added before the scale, so the scale multiplies the shift
        // too.
        if (timeDomainIndex > maxX / 2) {
            scalex = maxX / ((maxX - timeDomainIndex) * 2);
            matrix2.postTranslate(-maxX, 0);
        } else {
            scalex = maxX / (2 * timeDomainIndex);
        }

        matrix2.postScale(scalex, 1f);
        ViewPortHandler tvpHandler = mLineChart.getViewPortHandler();
        tvpHandler.refresh(matrix2, mLineChart, false);
        mLineChart.animateX(100);
        mLineChart.invalidate();
    }


    private static float getXZoom(int portCount) {
        // one zoom step per 392 points, never below 1
        if (portCount < 392) {
            return 1;
        } else {
            return portCount / 392.0f;
        }
    }

    public static float[] getTLoss(SORFileUtils.CSorFileBase cSorFileBase) {
        int iKeyNum = cSorFileBase.keyEvent.keyEventNum;
        // All three arrays are sized by keyEventNum, so vEvent must hold at least that many
        // entries or get throws.
        int[] iNodePos = new int[iKeyNum];
        float[] fFront = new float[iKeyNum];
        float[] fBack = new float[iKeyNum];
        for (int i = 0; i < iKeyNum; i++) {
            // Propagation time times 10000, divided by the first data spacing, gives the event's
            // sample index, truncated by the int cast.
            iNodePos[i] = (int) (cSorFileBase.keyEvent.vEvent.get(i).propagationTime * 10000.0f /
                    cSorFileBase.fixedParas.vDataSpacing[0]);
            // The cast comes before the division, so it is float division; loss and attenuation
            // are divided by 1000.
            fFront[i] = (float) cSorFileBase.keyEvent.vEvent.get(i).eventLoss / 1000;
            fBack[i] = (float) cSorFileBase.keyEvent.vEvent.get(i).attenCoefficent / 1000;
        }

        // Wavelength and group index are divided by 10 before the call.
        return TotalLossUtils.acountTotalLoss(cSorFileBase.fixedParas.actualWavelength / 10,
                cSorFileBase.fixedParas.groupIndex / 10,
                100000000 / (cSorFileBase.fixedParas.vDataSpacing[0] * 2),
                iNodePos, fFront, fBack);
    }

    /**
     * @param piParams
     * @param eventLoss    损耗
     * @param totalLoss    总损耗
     * @param eventHight   事件高度
     * @param eventType    事件类型
     * @param reflectType  反射类型
     * @return 0:是普通事件   -1熔接点损耗不通过 -2连接器损耗不通过 -3 连接头后端反射率不通过 -5连接器损耗负责反射率都不通过 -4总损耗不通过
     */
    public static int getEventPassOrFail(OTDRLightEyeParamsModel piParams, Float eventLoss,
                                         Float totalLoss,
                                         Float eventHight, String eventType, int reflectType) {
        int readReturn = 0;
        // A null eventType throws here; the Float arguments are unboxed in the comparisons, so a
        // null one that gets compared also throws.
        if (eventType.equals("F")) {
            if (reflectType == 1) {        //reflection.判断反射还是损耗
                // Both failures are tested first so -5 wins over -2 or -3; loss fails at equality,
                // reflectivity only when strictly greater.
                if (eventHight > piParams.getReflectivity() && eventLoss >= piParams.getConnectorLoss()) {
                    return -5;//连接器损耗负责反射率都不通过
                } else if (eventLoss >= piParams.getConnectorLoss()) {
                    return -2;//连接器损耗不通过
                } else if (eventHight > piParams.getReflectivity()) {
                    return -3;//连接头后端反射率不通过
                } else {
                    return readReturn;
                }
            } else {//熔接点损耗判断
                if (eventLoss >= piParams.getSpliceLoss()) {
                    return -1;    //接点损耗不通过
                } else {
                    return readReturn;
                }
            }
        } else if (eventType.equals("S")) {
            // A non-reflective "S" event has no test and falls through to return 0.
            if (reflectType == 1) {        //reflection.判断反射还是损耗
                if (eventHight > piParams.getReflectivity() && eventLoss >= piParams.getConnectorLoss()) {
                    return -5;//连接器损耗负责反射率都不通过
                } else if (eventLoss >= piParams.getConnectorLoss()) {
                    return -2;//连接器损耗不通过
                } else if (eventHight > piParams.getReflectivity()) {
                    return -3;//连接头后端反射率不通过
                } else {
                    return readReturn;
                }
            }
        } else if (eventType.equals("E")) {
            if (totalLoss >= piParams.getTotalLoss()) {//end event: judged by total loss
                readReturn = -4;
            }
        }
        return readReturn;
    }

    /**
     * 获取有效数据
     *
     * @param data
     * @return
     */
    public static float getValue(int data) {
        // Example: 60535 gives 5.0; any data above 65535 gives a negative value.
        return (float) (65535 - data) / 1000;
    }

}
