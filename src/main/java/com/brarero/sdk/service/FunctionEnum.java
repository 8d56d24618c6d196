/*
 * Lists the modes the service can be switched into through FunctionReadMsg; each holds a label
 * string set once in the constructor.
 */
package com.brarero.sdk.service;

/**
 * 服务当前运行的功能
 */

public enum FunctionEnum {
    home("主界面"),
    newhome("主界面"),
    newhomeFr("主界面"),
    optical("测量点界面"),
    system("系统信息界面"),
    rogue1("未注册流氓猫检测"),
    rogue2("已注册流氓猫检测（二分前）"),
    rogue3("二分后"),
    close("关闭"),
    loiditem("LoidItem"),
    //获取板卡信息
    getCardInfo("获取板卡信息"),

    test("测试用"),

    GS("甘肃移动");

    private String msg;

    FunctionEnum(String msg) {
        this.msg = msg;

    }

}
