/*
 * Buffers bytes from the Bluetooth link in one shared FIFO and cuts them into frames: 0x30 0x01,
 * an operation type, a message type, four bytes, a length byte, the payload and a CRC16 high byte
 * first. paseData checks the header fields in order, drops bad bytes to resynchronise, waits when
 * a frame is incomplete, and verifies the CRC before the message type picks a reply class from
 * replyTable. The queue methods are synchronized on the single instance, so putData and paseData
 * never interleave within one call.
 */
package com.brarero.sdk.bluetooth;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.service.command.Command;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.ClearONUStateReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetONUStateReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.GetOtdrResultRawDataReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.reply.SetOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrPowerReply;
import com.brarero.sdk.service.command.reply.SetOtdrRegReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.reply.SetPonOltTxEnableReply;
import com.brarero.sdk.service.command.reply.UpgradeFirmwareReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.CrcUtil;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 字节流管理类
 * 1，缓存蓝牙发送过来的数据
 * 2，处理蓝牙读取过来的字节流
 */
public class ByteManager {

    private static ByteManager byteManager;

    private static synchronized void syncInit() {
        if (byteManager == null) {
            byteManager = new ByteManager();
        }
    }

    /**
     * 定义单例
     */
    public static ByteManager getByteManager() {
        // Created on first use; BluetoothEngine.onRead always goes through this shared buffer.
        if (byteManager == null) {
            syncInit();
        }
        return byteManager;
    }

    public int getDataSize() {
        return bytesQueue.size();
    }

    /**
     * One extracted frame; dataSize counts the 9 header bytes plus payload, and the two CRC bytes
     * sit at the end of otherData.
     */
    public class Frame {
        private byte head1; // 帧头 0x30
        private byte head2; // 帧头 0x01
        private byte operationType; // 操作类型
        private byte messageType; // 消息类型
        /**
         * Bytes 4 to 7; for message types above 23 the last of them is also the high byte of the
         * length.
         */
        private byte[] data = new byte[4];
        private byte[] otherData; // 数据

        private int dataSize; // 数据的长度
        private byte length; // 数据长度
        /**
         * Cached full frame built by merge, header followed by otherData.
         */
        private byte[] tmpData;

        public void merge() {
            // Header (9) plus otherData (dataSize - 7) gives dataSize + 2 bytes. Example: dataSize
            // 12 gives 14 bytes, payload at 9 to 11 and CRC at 12 and 13.
            tmpData = new byte[2 + dataSize];
            tmpData[0] = head1;
            tmpData[1] = head2;
            tmpData[2] = operationType;
            tmpData[3] = messageType;
            System.arraycopy(data, 0, tmpData, 4, data.length);
            tmpData[8] = length;
            System.arraycopy(otherData, 0, tmpData, 9, otherData.length);
        }

        public byte[] getAllData() {
            if (tmpData == null) {
                merge();
            }
            return tmpData;
        }

        /**
         * 验证数据
         *
         * @return
         */
        public boolean check() {
            if (tmpData == null || tmpData.length == 0) {
                merge();
            }
            // The CRC16 covers the header plus payload and must match the last two bytes, high
            // byte first; in the 14-byte example bytes 0 to 11 are hashed and compared with 12 and
            // 13.
            byte[] checkBytes = new byte[dataSize];
            System.arraycopy(tmpData, 0, checkBytes, 0, dataSize);
            int crc16 = CrcUtil.CRC16_Table(checkBytes, dataSize);
            if (tmpData[tmpData.length - 2] == (byte) (crc16 >> 8) && tmpData[tmpData.length - 1] == (byte) crc16) {
                return true;
            }
            LogcatUtil.e("校验失败的校验吗：" + ((byte) (crc16 >> 8) + 255) + " " + ((byte) crc16 + 255));
            LogcatUtil.d(crc16 + " " + (crc16 & 0xFFFF));
            LogcatUtil.d(StringUtil.bytesToHexString(checkBytes));
            return false;
        }

        @Override
        public String toString() {
            return "Frame:" + bytesToHexString(getAllData());
        }
    }

    /**
     * Pending bytes in arrival order, read from the head by paseData.
     */
    private LinkedList<Byte> bytesQueue;

