/*
 * Lazily created shared object that registers one Handler with ServiceEngine when it is built,
 * sends PON-port mode and PON ID format requests, and reports back through SetPonCallBack.
 * setPonStatus stores the callback, sends the mode request and posts a 3 second timeout on the
 * same handler. A GetCardInfoReply reaching the handler cancels that timeout and passes its
 * gponMode to the stored callback. Only the callback from the latest setPonStatus call is held.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.signal.GetSetPonIdStateSignal;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;

/**
 * Brarero 设置PON口模式
 */
public class BrareroOperation {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BrareroOperation brareroOperation;

    /**
     * Replaced on each setPonStatus call, so both the result and the timeout go to the most recent
     * caller.
     */
    private SetPonCallBack setPonCallBack;

    /**
     * Stays 0 until setPonStatus sets it to 1; timeoutRunnable only calls back while it is 1.
     */
    private int type = 0;

    public static BrareroOperation getInstance() {
        if (brareroOperation == null) {
            brareroOperation = new BrareroOperation();
        }
        return brareroOperation;
    }

    private BrareroOperation() {
        // Registered once, so replies routed through the engine reach this handler for as long as
        // the shared instance lives.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Cancels the pending 3 second timeout so the caller does not get timeout() after
                // onResult().
                handler.removeCallbacks(timeoutRunnable);
                if (setPonCallBack != null) {
                    setPonCallBack.onResult(reply.gponMode);
                }

            } else if (msg.obj instanceof SetPonModelReply) {
                SetPonModelReply reply = (SetPonModelReply) msg.obj;
                boolean success = reply.isSuccess();
            }
        }
    };

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (type == 1) {
                if (setPonCallBack != null) {
                    setPonCallBack.timeout();
                }
            }
        }
    };

    /**
     * 设置PON口模式，3 秒内无回复则回调超时
     */
    public void setPonStatus(int tag, SetPonCallBack setPonModeCallBack) {
        type = 1;
        this.setPonCallBack = setPonModeCallBack;
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonModeRequestSignal((byte) tag));
        handler.postDelayed(timeoutRunnable, 3000);
    }

    public void setPonIdState(boolean state) {
        if (state) {
            // true asks for the HEX format, false for ASCII.
            ServiceEngine.getServiceEngine().sendDataToService(new GetSetPonIdStateSignal(GetSetPonIdStateSignal.HEX));
        } else {
            ServiceEngine.getServiceEngine().sendDataToService(new GetSetPonIdStateSignal(GetSetPonIdStateSignal.ASCII));
        }
    }

    public interface SetPonCallBack {

        /**
         * 返回模式
         */
        void onResult(int mode);

        void timeout();
    }
}
