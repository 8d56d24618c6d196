/*
 * Holds shared constants: a temperature value of 80.0 and integer operation type codes.
 */
package com.brarero.foh_100_fr;

/**
 * 记录目前项目中所用到的常量
 */
public class Const {


    public static final double TEMPERATURE = 80.0;

    public static final int OPERATION_TYPE_GET = 0;
    public static final int OPERATION_TYPE_SET = 1;
    public static final int OPERATION_TYPE_TRAPd = 1;

}
