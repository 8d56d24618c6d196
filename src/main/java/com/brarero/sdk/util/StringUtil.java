/*
 * Converts byte arrays to and from hex, MAC, IP and text strings, serialises user records to a
 * JSON array, and masks phone numbers inside account strings. A null, zero-length or all-zero
 * array counts as empty through bytesIsEmpty, so MAC and text conversion return the empty string
 * for it. The masking methods replace four characters with asterisks and use isPhone to recognise
 * an eleven-digit mobile number.
 */
package com.brarero.sdk.util;

import android.text.TextUtils;

import com.brarero.sdk.data.CardInfoDTO;
import com.brarero.sdk.data.UserInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * 16进制字符串转byte数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] d = null;
        if (hexString == null || hexString.equals(""))
            return d;
        else {
            // Upper-casing lets lowercase digits match the lookup in charToByte. With an odd
            // length the last character is ignored, because the length is halved by integer
            // division: for example, ABC gives the single byte 0xAB.
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return d;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param src 字节数组
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Unlike the other converters, empty input here yields null rather than the empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255 before formatting, so -1 prints
            // ff rather than ffffffff. Single digits are then padded, so 0x0F prints 0f.
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 单字节转16进制字符串
     *
     * @param src byte数据
     */
    public static String byteToHexString(byte src) {
        StringBuilder stringBuilder = new StringBuilder();
        String hv = Integer.toHexString(src & 0xFF);
        if (hv.length() < 2) {
            stringBuilder.append("0");
        }
        return stringBuilder.append(hv).toString();
    }

    /**
     * 判断字节数组是否为空
     */
    public static boolean bytesIsEmpty(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        int count = 0;
        for (byte b : bytes) {
            if (b == 0) {
                count++;
            }
        }
        if (count == bytes.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将byte[]转成MAC
     */
    public static String bytesToMac(byte[] macByte) {
        // Needs exactly six bytes that are not all zero. Each byte becomes two lowercase hex
        // digits with no separator, so 00 1A 2B 3C 4D 5E gives 001a2b3c4d5e.
        if (macByte == null || bytesIsEmpty(macByte) || macByte.length != 6) {
            return "";
        }
        return byteToHexString(macByte[0]) + byteToHexString(macByte[1]) + byteToHexString(macByte[2]) +
                byteToHexString(macByte[3]) + byteToHexString(macByte[4]) + byteToHexString(macByte[5]);
    }

    /**
     * 将byte[]转成MAC 带-
     */
    public static String bytesToMac2(byte[] macByte) {
        if (macByte == null || bytesIsEmpty(macByte) || macByte.length != 6) {
            return "";
        }
        return byteToHexString(macByte[0]) + "-" + byteToHexString(macByte[1]) + "-" + byteToHexString(macByte[2]) + "-" +
                byteToHexString(macByte[3]) + "-" + byteToHexString(macByte[4]) + "-" + byteToHexString(macByte[5]);
    }

    /**
     * 将byte[]转为ip字符串
     */
    public static String bytesToIP(byte[] macByte) {
        if (macByte == null || macByte.length != 4) {
            return "";
        }
        // Each octet is masked with 0xFF, so the byte 0xC0 prints as 192, not -64. An all-zero
        // array is allowed here and gives 0.0.0.0.
        return ((macByte[0]) & 0xFF) + "." + ((macByte[1]) & 0xFF) + "." + ((macByte[2]) & 0xFF) + "." + ((macByte[3]) & 0xFF);
    }

    /**
     * byte转String
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        if (bytesIsEmpty(bytes)) {
            return "";
        }
        // Decodes with the platform default charset. Zero bytes are kept in the result unless the
        // whole array is zero.
        return new String(bytes);
    }

    /**
     * 将List<UserInfo>集合转为JSON
     */
    public static String UserInfosToJson(List<UserInfo> userInfos) {
        if (userInfos == null || userInfos.size() == 0) {
            return "";
        }
        JSONArray userInfosJson = new JSONArray();
        // Elements that are not UserInfo, including nulls, are skipped. A JSONException drops only
        // the record being built.
        for (Object userInfo : userInfos) {
            if (!(userInfo instanceof UserInfo)) {
                continue;
            }
            UserInfo info = (UserInfo) userInfo;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("onuId", info.onuId);
                jsonObject.put("llid", info.llid);
                jsonObject.put("loid", info.loid);
                jsonObject.put("sn", info.sn);
                jsonObject.put("snPassword", info.password);
                jsonObject.put("mac", info.mac);
                jsonObject.put("total", info.total);
                jsonObject.put("loidIndex", info.loidIndex);

                StringBuilder builder = new StringBuilder();
                // Each non-empty account is followed by one space, so the accounts a and b give "a
                // b ".
                for (String account : info.pppoeAccounts) {
                    builder.append(TextUtils.isEmpty(account) ? "" : account + " ");
                }
                jsonObject.put("pppoeAccounts", builder.toString());

                userInfosJson.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfosJson.toString();
    }

    /**
     * 将CardInfo类转化为JSON（目前为空对象）
     */
    public static String CardInfoToJson(CardInfoDTO cardInfoDTO) {
        if (cardInfoDTO == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * 账号中的手机号打码
     */
    public static String format(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        // An eleven-character account must start with 1, or the method returns the empty string.
        // Otherwise positions 3 to 6 are masked, so 13812345678 becomes 138****5678.
        if (account.length() == 11) {
            if (!account.startsWith("1")) {
                return "";
            }
            StringBuilder account1 = new StringBuilder(account);
            account1.replace(3, 7, "****");
            return account1.toString();
        }

        // The suffix is eleven characters long only when k951 opens the account, so the phone's
        // own positions 3 to 6 sit at 7 to 10. For example, k95113812345678 becomes
        // k951138****5678.
        if (account.length() == 15 && account.contains("k951")) {
            String substring = account.substring(account.indexOf("k951") + 4);
            if (isPhone(substring)) {
                StringBuilder account1 = new StringBuilder(account);
                account1.replace(7, 7 + 4, "****");
                return account1.toString();
            }
        }
        return account;
    }

    public static String format2(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        StringBuilder account1 = new StringBuilder(account);
        // Strings of seven characters or fewer come back unchanged. Longer ones have positions 3
        // to 6 masked, so abcdefgh becomes abc****h.
        if (account.length() > 7) {
            account1.replace(3, 7, "****");
        }
        return account1.toString();
    }

    /**
     * 判断是否是0或空
     */
    public static boolean is0(String num) {
        // Only the exact texts 0 and 0.00 count as zero, so 0.0 and 00 return false.
        return TextUtils.isEmpty(num) || num.equals("0") || num.equals("0.00");
    }

    public static boolean isPhone(String account) {
        if (account.length() != 11) {
            return false;
        }
        String regex = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(account);
        return m.matches();
    }
}
