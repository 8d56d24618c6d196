/*
 * Picks the icon for a file row: anything that is not a regular file gets ic_file, a suffix
 * containing xls or apk gets ic_xls or ic_android, and other regular files get ic_unknown_file.
 */
package com.brarero.foh_100.mvp.file;

import android.text.TextUtils;

import com.brarero.foh_100.R;
import com.brarero.sdk.util.LogcatUtil;

import java.io.File;

public class FileIconUtil {

    // 根据文件后缀返回图标
    public static int fileIcon(File file) {
        if (!file.isFile()) {
            return R.drawable.ic_file;
        }
        try {
            //获取文件后缀名
            if (file.getName().lastIndexOf(".") != -1) {
                // The suffix keeps the dot and is matched with contains, so report.xlsx also gets
                // the xls icon; xls is tested before apk.
                String suffix = file.getName().substring(file.getName().lastIndexOf("."));
                if (!TextUtils.isEmpty(suffix)) {
                    if (suffix.contains("xls")) {
                        return R.drawable.ic_xls;
                    }
                    if (suffix.contains("apk")) {
                        return R.drawable.ic_android;
                    }
                }
            }
        } catch (Exception e) {

            LogcatUtil.d("文件名："+file.getName());

            e.printStackTrace();
            return R.drawable.ic_file;
        }
        return R.drawable.ic_unknown_file;
    }
}
