package com.brarero.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;

/**
 * The SDK as the screens see it: starts and stops the service, switches the polling mode, and
 * hands every service message to MyParseMessageInstance2, whose callback gets the ONU data as
 * JSON.
 */
public class ApplicationEngine {
    private static final ApplicationEngine ourInstance = new ApplicationEngine();

    public interface BrareroCallBack {
        void connectBluetoothSuccess();

        void connectBluetoothFail();

        void dissConnectBluetooth();

        /**
         * {"on":[],"off":[],"uncfg":[],"just":{},"cardInfo":{},"onurxpwr":""}
         */
        void callBackData(String data);

        void highTemperature(double temperature);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyParseMessageInstance2.getInstance().parseMessage(msg);
        }
    };

    public static ApplicationEngine getInstance() {
        return ourInstance;
    }

    private ApplicationEngine() {
    }

    public void startService(Context context) {
        ServiceEngine.getServiceEngine().startService(context);
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void stopService(Context context) {
        ServiceEngine.getServiceEngine().removeHandler(handler);
        ServiceEngine.getServiceEngine().stopService(context);
    }

    public void disConnectBluetooth() {
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectBluetoothReadMsg());
    }

    /**
     * One callback at a time; null removes it.
     */
    public void addCallBack(BrareroCallBack callBack) {
        MyParseMessageInstance2.getInstance().setCallBack(callBack);
    }

    /**
     * The ONU data as it stands now, in the callBackData format.
     */
    public String getData() {
        return DataManager2.getInstance().getData();
    }

    public boolean isConnectState() {
        return BluetoothEngine.getBluetoothEngine().getConnectStatus();
    }

    public void startGetData() {
        function(FunctionEnum.home);
    }

    public void startGetDataG() {
        function(FunctionEnum.newhome);
    }

    public void startGetDataFr() {
        function(FunctionEnum.newhomeFr);
    }

    private void function(FunctionEnum functionEnum) {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(functionEnum));
    }
}