    /**
     * Keys are the signed message type byte, so 0xF1 is stored as -15; types 3 and 15 share a
     * reply class, as do -9 and -89.
     */
    private Hashtable<Byte, Class<? extends BaseReply>> replyTable;

    public ByteManager() {
        bytesQueue = new LinkedList<>();
        replyTable = new Hashtable<>();
        // 配置表 messageType = temp[3]
        replyTable.put((byte) 1, GetLoidReply.class); // 读取loid
        replyTable.put((byte) 10, GetCardInfoReply.class); // 读卡
        replyTable.put((byte) 15, GetOnuRssiReply.class); // 读取rssi值
        replyTable.put((byte) 12, GetOpticalModuleinfoReply.class); // 读取光模块信息
        replyTable.put((byte) 4, RogueOnuReadReply.class); // 读取流氓ONU
        replyTable.put((byte) 3, GetOnuRssiReply.class); // 读取光功率值
        replyTable.put((byte) 4, RogueOnuReadReply.class); // 读取流氓ONU

        //The other
        replyTable.put((byte) 6, SetPonModelReply.class); // 设置PON模式
        replyTable.put((byte) 8, SetPonOltTxEnableReply.class); // 设置PON OLT发光使能
        replyTable.put((byte) 23, GetUncfgOnuListReply.class); //读取未注册ONU列表信息
        //OTDR
        replyTable.put((byte) -15, SetOtdrPowerReply.class); //设置 OTDR 激光器参数
        replyTable.put((byte) -13, SetOtdrRegReply.class); //设置OTDR折射率
        replyTable.put((byte) -11, SetOtdrOnOffReply.class); //设置 OTDR 开关
        replyTable.put((byte) -9, GetOtdrResultRawDataReply.class); //读取 OTDR 结果数据
        replyTable.put((byte) -7, GetOtdrCalulationResultDataReply.class); //读取 OTDR 分析数据
        replyTable.put((byte) -3, UpgradeFirmwareReply.class); //程序下载
        replyTable.put((byte) 21, GetONUStateReply.class); //读取ONU状态
        replyTable.put((byte) 19, ClearONUStateReply.class); //清除ONU状态
        replyTable.put((byte) -89, GetOtdrResultRawDataReply.class); //新 OTDR 读取结果数据
        replyTable.put((byte) -87, NewOtdrCalulationResultDataReply.class); //新 OTDR 读取分析数据
        replyTable.put((byte) -91, NewOtdrOnOffReply.class); //新 OTDR 开关

    }


    public synchronized void putData(byte[] data) {
        for (byte b : data) {
            bytesQueue.add(b);
        }
    }

    /**
     * 清空缓存数据
     */
    public synchronized void clear() {
        bytesQueue.clear();
    }

