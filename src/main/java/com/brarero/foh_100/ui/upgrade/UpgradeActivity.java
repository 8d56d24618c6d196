/*
 * Lets the user pick a firmware file from a folder on external storage and send it to the device
 * over Bluetooth, showing progress in its own views instead of a dialog. The select button opens a
 * single-choice file picker rooted at devicetool/firmware, and its result sets path. The upgrade
 * button refuses to run until path is set, then asks DeviceUpgradeOperation to enter upgrade mode
 * and, on success, starts BluetoothEngine's transfer on a new thread. The transfer callbacks post
 * every view change back through runOnUiThread, and isUpgrade keeps a second transfer from
 * starting while one runs.
 */
package com.brarero.foh_100.ui.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.king.fileselector.FileSelector;
import com.brarero.otdr.BaseActivity;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeActivity extends BaseActivity {

    String path;
    ProgressBar progressBar;
    TextView tv_path;
    TextView tv_progress;
    TextView tv_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_upgrade);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();

    }

    void initView() {
        tv_path = findViewById(R.id.tv_path);

        progressBar = findViewById(R.id.pb_progress);
        tv_progress = findViewById(R.id.tv_progress);
        tv_log = findViewById(R.id.tv_log);
        findViewById(R.id.bt_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过 Builder 构建Intent
                FileSelector.Builder builder = new FileSelector.Builder(UpgradeActivity.this);
                // Creates the folder first so the picker has a root to open even before any
                // firmware has been stored.
                String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/devicetool/firmware/";
                File file = new File(root);
                if(!file.exists()){
                    file.mkdirs();
                }
                Intent intent = builder.setFileRoot(root)
                        .setIsMultiple(false) // 是否多选
                        .getIntent();
                // Request code 100 is what onActivityResult checks to recognise this picker's
                // answer.
                startActivityForResult(intent, 100);
            }
        });

        // Opens the server-based firmware list, which in turn offers a menu item leading back
        // here.
        findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpgradeActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path == null) {
                    ToastUtil.getInstance().toastShowL("请先选择固件文件");
                    return;
                }
                // Upgrade mode must be entered first; only onSuccess goes on to the transfer.
                showProgressDialog("进入固件升级模式...", false);
                DeviceUpgradeOperation.getInstance().openUpgradeMode(new DeviceUpgradeOperation.EnterUpgradeCallBack() {
                    @Override
                    public void onSuccess() {
                        dissProgressDialog();
                        upgradeFirmware();
                    }

                    @Override
                    public void onFaile(int code, String msg) {
                        dissProgressDialog();
                        // Per the messages, code 1 means the device did not enter upgrade mode
                        // over Bluetooth and code 2 that it needs USB power; any other code only
                        // closes the dialog.
                        if (code == 1) {
                            ToastUtil.getInstance().toastShowL("进入固件模式失败，请确认设备是否支持蓝牙升级");
                        } else if (code == 2) {
                            DialogUtil.showTipUpgradeDialog(UpgradeActivity.this, "请插入USB供电后，才能进行固件升级", new DialogInterface.OnClickListener() {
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
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 is handled; a cancelled picker leaves path
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("file_path_list");
                path = list.get(0).replace("file://", "");
                tv_path.setText(list.get(0));
            }
        }
    }

    /**
     * Set when a transfer starts and cleared by sendFinish or onFail.
     */
    boolean isUpgrade = false;

    private void upgradeFirmware() {
        if (isUpgrade) {
            return;
        }
        isUpgrade = true;
        // Runs updateFirmWare off the UI thread, which is why every view update in the callbacks
        // goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().updateFirmWare(path, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText( getResources().getString(R.string.tip_connecting));
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText( getResources().getString(R.string.tip_start_send));
                            }
                        });
                    }

                    @Override
                    public void sendProgress(final int progress) {
                        // Two separate posts: first the status text, then the bar and the
                        // percentage label, so a progress of 42 shows as 42%.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText( getResources().getString(R.string.tip_send_file));
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                tv_progress.setText(progress + "%");
                            }
                        });
                    }

                    @Override
                    public void sendFinish() {
                        isUpgrade = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText( getResources().getString(R.string.tip_send_completed));
                            }
                        });
                        // Forces the bar and label to 100% whatever the last reported progress
                        // was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                tv_progress.setText("100%");
                            }
                        });
                    }

                    @Override
                    public void onFail(final String error) {
                        isUpgrade = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(error);
                            }
                        });
                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }
                });
            }
        }).start();
    }

}
