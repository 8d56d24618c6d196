/*
 * Captures this process's logcat output into a timestamped file on a background thread. A lazily
 * created singleton holds the process id and the log directory from FileManagerUtils, and start
 * launches a LogDumper thread unless one is still alive. The dumper runs a logcat command and
 * writes each non-empty line that contains the pid to the file, with a date-time prefix. On exit
 * it destroys the process and closes the reader and the file. stop only clears a flag and drops
 * the reference, so the thread finishes on its own later.
 */
package com.brarero.sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述: 收集日志工具类
 * 收集应用产生的日志, cmd命令: logcat | grep "(进程ID)"
 */
public class LogcatHelper {

    //单例
    private static LogcatHelper INSTANCE = null;
    /**
     * This field is static, so each call to init overwrites it for every user of the class; it is
     * read when each LogDumper is created.
     */
    private static String PATH_LOGCAT;

    //日志收集
    private LogDumper mLogDumper = null;
    private int mPId;

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    public void init(Context context) {
        PATH_LOGCAT = FileManagerUtils.getLogFilePath();
    }

    /**
     * The context is used only when the first instance is created; later calls return the same
     * instance and ignore their argument.
     */
    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    /**
     * Each new dumper opens a file named by the current minute, so a second start within the same
     * minute reuses that name, and the new FileOutputStream truncates the file.
     */
    public void start() {
        if (mLogDumper != null && mLogDumper.isAlive()) {
            return;
        }
        mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        mLogDumper.start();
    }

    /**
     * The thread sees the cleared flag only after its blocking readLine returns a line or the
     * stream ends, so logging can go on briefly after stop, and a later start may run alongside
     * it.
     */
    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        /**
         * If the file cannot be opened, out stays null, and the thread still reads logcat but
         * writes nothing.
         */
        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                String fileName = getFileName() + ".log";
                out = new FileOutputStream(new File(dir, fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 只保留当前进程的日志
            cmds = "logcat  | grep \"(" + mPID + ")\"";
        }

        public void stopLogs() {
            mRunning = false;
        }

        //以日期为文件名
        public String getFileName() {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm");
            Date date = new Date(System.currentTimeMillis());
            return dateFormat.format(date);
        }


        public String getDateEN() {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format1.format(new Date(System.currentTimeMillis()));
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new LineNumberReader(new InputStreamReader(logcatProc.getInputStream()));
                String line = null;
                // mRunning is checked both before and after the blocking read, so a line read
                // after stop is not written.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // This contains check is the filter that keeps only lines mentioning this
                    // process id.
                    if (out != null && line.contains(mPID)) {
                        out.write((getDateEN() + "  " + line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on normal exit, after stop, or after an IOException. The logcat
                // process is destroyed first so it stops producing output, then the reader and the
                // file are closed and cleared.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
