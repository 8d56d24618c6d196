/*
 * Decodes a fixed-size analysis result holding up to 20 events. paseData reads a header of
 * wavelength, pulse width, structure length, sampling frequency and index, then eight 20-entry
 * event arrays and a valid-count byte laid end to end from byte 24 to byte 544. A packet under 545
 * bytes is rejected by setting Link_Type to -9999, and every other field stays untouched. parseInt
 * and parseFloat split a byte block into consecutive 4-byte groups and convert each group through
 * CalculationUtil.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.util.CalculationUtil;

import java.util.Arrays;

public class GetOtdrCalulationResultDataReply extends BaseReply {

    public short wavelength;    //波长
    public int paramLen;  //光路信息解析结构体长度，字节为单位
    public short pulseWidth;    //脉宽
    public float Sample_freaq;      //采样频率
    public float Index_N;         //折射率
    public int[] Event_Array = new int[20];      //数据点距离数组
    public int[] Event_End_Array = new int[20];      //事件结束位置
    public float[] Event_Loss = new float[20];        //每一个点的损耗
    public byte[] Reflect_Type = new byte[20];      //反射类型　（20个事件点）
    public float[] Event_Hight = new float[20];        //事件高度值
    public int Valid_Num;          //有效事件数
    public byte[] Event_type = new byte[20];        //事件类型　（20个事件点）
    public float[] Line_k = new float[20];         //线性度
    public float[] Total_Loss = new float[20];      //总损耗列表　(20个事件点)
    public int Link_Type; //链路类型，数据不足时为-9999

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        if(data.length<545){
            this.Link_Type=-9999;
            return;
        }
        this.wavelength = CalculationUtil.bytesToShort(data[9],data[10]);
        this.pulseWidth = CalculationUtil.bytesToShort(data[11],data[12]);

        // Byte 13 is skipped; the short result is widened to int, so a negative short stays
        // negative.
        this.paramLen = CalculationUtil.bytesToShort(data[14],data[15]);
        byte[] tem= new byte[4];
        System.arraycopy(data, 16, tem, 0, 4);
        this.Sample_freaq =  CalculationUtil.byteTofloat(tem);

        tem= new byte[4];
        System.arraycopy(data, 20, tem, 0, 4);
        this.Index_N =  CalculationUtil.byteTofloat(tem);

        tem= new byte[80];
        System.arraycopy(data, 24, tem, 0, 80);
        parseInt(tem,this.Event_Array);

        tem= new byte[80];
        System.arraycopy(data, 24+80, tem, 0, 80);
        parseInt(tem,this.Event_End_Array);

        tem= new byte[80];
        System.arraycopy(data, 24+80*2, tem, 0, 80);
        parseFloat(tem,this.Event_Loss);

        // Reflect_Type is filled in place rather than through a temporary buffer, so its 20 bytes
        // at offsets 264 to 283 go straight into the field array.
        tem= this.Reflect_Type;
        System.arraycopy(data, 24+80*3, tem, 0, tem.length);

        // This block starts at 284, right after the 20 single-byte reflect entries, rather than on
        // an 80-byte step.
        tem= new byte[80];
        System.arraycopy(data, 24+80*3+20, tem, 0, 80);
        parseFloat(tem,this.Event_Hight);

        this.Valid_Num = this.data[364];

        tem= this.Event_type;
        System.arraycopy(data, 365, tem, 0, tem.length);

        tem= new byte[80];
        System.arraycopy(data, 385, tem, 0, 80);
        parseFloat(tem,this.Line_k);


        tem= new byte[80];
        System.arraycopy(data, 465, tem, 0, 80);
        parseFloat(tem,this.Total_Loss);

        // A packet of exactly 545 bytes decodes every event array but still reports Link_Type as
        // -9999; byte 545 is read only from a packet of 546 bytes or more.
        this.Link_Type = data.length > 545 ? this.data[545] : -9999;

    }


    /**
     * Walks the block and, at every fourth byte, converts the preceding four bytes in order, so an
     * 80-byte block fills 20 entries and trailing bytes short of a full group are ignored. The
     * target array needs at least bytes.length/4 slots.
     */
    private void parseInt(byte[] bytes,int[] array){
        int j=0;
        for (int i=0;i<bytes.length;i++){
            if((i+1)%4==0){
                byte[] tem = new byte[4];
                tem[0] = bytes[i-3];
                tem[1] = bytes[i-2];
                tem[2] = bytes[i-1];
                tem[3] = bytes[i];
                array[j++] = CalculationUtil.byteArrayToInt(tem);
            }
        }
    }

    private void parseFloat(byte[] bytes,float[] array){
        int j=0;
        for (int i=0;i<bytes.length;i++){
            if((i+1)%4==0){
                byte[] tem = new byte[4];
                tem[0] = bytes[i-3];
                tem[1] = bytes[i-2];
                tem[2] = bytes[i-1];
                tem[3] = bytes[i];
                array[j++] = CalculationUtil.byteTofloat(tem);
            }
        }
    }

    @Override
    public String toString() {
        return "GetOtdrCalulationResultDataReply{" +
                "\nwavelength=" + wavelength +
                ",\nparamLen=" + paramLen +
                ",\npulseWidth=" + pulseWidth +
                ",\nSample_freaq=" + Sample_freaq +
                ",\nIndex_N=" + Index_N +
                ",\nEvent_Array=" + Arrays.toString(Event_Array) +
                ",\nEvent_End_Array=" + Arrays.toString(Event_End_Array) +
                ",\nEvent_Loss=" + Arrays.toString(Event_Loss) +
                ",\nReflect_Type=" + Arrays.toString(Reflect_Type) +
                ",\nEvent_Hight=" + Arrays.toString(Event_Hight) +
                ",\nValid_Num=" + Valid_Num +
                ",\nEvent_type=" + Arrays.toString(Event_type) +
                ",\nLine_k=" + Arrays.toString(Line_k) +
                ",\nTotal_Loss=" + Arrays.toString(Total_Loss) +
                ",\nLink_Type=" + Link_Type +
                '}';
    }
}
