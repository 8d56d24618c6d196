package com.brarero.sdk.util;

public class OTDRUtil {

    /**
     * 横向缩放比例，以392个点为基准
     */
    private static float getXZoom(int dspSpac){
        // Below 392 points there is no scaling; 784 points gives 2.0.
        return dspSpac < 392 ? 1 : dspSpac / 392.0f;
    }


    /**
     * 插入损耗
     * @param value
     * @return
     */
    public static float getValue(int value){
        // For example, 62535 gives 3.0; a value above 65535 gives a negative result.
        return (65535-value)/1000.0f;
    }

    /**
     *
     * @param dsp 平均点数
     * @param shd 移位信号值
     * @param dlc 线缆长度
     */
    public static float getDSP(long dsp,long shd,long dlc){
        // shd*2*dlc is computed in long before widening. dsp=2000, shd=1, dlc=1 gives 2000/2e6*1e4
        // = 10.0; a zero shd or dlc gives Infinity or NaN.
        return (float) (dsp/((shd*2*dlc)*Math.pow(10,6))*10000f);
    }



}
