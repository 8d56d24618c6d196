/*
 * Writes timestamped text lines to a per-minute log file through one shared instance. init opens
 * the file in the directory given by FileManagerUtils.getLogFilePath and closes any stream it
 * opened before. setLog(true) is also needed, because saveLog drops every line while the flag is
 * false or no stream is open.
 */
package com.brarero.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveLogUtil {

    private FileOutputStream fileOutputStream;
    private static final SaveLogUtil ourInstance = new SaveLogUtil();
    private boolean isOpen;

    public static SaveLogUtil getInstance() {
        return ourInstance;
    }

    private SaveLogUtil() {
    }

    public void setLog(boolean open) {
        isOpen = open;
    }

    public void saveLog(String log) {
        if (!isOpen) {
            return;
        }

        if (TextUtils.isEmpty(log)) {
            return;
        }

        // The field is read once into a local, so the null check and the write use the same stream
        // even if init replaces the field meanwhile.
        FileOutputStream fileOutputStream = this.fileOutputStream;
        if (fileOutputStream != null) {
            try {
                // A failed write is only printed, so the line is lost.
                fileOutputStream.write((getDateEN() + " " + log + "\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public String getDateEN() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public SaveLogUtil init() {
        String path = FileManagerUtils.getLogFilePath();
        FileOutputStream previous = this.fileOutputStream;
        if (previous != null) {
            this.fileOutputStream = null;
            try {
                previous.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // FileOutputStream(File) truncates an existing file. Two init calls in the same minute
            // reuse the name, and the second empties the first file. If opening fails, the field
            // stays null and later lines are dropped.
            this.fileOutputStream = new FileOutputStream(new File(path, getFileName() + ".log"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    class SaveLogThread extends Thread {

        public SaveLogThread() {
        }

        @Override
        public void run() {
            super.run();
        }
    }
}
