/*
 * Maps ONU state strings to the numeric codes 1 to 8, parses a JSON array into UserInfo objects,
 * formats the current time and rewrites serial numbers with a hex prefix. getState turns a code
 * back into one name per code, and the same codes pick the status colors in DialogUtil's ONU info
 * dialogs.
 */
package com.brarero.foh_100.util;

import com.blankj.utilcode.util.ConvertUtils;
import com.brarero.sdk.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandUtil {

    /**
     * Several spellings share one code, such as "Power off" and "offLine" both giving 3. Any
     * unmatched string, null included, gives -1.
     */
    public static int getStateCode(String str) {
        if ("onLine".equals(str)) {
            return 1;
        }
        if ("unRegister".equals(str)) {
            return 2;
        }
        if ("Power off".equals(str) || "offLine".equals(str)) {
            return 3;
        }
        if ("Empty".equals(str) || "Vacant".equals(str)) {
            return 4;
        }
        if ("Fiber break".equals(str)) {
            return 5;
        }
        if ("Fall off".equals(str) || "No ONU".equals(str)) {
            return 6;
        }
        if ("Rogue ONU".equals(str)) {
            return 7;
        }
        if ("Long glow".equals(str)) {
            return 8;
        }
        return -1;
    }


    public static List<UserInfo> jsonToUserInfo(JSONArray jArray) {
        List<UserInfo> uList = new ArrayList<>();
        // A null array yields an empty list, never null.
        if (jArray == null)
            return uList;
        JSONObject obj;
        for (int i = 0; i < jArray.length(); i++) {
            try {
                obj = jArray.getJSONObject(i);
                uList.add(new UserInfo(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uList;
    }


    public static String getNowDate() {
        // Creating the formatter per call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }


    public static String snToHexFormat(String sn) {
        // Only serials of 4 to 15 characters change: the first four characters become the hex of
        // their default-charset bytes and the rest is kept, so "ABCD1234" turns into eight hex
        // digits followed by "1234". sn must be non-null.
        if (sn.length() >= 4 && sn.length() < 16) {
            String snS = "";
            snS = snS + ConvertUtils.bytes2HexString(sn.substring(0, 4).getBytes());
            snS += sn.substring(4);
            sn = snS;
        }
        return sn;
    }

    /**
     * Codes outside 1 to 8, including -1, give an empty string; code 3 comes back as "offLine"
     * even if it came from "Power off".
     */
    public static String getState(int oltstate) {
        String state = "";
        switch (oltstate) {
            case 1:
                // onLine
                state = "onLine";
                break;
            case 2:
                // unRegister
                state = "unRegister";
                break;
            case 3:
                state = "offLine";
                break;
            case 4:
                state = "Vacant";
                break;
            case 5:
                state = "Fiber break";
                break;
            case 6:
                state = "No ONU";
                break;
            case 7:
                state = "Rogue ONU";
                break;
            case 8:
                state = "Long glow";
                break;
        }
        return state;
    }
}
