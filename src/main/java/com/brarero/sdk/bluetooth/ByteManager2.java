/*
 * Buffers incoming Bluetooth bytes in one FIFO queue and cuts them into reply frames. putData
 * appends each chunk, and paseData is then called repeatedly. Each call returns null when nothing
 * is complete or a CRC fails, returns a FailReply after dropping bad preamble bytes, or drains the
 * queue into a GetOTDRReply. Both methods are synchronized on the single instance from
 * getByteManager, so a feeding thread and a parsing thread take turns on the queue.
 */
package com.brarero.sdk.bluetooth;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetOTDRReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.CrcUtil;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.LinkedList;

public class ByteManager2 {
    /**
     * Smallest queue size paseData inspects; below it the bytes are logged and kept until more
     * arrive.
     */
    private final static int MINLEN = 9;

    private static ByteManager2 byteManager;
    private LinkedList<Byte> bytesQueue = new LinkedList<>();
    private Hashtable<Byte, Class<? extends BaseReply>> replyTable = new Hashtable<>();

    /**
     * Rechecks null under the class lock, so racing callers of getByteManager get a single
     * instance.
     */
    private static synchronized void syncInit() {
        if (byteManager == null) {
            byteManager = new ByteManager2();
        }
    }

    public static ByteManager2 getByteManager() {
        if (byteManager == null) {
            syncInit();
        }
        return byteManager;
    }

    public synchronized void putData(byte[] bytes) {
        LogcatUtil.d(StringUtil.bytesToHexString(bytes));
        LogcatUtil.d(bytes[0]);
        // A chunk of exactly four 0xAA bytes is a tail arriving alone; it is only logged and is
        // then queued like any other chunk.
        if (bytes.length == 4) {
            if ((bytes[0] & 0xff) == 0xAA && (bytes[1] & 0xff) == 0xAA && (bytes[2] & 0xff) == 0xAA && (bytes[3] & 0xff) == 0xAA) {
                LogcatUtil.d("尾");
            }
        }
        for (byte b : bytes) {
            bytesQueue.add(b);
        }
    }

    /**
     * Frame layout: 4 x 0x55 preamble, payload, CRC16 (low, high), 4 x 0xAA tail.
     */
    public synchronized BaseReply paseData() {
        if (bytesQueue.size() == 0) {
            return null;
        }
        if (bytesQueue.size() < MINLEN) {
            byte[] errorByte = new byte[bytesQueue.size()];
            for (int i = 0; i < bytesQueue.size(); i++) {
                errorByte[i] = bytesQueue.get(i);
            }
            LogcatUtil.d("数据长度不够。。。"+bytesQueue.size()+" "+bytesToHexString(errorByte));
            return null;
        }
        // 0x55 fits in a signed byte, so no mask is needed, unlike the 0xAA checks. A bad first
        // byte drops one byte, so the next call retries one position later.
        if (bytesQueue.get(0) != 0x55) {
            byte b = bytesQueue.poll();
            return new FailReply("前导码1不对：" + b);
        }
        // A mismatch at position 1, 2 or 3 drops the first two bytes, whichever position failed.
        if (bytesQueue.get(1) != 0x55) {
            return new FailReply("前导码2不对：" + String.valueOf(bytesQueue.poll()) + " " + String.valueOf(bytesQueue.poll()));
        }
        if (bytesQueue.get(2) != 0x55) {
            return new FailReply("前导码2不对：" + String.valueOf(bytesQueue.poll()) + " " + String.valueOf(bytesQueue.poll()));
        }
        if (bytesQueue.get(3) != 0x55) {
            return new FailReply("前导码2不对：" + String.valueOf(bytesQueue.poll()) + " " + String.valueOf(bytesQueue.poll()));
        }
        // The tail is read from the end of the whole queue, so everything queued becomes one
        // frame; without it the queue is left untouched to wait for more.
        if ((bytesQueue.get(bytesQueue.size() - 1) & 0xff) == 0xAA &&
                (bytesQueue.get(bytesQueue.size() - 2) & 0xff) == 0xAA &&
                (bytesQueue.get(bytesQueue.size() - 3) & 0xff) == 0xAA &&
                (bytesQueue.get(bytesQueue.size() - 4) & 0xff) == 0xAA) {
            byte[] bytes = new byte[bytesQueue.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = bytesQueue.poll();
            }

            // For a 12-byte frame, comdata is bytes 4..5 (length 12-10=2), the CRC low byte is 6
            // and the high byte is 7.
            byte[] comdata = new byte[bytes.length - 10];
            for (int j = 4; j < bytes.length - 6; j++) {
                comdata[j - 4] = bytes[j];
            }
            int a = CrcUtil.CRC16_Table(comdata, comdata.length);

            // The frame has already left the queue, so on a mismatch its bytes are gone and null
            // is returned.
            if (bytes[bytes.length - 1 - 4] == (byte) (a >> 8) && bytes[bytes.length - 2 - 4] == (byte) (a)) {
                LogcatUtil.d("校验成功");
            } else {
                LogcatUtil.d("校验失败");
                return null;
            }
            return new GetOTDRReply(bytes);
        }
        return null;
    }

    /**
     * Lower-case hex, each byte padded to two digits (0x0A gives "0a"); null or empty input
     * returns null.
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
