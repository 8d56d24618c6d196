/*
 * Passes card info replies from ServiceEngine to the system screen. The constructor hands itself
 * to the view through setPersenter. start registers the handler with ServiceEngine, and detach
 * removes it together with any queued messages, so replies reach the view only between those two
 * calls. Replies whose voaFlag is 0 are not shown.
 */
package com.brarero.foh_100.mvp.system;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

public class SystemPersenter implements SystemContract.Persenter {
    private SystemContract.View view;
    private int flag=100;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only GetCardInfoReply objects are acted on; other messages posted to this handler
            // are ignored.
            if(msg.obj instanceof GetCardInfoReply){
                GetCardInfoReply getCardInfoReply=(GetCardInfoReply)msg.obj;
                System.out.println("voaFlag>>>>>>" +(int) getCardInfoReply.voaFlag);
                // A voaFlag of 0 is logged but never reaches the view.
                if(getCardInfoReply.voaFlag!=0){
                    view.showData((GetCardInfoReply) msg.obj);
                }
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(flag);
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            handler.postDelayed(this,5000);
        }
    };
    /**
     * Must run before start, since the view only gets its presenter reference from the
     * setPersenter call here.
     */
    public SystemPersenter(SystemContract.View view) {
        this.view = view;
        view.setPersenter(this);
    }

    @Override
    public void start() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void detach() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
