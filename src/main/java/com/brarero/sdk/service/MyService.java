/*
 * Background Android service that relays messages between the UI side and BluetoothEngine on its
 * own HandlerThread. Clients bind to get a Messenger onto ServiceHandler. Inbound read messages
 * that are signals go to BluetoothEngine, and other read messages are control requests handled by
 * parseMessengerFromUI. Outbound send messages go to the UI Messenger and then to DataManager. The
 * UI Messenger arrives as a SetUiMessenger, so outbound messages handled before it arrives are
 * dropped. Function switches are acted on only while Bluetooth is connected.
 */
package com.brarero.sdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.brarero.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.service.serviceread.SetUiMessenger;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatHelper;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class MyService extends Service {

    private static final String TAG = "MyService";
    private ServiceHandler serviceHandler;
    private Looper serviceLooper;
    private Messenger uiMessenger;
    private NotificationManager notificationManager;
    private String notificationId = "100";
    private String notificationName = "FOH-100";

    /**
     * Runs on the service's HandlerThread, so all routing happens one message at a time, off the
     * main thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof IServiceReadMsg) {
                // IBaseSignal is tested before BaseSignal, so an object of both kinds takes the
                // IBaseSignal overload.
                if (msg.obj instanceof IBaseSignal) {
                    BluetoothEngine.getBluetoothEngine().sendData((IBaseSignal) msg.obj);
                } else if (msg.obj instanceof BaseSignal) {
                    BluetoothEngine.getBluetoothEngine().sendData((BaseSignal) msg.obj);
                } else {
                    parseMessengerFromUI((IServiceReadMsg) msg.obj);
                }
            } else if (msg.obj instanceof IServiceSendMsg) {
                if (uiMessenger != null) {
                    try {
                        // The Message being handled is still in use, so a copy is sent; readData
                        // is skipped if the send throws.
                        uiMessenger.send(Message.obtain(msg));
                        DataManager.getInstance().readData(msg.obj);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Messenger around the same handler, so all clients feed one queue.
        return new Messenger(serviceHandler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogcatUtil.d("onCreate");
        HandlerThread handlerThread = new HandlerThread("Myservice", 10);
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        // Must run after serviceHandler is built, since the engine is given that handler.
        BluetoothEngine.getBluetoothEngine().init(serviceHandler);
        //存储日志
        if (SharedPreferenceUtils.get()) {
            // Log saving starts only when SharedPreferenceUtils.get() returns true.
            LogcatUtil.d("开始保存日志");
            LogcatHelper.getInstance(this).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogcatUtil.d("断开连接");
        LogcatHelper.getInstance(this).stop();
        // quitSafely lets messages that are already due finish before the looper stops.
        serviceLooper.quitSafely();
    }

    private void parseMessengerFromUI(IServiceReadMsg readMsg) {
        if (readMsg instanceof SetUiMessenger) {
            SetUiMessenger uiMessenger = (SetUiMessenger) readMsg;
            // A later SetUiMessenger replaces the earlier one; only the latest Messenger receives
            // replies.
            this.uiMessenger = uiMessenger.getUiMessenger();

        } else if (readMsg instanceof ConnectBluetoothReadMsg) {
            ConnectBluetoothReadMsg bluetoothReadMsg = (ConnectBluetoothReadMsg) readMsg;
            BluetoothDeviceDTO bluetoothDeviceDTO = bluetoothReadMsg.bluetoothDeviceDTO;
            BluetoothEngine.getBluetoothEngine().connectBluetooth(bluetoothDeviceDTO);
        } else if (readMsg instanceof DisConnectBluetoothReadMsg) {
            BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        } else if (readMsg instanceof GetConnectStatusReadMsg) {
            boolean connected = BluetoothEngine.getBluetoothEngine().getConnectStatus();
            // The status is posted back to this same handler as a send message, so it reaches the
            // UI through the outbound branch.
            serviceHandler.sendMessage(Message.obtain(null, 0, new GetConnectStatusSendMsg(connected)));
        } else if (readMsg instanceof FunctionReadMsg) {
            // Without a connection the mode request is dropped and no reply is sent.
            if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
                FunctionReadMsg functionReadMsg = (FunctionReadMsg) readMsg;
                BluetoothEngine.getBluetoothEngine().switchModel(functionReadMsg.functionEnum);

            }
        }

    }

}
