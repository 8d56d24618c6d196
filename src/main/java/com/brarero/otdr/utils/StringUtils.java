/*
 * Static helpers that turn text and byte data from one form into another: \x hex escapes into
 * decoded UTF-8, byte arrays into text or hex, strings into spaced hex pairs, and wireless status
 * text with keys such as ESSID and Frequency into labelled HTML lines. converUTF8ToString
 * repeatedly cuts a 12-character escape run and hands its six hex digits to convertUTF8ToString.
 * iwconfigParse pulls out each field through the private substring helper, which cuts the text
 * between two markers. bytesToString relies on bytesIsEmpty to treat an all-zero buffer as no
 * text. The methods hold no state, so they can be called in any order.
 */
package com.brarero.otdr.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /**
     * Each pass takes the 12 characters starting at the first \x, which are three \x escapes of
     * two hex digits each. It strips the markers to leave six hex digits, decodes them as three
     * UTF-8 bytes, and replaces every copy of that run at once. The loop ends when no \x remains.
     * At least 10 characters must follow each \x, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String converUTF8ToString(String msg) {
        while (isContains(msg)) {
            String s = msg.substring(msg.indexOf("\\x"), msg.indexOf("\\x") + 12);
            msg = msg.replace(s, convertUTF8ToString(s.replace("\\x", "")));
        }
        return msg;
    }

    public static boolean isContains(String msg) {
        if (msg.contains("\\x")) {
            return true;
        }
        return false;
    }

    /**
     * Parses s as pairs of hex digits in either case and decodes the bytes as UTF-8; null or ""
     * gives null. An odd final digit is dropped because total = length / 2, and a non-hex pair
     * throws NumberFormatException, which is not caught here.
     */
    public static String convertUTF8ToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        try {

            s = s.toUpperCase();

            int total = s.length() / 2;

            // 标识符
            int pos = 0;

            byte[] buffer = new byte[total];
            for (int i = 0; i < total; i++) {

                int start = i * 2;

                // parseInt yields 0 to 255, and the byte cast wraps values above 0x7F, so "FF"
                // gives 255 and then the byte -1. The decoder reads only the bit pattern, so the
                // sign does not matter.
                buffer[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
                // 将字符串型的数值转成字节型

                pos++;
            }

            // pos always ends equal to total, so the whole buffer is decoded.
            return new String(buffer, 0, pos, "UTF-8");
            // 将byte组转换成字符串。如果是汉字，会转出来
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after the UnsupportedEncodingException is caught, and then returns the
        // upper-cased input.
        return s;
    }

    /**
     * Null, empty and all-zero arrays give "". Any other array is decoded whole with the platform
     * default charset, so zero bytes mixed with other bytes stay in the result as NUL characters.
     */
    public static String bytesToString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        if (bytesIsEmpty(data)) {
            return "";
        }
        return new String(data);
    }

    /**
     * True for null, for empty, or for an array whose every byte is 0; a single non-zero byte
     * makes it false.
     */
    public static boolean bytesIsEmpty(byte[] data) {
        if (data == null || data.length == 0) {
            return true;
        }
        int n = 0;
        for (byte b : data) {
            if (b == 0) {
                n++;
            }
        }
        if (n == data.length) {
            return true;
        }
        return false;
    }

    /**
     * Gives two lower-case hex digits per byte with no separator, e.g. {10, -1} gives "0aff". Null
     * or empty input gives null rather than "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();

        if (src == null || src.length <= 0) {
            return null;
        }

        int i;

        for (i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes 255 and prints
            // as "ff" instead of a sign-extended "ffffffff".
            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);

            // toHexString drops the leading zero, so 10 gives "a" and needs the 0 in front.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the text after the first colon, e.g. "x:54 Mbps" gives "54 Mbps". With no colon,
     * indexOf gives -1, so the whole text comes back; null or empty gives the fixed "0 Mbps".
     */
    public static String getSpeedValue(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "0 Mbps";
        }

        return msg.substring(msg.indexOf(":") + 1);
    }

    /**
     * Splits msg on commas and returns what follows the first colon in the first part that
     * contains param anywhere, e.g. msg "a:1,b:2" with param "b" gives "2". No match, or a null or
     * empty msg, gives "". Because the match uses contains, an earlier part such as "ab:3" would
     * be chosen first.
     */
    public static String getValue(String msg, String param) {

        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        String[] iwconfig = msg.split(",");
        for (int i = 0; i < iwconfig.length; i++) {
            if (iwconfig[i].contains(param)) {
                return iwconfig[i].substring(iwconfig[i].indexOf(":") + 1);
            }
        }
        return "";
    }

    /**
     * Builds one bold ESSID line, then optional protocol, frequency, bit rate, signal level and
     * MAC lines, each ended by <br>. Each value is cut between its own key and the key that
     * follows it in the text. Input without "ESSID" gives "", and a null argument throws
     * NullPointerException at contains. The final trim leaves the last <br> in place.
     */
    public static String iwconfigParse(String iwconfig) {
        StringBuilder builder = new StringBuilder();

        if (!iwconfig.contains("ESSID")) {
            return builder.toString();
        }

        builder.append("<strong>");
        builder.append("ESSID:" + substring(iwconfig, "ESSID:", "Nickname"));
        builder.append("</strong>");
        builder.append("<br>");
        if (iwconfig.contains("IEEE")) {
            builder.append("协议:" + substring(iwconfig, "wlan0", "ESSID"));
            builder.append("<br>");
        }

        if (iwconfig.contains("Frequency")) {
            builder.append("频率：" + substring(iwconfig, "Frequency:", "Access Point"));
            builder.append("<br>");
        }
        if (iwconfig.contains("Bit Rate")) {
            builder.append("速率：" + substring(iwconfig, "Bit Rate:", "Sensitivity"));
            builder.append("<br>");

        }
        if (iwconfig.contains("Signal level")) {
            builder.append("信号强度：" + substring(iwconfig, "Signal level=", "Noise"));
            builder.append("<br>");

        }
        if (iwconfig.contains("Access Point")) {
            builder.append("MAC地址：" + substring(iwconfig, "Access Point: ", "Bit Rate"));
            builder.append("<br>");

        }
        return builder.toString().trim();
    }

    /**
     * Returns the trimmed text between the end of the first start and the first end. For example,
     * value ESSID:"net" Nickname with start "ESSID:" and end "Nickname" gives s = 6 and e = 12,
     * and so "net" with its quotes. If end is missing, e is -1 and the result is ""; if end occurs
     * before start, the result is also "".
     */
    private static String substring(String value, String start, String end) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return "";
        }
        int s = value.indexOf(start) + start.length();
        int e = value.indexOf(end);
        if (s > e) {
            return "";
        }
        return value.substring(s, e).trim();
    }

    /**
     * Returns true at the first byte outside 0x25 to 0x7F that is neither CR (0x0D) nor LF (0x0A).
     * Bytes are signed, so values of 0x80 and above are negative and count as outside, as do space
     * and tab. An empty array gives false.
     */
    public static boolean isHexData(byte[] arrayData) {
        boolean isHexData = false;

        for (int i = 0; i < arrayData.length; i++) {
            if (arrayData[i] >= 0x25 && arrayData[i] <= 0x7f) {
                continue;
            }
            switch (arrayData[i]) {
                case 0x0D:
                case 0x0A:
                    continue;
                default:
                    isHexData = true;
                    break;
            }
            if (isHexData)
                break;
        }
        return isHexData;
    }

    /**
     * Encodes str with the platform default charset and writes each byte as two upper-case hex
     * digits plus a space, then trims the last space, e.g. "AB" gives "41 42". "" gives "", and a
     * null str throws NullPointerException.
     */
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            // The byte is widened with sign extension, and the 0xF0 mask keeps only the high
            // nibble, so -1 gives 15 rather than a negative index.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * This method and getProperty1 both return a fixed line feed, whatever the platform line
     * separator is.
     */
    public static String getProperty() {
        return "\n";
    }

    public static String getProperty1() {
        return "\n";
    }
}
