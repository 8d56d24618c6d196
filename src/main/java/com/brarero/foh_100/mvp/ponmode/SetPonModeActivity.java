/*
 * Shows the card's current PON mode and lets the user switch it to the other mode. onCreate
 * registers the handler with ServiceEngine and asks for card info; each GetCardInfoReply updates
 * the stored mode and the labels. A click opens a non-cancelable progress dialog, sends a close
 * command and then, on a background thread, a burst of set-mode signals. Eight seconds later it
 * asks for card info again. A SetPonModelReply either reports success and closes the dialog after
 * six seconds, or shows a failure toast. onDestroy drops pending callbacks and unregisters the
 * handler.
 */
package com.brarero.foh_100.mvp.ponmode;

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
    /**
     * Lock that the handler notifies each time it has applied a card-info reply.
     */
    private Object notifyLock = new Object();
    private Button setPonModeBtn;
    private TextView showPonModeTV;
    private ProgressDialog progressDialog;
    /**
     * Stays -1 until the first card-info reply arrives; since -1 is not 0, a click before that
     * shows the GPON wait text.
     */
    private int ponMode = -1;

    /**
     * Receives every reply that ServiceEngine pushes to registered handlers and acts only on
     * card-info and set-mode replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply obj = (GetCardInfoReply) msg.obj;
                // The dialog closes here only when the reported mode differs from the last known
                // one, meaning the switch took effect. An unchanged mode leaves it to the 8 s
                // timer.
                if (ponMode != obj.gponMode) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                // The application copy is what the click listener reads to pick the target mode,
                // so it must be kept in step with the field.
                MyApplication.getMyApplication().setPonMode(obj.gponMode);
                ponMode = obj.gponMode;
                // 0 is shown as GPON and any other value as EPON; the button always offers the
                // opposite mode.
                if (obj.gponMode == 0) {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "GPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_epon));
                } else {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "EPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_gpon));
                }
                synchronized (notifyLock) {
                    notifyLock.notify();
                }
            }  else if (msg.obj instanceof SetPonModelReply) {
                if (((SetPonModelReply) msg.obj).isSuccess()) {
                    if (progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.tip_success_restart));

                    }
                    // Posted on this same handler, so removeCallbacksAndMessages in onDestroy
                    // cancels it too.
                    postDelayed(new Runnable() {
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
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));
        showPonModeTV = findViewById(R.id.pon_mode_show);
        setPonModeBtn = findViewById(R.id.pon_mode_set);
        setPonModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is made on each click and replaces the field, so later dismiss
                // calls act only on the newest one.
                progressDialog = new ProgressDialog(SetPonModeActivity.this);
                progressDialog.setTitle(getString(R.string.tips));
                String string = null;
                if (ponMode == 0) {
                    string = getString(R.string.tip_epon_wait);
                } else {
                    string = getString(R.string.tip_gpon_wait);
                }
                progressDialog.setMessage(string);
                progressDialog.setCancelable(false);
                progressDialog.show();
                final byte ponModel;
                // Target is the opposite of the application-stored mode: 0 gives 1, any other
                // value gives 0.
                if (MyApplication.getMyApplication().getPonMode() == 0) {
                    ponModel = 1;
                } else {
                    ponModel = 0;
                }
                // The close command goes out before the set-mode burst starts.
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the same signal 100 times at 10 ms gaps, about one second of
                        // repeats; an interrupt is only logged and the loop goes on.
                        for (int i = 0; i < 100; i++) {
                            ServiceEngine.getServiceEngine().sendDataToService(new SetPonModeRequestSignal(ponModel));
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).start();
                // After 8 s, card info is requested again so the handler can show the new mode.
                // The dialog is closed whether or not a reply has come.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, 8000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the 6 s and 8 s runnables so they cannot touch the dialog or send requests after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
