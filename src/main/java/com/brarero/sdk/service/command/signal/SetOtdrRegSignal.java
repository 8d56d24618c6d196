/*
 * Request 0xf2 carrying a 9-byte data section of OTDR register settings.
 */
package com.brarero.sdk.service.command.signal;

public class SetOtdrRegSignal extends BaseSignal {
    /**
     * OTDR寄存器设置命令：
     * 测试模式：半自动（0x11）/全自动（0x16）
     * 分辨率：高分辨率（0x40）/中分辨率（0x08）/低分辨率（0x02）
     * 波长：1310（0x00）/1550（0x01）/1625（0x02）
     * 测试距离：用户随机设置，系统自动匹配标准距离
     * 折射率：80~150，单位0.00001
     */
    public SetOtdrRegSignal(int otdrTestType,
                            int resolution,
                            int wavelength,
                            int testDistance,
                            int pulseWidth,
                            int time,
                            int reflect) {
        super(0x01, (byte) 0xf2);
        // The data length is 9, so the frame length byte is 8+1+9 = 18.
        byte[] bytes = new byte[9];
        // Bytes 0–5 keep only the low 8 bits of each int, so a test distance of 300 is sent as 44.
        bytes[0] = (byte) otdrTestType;
        bytes[1] = (byte) resolution;
        bytes[2] = (byte) wavelength;
        bytes[3] = (byte) testDistance;
        bytes[4] = (byte) pulseWidth;
        bytes[5] = (byte) time;
        // Reflect is big-endian in bytes 6–7: 146 becomes 0x00 0x92.
        bytes[6] = (byte) ((reflect >> 8) & 0xff);
        bytes[7] = (byte) (reflect & 0xff);
        // Byte 8 is never set and stays zero.
        setData(bytes);
    }

}
