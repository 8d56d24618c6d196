package com.brarero.sdk.util;

import android.util.Log;

/**
 * Logcat output of the SDK under one tag. Exceptions are logged with their stack trace.
 */
public class LogcatUtil {
    private static final String TAG = "BrareroSdk";

    public static void d(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, text(msg));
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }
}
