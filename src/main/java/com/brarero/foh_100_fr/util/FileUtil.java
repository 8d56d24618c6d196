/*
 * Small file helpers: copy a bundled asset to a path, write a bitmap as JPEG, and render a view
 * into a white-backed bitmap. The copy reports success as a boolean, while the bitmap save reports
 * failure only by printing a stack trace.
 */
package com.brarero.foh_100_fr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * 将assets中的文件拷贝到sd卡中
     * @param assetsFilePath assets中的文件路径，如fonts/Benson.ttf
     */
    public static boolean copyAsset2File(Context context, String assetsFilePath, String savePath) {
        // Streams are declared outside the try so the finally block can still close them when an
        // exception skips the explicit closes.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetsFilePath);
            File file = new File(savePath);
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks, writing only the len bytes actually read in each pass; an
            // existing file at savePath is overwritten.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            // Any failure, including a missing asset or an unwritable path, is reported only as
            // false.
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
        return true;
    }

    /**
     * Null-tolerant close that swallows IOException, used for cleanup once the outcome is already
     * decided.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Save bitmap to specified address and name.
     *
     * @param mBitmap bitmap to be saved
     */
    public static void saveMyBitmap(Bitmap mBitmap, String path) {
        // A path that cannot be opened just prints a stack trace and returns, so the caller cannot
        // tell the save failed.
        File f = new File(path);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        // Quality 100 is the highest JPEG setting, and the format is JPEG regardless of the path's
        // extension.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap from View
     */
    public static Bitmap loadBitmapFromView(View view) {
        // Uses the view's current laid-out size; before layout this is 0 and createBitmap throws
        // IllegalArgumentException.
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        view.layout(0, 0, w, h);
        // The preceding layout call pins the view's bounds to the origin at its current size, and
        // the view then draws itself into the bitmap-backed canvas.
        view.draw(c);
        return bmp;
    }
}
