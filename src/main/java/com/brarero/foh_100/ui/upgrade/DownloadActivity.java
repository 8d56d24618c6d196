/*
 * Lists FOH-100Pro firmware images published on a firmware server, downloads chosen images into
 * the app cache directory and sends a downloaded image to the device. On creation, initView fixes
 * the cache path and server base URL and builds the adapter whose callbacks drive per-item
 * download and upgrade. initData then fetches an XML index into that same directory, keeps entries
 * whose type is FOH-100Pro and refreshes the list. updateDownloadList marks each entry whose
 * cached file matches its MD5, which makes the adapter offer upgrade instead of download. An
 * upgrade first asks DeviceUpgradeOperation to enter upgrade mode, then streams the file while a
 * progress dialog reports its state.
 */
package com.brarero.foh_100.ui.upgrade;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brarero.otdr.BaseActivity;
import com.brarero.foh_100.R;
import com.brarero.foh_100.model.upgrade.FirmwareInfo;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.foh_100.util.FileUtil;
import com.brarero.foh_100.xml.PullXMLReader;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {

    /**
     * Entries shown in the list; the adapter holds this same list object, so it is cleared and
     * refilled in place rather than replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<FirmwareInfo> dataList = new ArrayList<>();
    /**
     * Paths of the plain files found in the cache directory by the latest updateDownloadList call.
     */
    private List<String> localFile = new ArrayList<>();
    UpgradeDownloadAdapter adapter;
    ListView lv_list;
    /**
     * Shared by the item download and the firmware upgrade; each flow replaces it with a new
     * dialog, and the download callbacks check it for null before use.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Cache directory that receives both the XML index and the firmware images; updateDownloadList
     * scans it and upgrade builds file paths from it.
     */
    private String path;//文件路径
    /**
     * Firmware server: the setting "firmwareUrl" when set, else the maker's server.
     */
    private String baseUrl;
    /**
     * Created in initData and used only to schedule and cancel the timeout runnable.
     */
    private Handler handler;
    /**
     * Keeps upgradeFirmware from starting a second transfer; set before startUpgrade and cleared
     * in finish and onFail.
     */
    private boolean isUpgrade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single action item opens UpgradeActivity, where a firmware file is picked from
        // storage instead of from this list.
        MenuItem item = menu.add("本地固件升级");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(DownloadActivity.this, UpgradeActivity.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    void initView() {

        // initData and both adapter callbacks read path and baseUrl, so initView must run before
        // initData, as onCreate does.
        path = getApplicationContext().getCacheDir().getAbsolutePath();
        baseUrl = SharedPreferenceUtils.getString("firmwareUrl");
        // An empty stored setting counts as unset and falls back to the default server; file names
        // are appended with no separator, so a configured value needs its own trailing slash.
        baseUrl = "".equals(baseUrl) ? "https://gitee.com/example-dev/firmware/raw/master/" : baseUrl;
        // Creates the directory if it is absent so the downloads have a target.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        adapter = new UpgradeDownloadAdapter(getApplicationContext(), dataList, new UpgradeDownloadAdapter.ClickCallBack() {
            @Override
            public void downloadFile(int index) {
                myProgressDialog = DialogUtil.showProgressDialog(DownloadActivity.this, "固件下载", "下载中...");

                // Fetches the item's relative URL from the server into the cache directory under
                // the item's name, which is the name updateDownloadList later matches on.
                AndroidNetworking.download(baseUrl + dataList.get(index).getUrl(), path, dataList.get(index).getName())
                        .setTag("download")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                            }
                        })
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // Multiplies before dividing so integer division keeps precision:
                                // 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                                int p = (int) ((bytesDownloaded * 100) / totalBytes);
                                if (myProgressDialog != null) {
                                    myProgressDialog.setProgress(p);
                                }
                            }
                        }).startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        // Rescans the cache so the new file, if its MD5 matches the entry, turns
                        // the row's button into upgrade.
                        updateDownloadList();
                    }

                    @Override
                    public void onError(ANError error) {
                        ToastUtil.getInstance().toastShowL("下载出错");
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void upgrade(int index) {
                // Same location the download wrote to: cache directory, a slash, then the item
                // name.
                String upgradePath = path + "/" +dataList.get(index).getName();
                if (upgradePath == null || "".equals(upgradePath)) {
                    ToastUtil.getInstance().toastShowL("请选择需升级的固件");
                } else if (!upgradePath.contains(".bin")) {
                    ToastUtil.getInstance().toastShowL("固件是.bin文件，请重新选择");
                } else {
                    showProgressDialog("进入固件升级模式...", false);
                    // The device must enter upgrade mode before the transfer; only onSuccess goes
                    // on to upgradeFirmware.
                    DeviceUpgradeOperation.getInstance().openUpgradeMode(new DeviceUpgradeOperation.EnterUpgradeCallBack() {
                        @Override
                        public void onSuccess() {
                            dissProgressDialog();
                            upgradeFirmware(upgradePath);
                        }

                        @Override
                        public void onFaile(int code, String msg) {
                            dissProgressDialog();
                            // Per the messages, code 1 means the device did not enter upgrade mode
                            // over Bluetooth and code 2 that it needs USB power; any other code
                            // only closes the progress dialog.
                            if (code == 1) {
                                ToastUtil.getInstance().toastShowL("进入固件模式失败，请确认设备是否支持蓝牙升级");
                            } else if (code == 2) {
                                DialogUtil.showTipUpgradeDialog(DownloadActivity.this, "请插入USB供电后，才能进行固件升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }

                        @Override
                        public void bluetoothDisconnect() {
                            dissProgressDialog();
                            ToastUtil.getInstance().toastShowL("蓝牙未连接");
                        }
                    });

                }
            }
        });
        lv_list = findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);

    }

    void initData() {
        showProgressDialog("加载固件列表...", true);
        handler = new Handler();
        // Removed in onDownloadComplete and onError, so the timeout fires only if the index
        // download has not ended within 10 s.
        handler.postDelayed(timeout, 10000);//十秒后超时
        // The index has a fixed file name and is saved in the cache directory under that same
        // name, which onDownloadComplete reopens.
        AndroidNetworking.download(baseUrl + "FOH-100Pro_firmware.xml", path, "FOH-100Pro_firmware.xml")
                .setTag("download")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                    }
                })
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {

                    }
                }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Cancels the timeout first so the timer cannot report a failure after a
                // successful load.
                handler.removeCallbacks(timeout);
                dissProgressDialog();
                // Cleared before parsing so that reloading the index does not duplicate entries.
                dataList.clear();
                File file = new File(path + "/FOH-100Pro_firmware.xml");
                try {
                    List<FirmwareInfo> lis = PullXMLReader.readFirmwareXML(new FileInputStream(file));
                    if (lis != null) {
                        for (FirmwareInfo info : lis) {
                            // The index can list other device types; only FOH-100Pro entries are
                            // kept.
                            if ("FOH-100Pro".equals(info.getType())) {
                                dataList.add(info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Marks entries whose files are already in the cache from an earlier
                        // download, then notifies the adapter again.
                        updateDownloadList();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                handler.removeCallbacks(timeout);
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
            }
        });
    }

    // 固件升级
    private void upgradeFirmware(String path) {
        if (isUpgrade) {
            return;
        }
        isUpgrade = true;
        // Replaces the shared dialog; the callbacks below update this dialog's message and
        // progress in place.
        myProgressDialog = DialogUtil.showProgressDialog(this, "固件升级", "连接中...");
        DeviceUpgradeOperation.getInstance().startUpgrade(path, new DeviceUpgradeOperation.StartUpgradeCallBack() {
            @Override
            public void startConnect() {
                myProgressDialog.setMessage(getResources().getString(R.string.tip_connecting));
            }

            @Override
            public void startSend() {
                myProgressDialog.setMessage(getResources().getString(R.string.tip_start_send));
            }

            @Override
            public void progress(int progress) {
                myProgressDialog.setMessage( getResources().getString(R.string.tip_send_file));
                myProgressDialog.setProgress(progress);
            }

            @Override
            public void finish() {
                // Clears the guard first so a new upgrade can start once this one ends.
                isUpgrade = false;
                myProgressDialog.setMessage( getResources().getString(R.string.tip_send_completed));
                myProgressDialog.setProgress(100);
                // dissProgressDialog closes the BaseActivity dialog; the upgrade dialog is a
                // separate one and is dismissed next.
                dissProgressDialog();
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                ToastUtil.getInstance().toastShowL("升级完成");
            }

            @Override
            public void onFail(int errorCode, String error) {
                isUpgrade = false;
                ToastUtil.getInstance().toastShowL(error);
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                dissProgressDialog();
            }
        });
    }

    /**
     * Matches by suffix and checksum: an entry named a.bin is marked when a cached path ends with
     * a.bin and that file's MD5 equals the entry's md5. Entries are only ever set to checked here,
     * never reset.
     */
    private void updateDownloadList() {
        localFile = getFiles(path);
        for (FirmwareInfo info : dataList) {
            // This loop variable hides the path field inside the loop and holds one cached file's
            // path.
            for (String path : localFile) {
                if (path.endsWith(info.getName())) {
                    if (FileUtil.getFileMD5(new File(path)).equals(info.getMd5())) {
                        info.setCheck(true);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Lists only the plain files directly inside rootPath; subdirectories are skipped, not
     * searched.
     */
    public static List<String> getFiles(String rootPath) {
        List<String> files = new ArrayList<String>();
        File rootFile = new File(rootPath);
        File[] allFiles = rootFile.listFiles();
        for (int i = 0; i < allFiles.length; i++) {
            if (allFiles[i].isFile()) {
                files.add(allFiles[i].toString());
            }

            else if (allFiles[i].isDirectory()) {

            }
        }
        return files;
    }


    /**
     * Runs 10 s after initData starts unless the index download completed or failed first.
     */
    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dissProgressDialog();
            ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
        }
    };
}
