/*
 * Presenter for the system screen. The constructor hands itself to the view, start registers a
 * handler with the service engine, and the handler forwards matching card-info replies to the
 * view's showData until detach unregisters it.
 */
package com.brarero.foh_100_fr.mvp.system;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

public class SystemPersenter implements SystemContract.Persenter{

    private int flag = 100;
    private SystemContract.View view;

    public SystemPersenter(SystemContract.View view){
        this.view = view;
        // Registering here means the view already holds this presenter when the constructor
        // returns, which SystemActivity relies on when it calls start right after.
        view.setPersenter(this);

    }

    @Override
    public void start() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Only replies whose voaFlag equals 0x76 reach the view; all others are dropped.
                if (reply.voaFlag == 0x76) {
                    view.showData(reply);
                }
            }
        }
    };

    @Override
    public void detach() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(flag);
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            handler.postDelayed(this,5000);
        }
    };
}
