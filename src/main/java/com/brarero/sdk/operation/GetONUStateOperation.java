/*
 * Runs a test that clears the ONU state and then polls until the ONU reports success, as a
 * singleton driven by handler, which ServiceEngine feeds with replies. startTest sends a clear
 * request, resent every 300 ms until a ClearONUStateReply arrives, and 1 s later starts a state
 * query resent every 1 s. The first successful GetONUStateReply while isRun is set reports true.
 * If none arrives within 15 s of the first query, polling stops and false is reported. close stops
 * everything and drops the singleton.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.ClearONUStateReply;
import com.brarero.sdk.service.command.reply.GetONUStateReply;
import com.brarero.sdk.service.command.signal.ClearOnuStateRequestSignal;
import com.brarero.sdk.service.command.signal.GetOnuStateSignal;

public class GetONUStateOperation {

    private static GetONUStateOperation operation = null;
    private Object lock = new Object();
    /**
     * Gates the delayed query starts and the handling of replies; the timeout, a success and close
     * each clear it.
     */
    private boolean isRun = false;
    private Thread myThread;
    private OnuStateCallBack callBack;

    public static GetONUStateOperation getInstance() {
        if(operation == null){
            operation = new GetONUStateOperation();
        }
        return operation;
    }

    private GetONUStateOperation(){
        // handler's field initializer has already run, so it exists when it is registered here.
        ServiceEngine.getServiceEngine().addHandler(handler);

    }



    public void startTest(){

        System.out.println(">>>>>>清除G闪");
        isRun = true;
        doClearState();

        // Gives the clear step a 1 s head start; the 15 s timeout is armed only when this first
        // query goes out, about 16 s after startTest.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println(">>>>>>查看上线状态");
                if(!isRun) return;
                doGetOnuState();
                handler.postDelayed(timeoutRunnable,15000);
            }
        },1000);
    }

    private void doClearState(){
        ServiceEngine.getServiceEngine().sendDataToService(new ClearOnuStateRequestSignal());
        // clearRunnable keeps resending every 300 ms until the handler sees a ClearONUStateReply.
        handler.postDelayed(clearRunnable,300);
    }

    private void doGetOnuState() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOnuStateSignal());
        handler.postDelayed(getStateRunnable,1000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isRun = false;
            // removeCallbacks drops every pending post of a runnable, including a second
            // getStateRunnable chain that a successful clear reply can start.
            handler.removeCallbacks(clearRunnable);
            handler.removeCallbacks(getStateRunnable);
            if(callBack != null){
                callBack.onResult(false);
            }
        }
    };

    Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            ServiceEngine.getServiceEngine().sendDataToService(new ClearOnuStateRequestSignal());
            handler.postDelayed(clearRunnable,300);
        }
    };

    Runnable getStateRunnable = new Runnable() {
        @Override
        public void run() {
            ServiceEngine.getServiceEngine().sendDataToService(new GetOnuStateSignal());
            handler.postDelayed(getStateRunnable,1000);
        }
    };



    /**
     * The callback receives true on success and false on timeout; with none set, results are
     * dropped.
     */
    public void setRogueTestCallBack(OnuStateCallBack callBack){
        this.callBack = callBack;
    }

    public void close(){
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        operation = null;
    }

    public interface OnuStateCallBack {
        void onResult(boolean isSuccess);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof GetONUStateReply){
                GetONUStateReply getONUStateReply = (GetONUStateReply) msg.obj;
                System.out.println(">>>>>>"+getONUStateReply.isSuccess());
                // Failure replies, and replies that come after a result, are ignored; polling goes
                // on until success or the 15 s timeout.
                if(isRun && getONUStateReply.isSuccess()){
                    isRun = false;
                    handler.removeCallbacks(getStateRunnable);
                    handler.removeCallbacks(timeoutRunnable);
                    if(callBack != null){
                        callBack.onResult(getONUStateReply.isSuccess());
                    }
                }
            }
            else if(msg.obj instanceof ClearONUStateReply){
                // Any clear reply stops the 300 ms resends, but only a successful one schedules an
                // extra query 500 ms later, guarded by isRun.
                handler.removeCallbacks(clearRunnable);
                if(((ClearONUStateReply) msg.obj).isSuccess()){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isRun) doGetOnuState();
                        }
                    },500);
                }
            }
        }
    };
}