    /**
     * 处理数据
     * bytes：组包的数据、不全的数据、全的数据
     *
     * @return 数据不够或长度不对时返回null，数据错误返回FailReply，数据全的返回对应的回复对象
     */
    public synchronized BaseReply paseData() {
        // <1> 指令不够长
        if (bytesQueue.size() == 0 || bytesQueue.size() < 9) {
            // Fewer than 9 bytes cannot hold a header, so nothing is consumed and null tells
            // onRead to wait for more data.
            byte[] temp = new byte[bytesQueue.size()];
            for (int index = 0; index < bytesQueue.size(); index++) {
                temp[index] = bytesQueue.get(index);
            }
            return null;
        }

        // <2> 校验帧头
        if (bytesQueue.get(0) != 0x30) {
            // The stray byte is removed, then everything before the next 0x30 is skipped, or the
            // whole queue if none remains. Example: 11 22 30 01 drops 11 and 22; the FailReply
            // lets onRead call again and parse from the 30.
            byte bytes = bytesQueue.poll();
            int index = bytesQueue.indexOf((byte) 0x30);
            if (index > -1) {
                for (int i = 0; i < index; i++) {
                    bytesQueue.poll();
                }
            } else {
                bytesQueue.clear();
            }
            return new FailReply("前导码1不对：" + bytes);
        } else if (bytesQueue.get(1) != 0x01) {
            // A wrong second byte drops both the 0x30 and that byte.
            return new FailReply("前导码2不对：" + String.valueOf(bytesQueue.poll()) + " " + String.valueOf(bytesQueue.poll()));
        }

        // <3> 校验操作类型
        if (!Command.operationTypeContains(bytesQueue.get(2))) {
            // An unknown operation type drops the first three bytes and an unknown message type
            // drops four, so the next pass searches from there.
            for (int i = 0; i < 3; i++) {
                bytesQueue.poll();
            }
            return new FailReply("操作类型不对");
        }
        // <4> 校验消息类别
        byte msgType = bytesQueue.get(3);
        if (!Command.messageTypeContains(msgType)) {
            for (int i = 0; i < 4; i++) {
                bytesQueue.poll();
            }
            return new FailReply("消息类型不对");
        }
        // <5> 校验数据长度
        int dataLength = 0;
        // Message types above 23 as unsigned, which include every negative key in replyTable, use
        // a 16-bit length from bytes 7 and 8; the rest use byte 8 alone. Example: bytes 01 2C give
        // 300.
        if ((msgType & 0xff) > 23) {
            dataLength = (256 * (bytesQueue.get(7) & 0xff) + (bytesQueue.get(8) & 0xff));
        } else {
            dataLength = bytesQueue.get(8) & 0xff;// 其他消息类型按一个字节的长度处理
        }
        // 数据长度包含 9 字节的帧头
        if (dataLength < 9) {
            // The length counts the 9 header bytes, so a smaller value cannot be a frame; the
            // header is dropped and null ends this onRead pass.
            LogcatUtil.d("数据长度不对：" + dataLength);
            for (int i = 0; i < 9; i++) {
                bytesQueue.poll();
            }
            return null;
        }
        // Two more bytes are needed for the CRC; the queue is left untouched so a later putData
        // can complete the frame.
        if (bytesQueue.size() < dataLength + 2) {
            LogcatUtil.d("数据长度不够");

            LogUtils.d("数据长度不够。。。" + bytesQueue.size());
            return null;
        }
        // 截取报文
        Frame frame = new Frame();
        // From here the frame leaves the queue, so a checksum failure below discards it.
        frame.head1 = bytesQueue.poll();
        frame.head2 = bytesQueue.poll();
        frame.operationType = bytesQueue.poll();
        frame.messageType = bytesQueue.poll();
        for (int left = 0; left < frame.data.length; left++) {
            frame.data[left] = bytesQueue.poll();
        }
        frame.length = bytesQueue.poll();
        // 数据的长度
        if ((frame.messageType & 0xff) > 23) {
            frame.dataSize = ((frame.data[3] & 0xff) * 256 + (frame.length & 0xff));
        } else {
            frame.dataSize = frame.length & 0xff;
        }
        // Payload plus CRC: dataSize 300 means 293 bytes are taken after the header.
        frame.otherData = new byte[frame.dataSize - 9 + 2];
        for (int left = 0; left < frame.otherData.length; left++) {
            frame.otherData[left] = bytesQueue.poll();
        }
        frame.merge();
        // 验证数据
        if (!frame.check()) {
            LogUtils.e("校验失败！\n数据类型(messageType)：" + frame.messageType + " " + frame.toString());
            // Only a corrupted 0xA7 frame returns a FailReply; any other failed checksum drops the
            // frame and returns null.
            if (frame.messageType == (byte) 0xA7) {
                return new FailReply("消息类型不对");
            }
        } else {
            return paseReply(frame);
        }
        return null;
    }

    private BaseReply paseReply(Frame frame) {
        // Types that pass Command's check but have no table entry come back as a FailReply.
        Class c = replyTable.get(frame.messageType);
        if (c == null) {
            return new FailReply("找不到相应的类，数据类型为" + frame.messageType);
        }
        BaseReply reply = null;
        try {
            // The reply class is built through its no-argument constructor; if that fails the
            // caller gets a FailReply instead.
            reply = (BaseReply) c.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (reply == null) {
            return new FailReply("初始化失败");
        } else {
            // The reply parses the whole frame, header and CRC included, not just the payload.
            reply.paseData(frame.getAllData());
            LogcatUtil.d(reply.toString());
            return reply;
        }
    }

    /**
     * Two lowercase hex digits per byte, so 0A FF gives "0aff"; null or empty input returns null.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
