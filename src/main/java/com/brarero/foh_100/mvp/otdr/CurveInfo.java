package com.brarero.foh_100.mvp.otdr;

public class CurveInfo
{
	/**
	 * Each per-event array has 200 slots, and the same index refers to the same event across all
	 * of them.
	 */
	int   sampleFreq;//采样频率
	int isModem;//是否Modem
	int Event_Array[] = new int[200];//事件点采样点位置
	int Event_End_Array[] = new int[200];
	float Event_Loss[] = new float[200];   //事件损耗
	int Reflect_Type[] = new int[200];  //反射终点类型
	float Event_Hight[] = new float[200];    //事件点高度
	char Event_type[] = new char[200];          //事件点类型
	float Line_k[] = new float[200];            //事件起始点到下一事件点之间的斜率
	float Total_Loss[] = new float[200];        //事件起始点到下一事件点之间的总损耗
	float routeTotalLoss;    //光路总损耗
	int Valid_Num;//有效数据点
	float index_n;//折射率
	float Reflect;//反射率
	float Trail_End;
}
