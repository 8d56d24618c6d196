/*
 * Holds the one active BaseModel, replaces it when the function changes, and forwards each reply
 * to it. switchModel closes the old model before building and starting the new one. For most
 * functions it also turns on the parser's canSendData flag, while close turns it off.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.MyParseMessageInstance2;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.util.LogcatUtil;

/**
 * model管理者
 */
public class ModelManager {
    private BaseModel baseModel;

    public void clearAllOnu(){

        // Only a ModelHomeNew has its ONU maps cleared; with any other model, or none, this
        // returns.
        if (baseModel==null||!(baseModel instanceof ModelHomeNew)){
            return;
        }
        ((ModelHomeNew)baseModel).clearAllONU();
    }

    /**
     * The old model is closed and dropped first, so a function with no case here leaves no model
     * running, and that is logged below.
     */
    public synchronized void switchModel(FunctionEnum functionEnum) {
        if (baseModel != null) {
            baseModel.close();
        }
        baseModel = null;
        switch (functionEnum) {
            case home:
                baseModel = new ModelHome();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case newhome:
                baseModel = new ModelHomeNew();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case newhomeFr:
                baseModel = new ModelHomeNewFr();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case system:
                baseModel = new ModelSystem();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue1:
                baseModel = new ModelRogueOne();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue2:
                baseModel = new ModelRogueTwo();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue3:
                baseModel = new ModelRogueThree();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case loiditem:
               baseModel=new ModelLoidItem();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case  getCardInfo:
                baseModel=new ModeGetCardInfo();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            // Leaves baseModel null and turns sending off, so the no-mode log follows.
            case close:

                MyParseMessageInstance2.getInstance().canSendData = false;
               LogcatUtil.d("关闭。。。。。");
                break;
            // test and GS start a model without touching canSendData.
            case test:
                baseModel=new ModelTest();
                break;
            case GS:
                baseModel=new ModelGS();
                break;

        }
        if (baseModel != null) {
            baseModel.start();
        }
        else {
            LogcatUtil.d("没有对应的模式。。。。。");
        }

    }
    public BaseModel getModel(){
        return baseModel;
    }

    /**
     * Replies that arrive while no model is set are dropped.
     */
    public void readData(BaseReply baseReply) {
        if (baseModel != null) {
            baseModel.readData(baseReply);
        }
    }

    /**
     * Synchronized with switchModel: a disconnect on another thread (a lost link) while a switch
     * runs closes the model that switch starts, instead of dropping it while it keeps polling.
     */
    public synchronized void close() {
        if (baseModel != null) {
            baseModel.close();
        }
        baseModel = null;
    }
}
