/*
 * Formats the current local time to the minute as yyyy_MM_dd_HH_mm, like SaveLogUtil.getFileName.
 */
package com.brarero.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
        return format.format(new Date(System.currentTimeMillis()));
    }
}
