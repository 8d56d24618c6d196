/*
 * Shows the card's current PON mode and switches it to the other mode on request. A card info
 * reply sets the label and button text, and records the mode both locally and in MyApplication (0
 * is shown as GPON, anything else as EPON). A click shows a blocking progress dialog and sends a
 * close message, then a background thread sends the set-mode request 100 times. Eight seconds
 * later card info is read again to show the resulting mode. A SetPonModelReply either reports
 * success and closes the dialog after 6000 ms, or shows a failure toast.
 */
package com.brarero.foh_100_fr.mvp.ponmode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.ToastUtil;

public class SetPonModeActivity extends AppCompatActivity {
    private TextView showPonModeTV;
    private Button setPonModeBtn;
    private ProgressDialog progressDialog;
    private Object notifyLock = new Object();
    /**
     * Starts at -1 so the first card info reply always counts as a change; at that point
     * progressDialog is still null, so nothing is dismissed.
     */
    private int ponMode = -1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply ponModelReply = (GetCardInfoReply) msg.obj;
                // A reported mode that differs from the last known one means the switch took
                // effect, so the wait dialog closes early: ponMode 0 followed by a reply of 1
                // dismisses it.
                if (ponMode != ponModelReply.gponMode) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                MyApplication.getMyApplication().setPonMode(ponModelReply.gponMode);
                ponMode = ponModelReply.gponMode;
                if (ponModelReply.gponMode == 0) {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "GPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_epon));
                } else {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "EPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_gpon));
                }
                // notify must be called while holding notifyLock's monitor, otherwise Java throws
                // IllegalMonitorStateException.
                synchronized (notifyLock) {
                    notifyLock.notify();
                }
            } else if (msg.obj instanceof SetPonModelReply) {
                SetPonModelReply reply = (SetPonModelReply) msg.obj;
                if (reply.isSuccess()) {
                    if (progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.tip_success_restart));
                    }
                    // this is the handler itself, so the delayed dismiss runs on the main thread
                    // and is dropped by removeCallbacksAndMessages in onDestroy.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 6000);
                } else {
                    ToastUtil.getInstance().toastShowS(getString(R.string.tip_pon_failed));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pon_mode_activity);

        // The handler is registered before the first card info request so that the reply is not
        // missed.
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));
        showPonModeTV = findViewById(R.id.pon_mode_show);
        setPonModeBtn = findViewById(R.id.pon_mode_set);

        setPonModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click creates a new dialog and replaces the field, and every later dismiss
                // acts on that latest dialog.
                progressDialog = new ProgressDialog(SetPonModeActivity.this);
                progressDialog.setTitle(getString(R.string.tips));
                // The wait text names the target mode: current mode 0 (GPON) shows the EPON wait
                // message.
                String string = (ponMode == 0 ? getString(R.string.tip_epon_wait) : getString(R.string.tip_gpon_wait));
                progressDialog.setMessage(string);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Switch to the other PON mode: 1 when currently GPON (0), else 0
                int ponModel = MyApplication.getMyApplication().getPonMode() == 0 ? 1 : 0;

                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
                // The 100 sends, spaced 10 ms apart, take at least a second, so they run off the
                // main thread; ponModel is captured as an effectively final local.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 100; i++) {
                            ServiceEngine.getServiceEngine().sendDataToService(new SetPonModeRequestSignal((byte) ponModel));
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                // Whatever replies arrive, after 8000 ms the mode is read back so the label shows
                // what the card reports, and the dialog is closed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000 * 8);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending 8 s read-back and 6 s dismiss runnables so that neither touches views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
