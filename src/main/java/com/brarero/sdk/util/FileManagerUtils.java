package com.brarero.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's folder on external storage: Excel exports at its top, logs in "log".
 */
public class FileManagerUtils {
    private static final String ROOT_FOLDER = "devicetool";

    /**
     * Root folder path, without a trailing separator.
     */
    public static String getOurFileRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_FOLDER;
    }

    /**
     * Log folder, created if absent.
     */
    public static String getLogFilePath() {
        String path = getOurFileRootPath() + File.separator + "log";
        newFolder(path);
        return path;
    }

    public static void newFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Creates an empty file and its missing folders. False if it exists already or cannot be made.
     */
    public static boolean newFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            newFolder(parent.getPath());
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogcatUtil.d(e);
            return false;
        }
    }
}
