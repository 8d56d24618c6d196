/*
 * Runs rogue-unit tests through the service and reports each outcome to a single
 * RogueTestCallBack. Every start method zeroes two counters. It then either asks the service to
 * switch mode or restarts a ModelRogueNew. The constructor registers a handler with ServiceEngine,
 * and replies arrive there and are scored. close unregisters that handler and drops the singleton,
 * so the next getInstance builds and registers a fresh instance.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.bluetooth.model.ModelRogueNew;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

/**
 * 流氓猫业务
 */

public class RogueOperation {
    /**
     * Counts consecutive type-4 replies whose error number is above 100; any lower reply resets it
     * to zero.
     */
    private int count;
    /**
     * Counts type-4 replies at or below 100 since the last report; a high reply does not reset it,
     * so the low replies need not be consecutive.
     */
    private int count2;
    private Object o = new Object();
    private RogueTestCallBack callBack;
    private static RogueOperation operation;

    private ModelRogueNew modelRogueTwo;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof RogueOnuReadReply) {
                RogueOnuReadReply reply = (RogueOnuReadReply) msg.obj;
                // Every RogueOnuReadReply goes to the current model, if there is one, whatever its
                // operation type.
                if (modelRogueTwo != null) modelRogueTwo.readData(reply);
                if (reply.operationType == 3) {

                } else if (reply.operationType == 4) {
                    int errorCode = CalculationUtil.byteArrayToInt(reply.byteErrNum);
                    System.out.println("errorCode>>>>>>>>>" + errorCode);
                    // Example: errors 150, 150, 150, 150 raise count to 4 and report true on the
                    // fourth reply; count is not reset, so each later high reply reports true
                    // again. Errors 50, 50 raise count2 to 2 and report false.
                    if (errorCode > 100) {
                        count++;
                    } else {
                        count2++;
                        count = 0;
                    }
                    if (count > 3) {
                        count2 = 0;
                        if (callBack != null)
                            callBack.onResult(true, errorCode);
                        LogcatUtil.d("有流氓猫");
                    }
                    if (count2 > 1) {
                        count2 = 0;
                        if (callBack != null)
                            callBack.onResult(false, errorCode);
                        LogcatUtil.d("无流氓猫");
                    }
                }

            } else if (msg.obj instanceof GetCardInfoReply) {

            }
        }
    };

    private RogueOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static RogueOperation getInstance() {
        if (operation == null)
            operation = new RogueOperation();
        return operation;
    }


    public void startTest() {
        count = 0;
        count2 = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue1));
    }

    public void startOnLineTest() {
        count = 0;
        count2 = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue2));
    }

    /**
     * Sends nothing to the service and only restarts the local model; any previous model is closed
     * before it is replaced.
     */
    public void startOnLineTestFr() {
        count = 0;
        count2 = 0;
        if (modelRogueTwo != null) {
            modelRogueTwo.close();
        }
        modelRogueTwo = new ModelRogueNew();
        modelRogueTwo.start();
    }


    public void setRogueTestCallBack(RogueTestCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The close mode is sent before the handler is removed; afterwards getInstance returns a new
     * object, not this one.
     */
    public void close() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (modelRogueTwo != null) modelRogueTwo.close();
        operation = null;
    }

    public interface RogueTestCallBack {
        /**
         * num is the error number of the reply that settled the result.
         */
        void onResult(boolean isRogue, int num);
    }
}
