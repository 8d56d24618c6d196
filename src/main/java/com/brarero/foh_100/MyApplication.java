/*
 * Runs once at process start. It hands the app context to the toast and shared-preference helpers,
 * turns on the optical-power preference, starts crash reporting and sets the global secrecy flag
 * to false. It then sets up file logging and a disk cache. It keeps itself in a static field for
 * global access and holds a PON mode in memory, which starts at 0 and resets whenever the process
 * restarts.
 */
package com.brarero.foh_100;

import android.app.Application;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MyApplication extends Application {
    private int ponMode = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.getInstance().setApplicatonContext(this);
        // getMyApplication returns null until this line has run.
        myApplication = this;
        SharedPreferenceUtils.setContext(this);
        SharedPreferenceUtils.setOpticalPower(true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // ExcelUtil checks this flag before writing PPPoE accounts.
        com.brarero.sdk.Const.secrecy = false;
        initLogger();
        initCache();
    }

    private void initCache() {
        // The cache lives in "config" under the external files folder, with no size limit and at
        // most 100000 entries.
        CacheDiskStaticUtils.setDefaultCacheDiskUtils(CacheDiskUtils.getInstance(new File(getApplicationContext().getExternalFilesDir("") + "/config"), Long.MAX_VALUE, 100000));
    }

    private void initLogger() {
        LogUtils.Config config = LogUtils.getConfig();
        config.setLog2FileSwitch(true);
        //设置log目录
        File file = new File(FileManagerUtils.getOurFileRootPath()+"/log") ;
        if (!file.exists()) {
            file.mkdirs() ;
        }
        config.setDir(file);

        config.setBorderSwitch(false);//是否打印日志边框
        // Log files go to "log" under the app root and are kept for seven days.
        config.setSaveDays(7); // 设置日志可保留天数
    }

    private static MyApplication myApplication;

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    public void setPonMode(int ponMode) {
        this.ponMode = ponMode;
    }

    public int getPonMode() {
        return ponMode;
    }
}
