/*
 * Client-side counterpart of MyService. startService binds and starts it, and on connection sends
 * a SetUiMessenger that wraps a main-thread handler. sendDataToService logs the caller, puts the
 * read message in a Message's obj and sends it to the service Messenger. While no service
 * Messenger is held, messages are only logged. Send messages coming back are copied to each
 * Handler registered through addHandler.
 */
package com.brarero.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.service.serviceread.SetUiMessenger;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceEngine {
    private static ServiceEngine serviceEngine;

    private ServiceEngine() {
    }

    /**
     * Locked second check behind getServiceEngine's unlocked first check, so concurrent first
     * calls build one instance.
     */
    private static synchronized void syncInit() {
        //双重判断
        if (serviceEngine == null)
            serviceEngine = new ServiceEngine();
    }

    public static ServiceEngine getServiceEngine() {
        if (serviceEngine == null)
            syncInit();
        return serviceEngine;
    }

    /**
     * 开启服务
     */
    public void startService(Context context) {
        mContext = context;
        intent = new Intent(context, MyService.class);
        // A service that is both bound and started stays alive until it is both stopped and
        // unbound; stopService undoes both.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    /**
     * 关闭服务
     */
    public void stopService(Context context) {
        mContext = context;
        // intent is set only by startService and cleared here, so this does nothing unless the
        // service was started here and not yet stopped.
        if (intent != null) {
            context.stopService(intent);
            context.unbindService(serviceConnection);
            intent = null;
            serviceMessenger = null;
        }
    }

    /**
     * Relies on the mContext and intent kept by startService; it stops the service but leaves the
     * binding in place.
     */
    public void interuptService(Context context) {
        if (serviceMessenger != null) {
            mContext.stopService(intent);
        }
    }


    private List<Handler> handlers = new ArrayList<>();

    /**
     * Null or already-present handlers are ignored, so each handler gets one copy per reply.
     */
    public void addHandler(Handler handler) {
        LogcatUtil.d("添加handler");
        if (handler != null && !handlers.contains(handler))
            handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        LogcatUtil.d("移除handler");
        if (handler != null && handlers.contains(handler))
            handlers.remove(handler);
    }

    private Context mContext;
    private Intent intent;
    private Messenger serviceMessenger;
    /**
     * Runs on the main looper. Each registered handler gets its own copy, since one Message can be
     * queued only once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            if (msg.obj instanceof IServiceSendMsg) {
                for (Handler handler : handlers) {
                    handler.sendMessage(Message.obtain(msg));
                }
            }
        }
    };
    private Messenger uiMessenger = new Messenger(handler);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The first message gives the service this side's Messenger, so replies have somewhere
            // to go.
            serviceMessenger = new Messenger(service);
            SetUiMessenger obj = new SetUiMessenger(uiMessenger);
            sendDataToService(obj);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the static instance. The next getServiceEngine builds a new engine with
            // no handlers and no service Messenger until startService runs again.
            serviceEngine = null;

        }
    };

    public void sendDataToService(IServiceReadMsg msg) {

        // Index 1 of a stack trace made here is the frame that called this method; that caller's
        // class, method and line are logged.
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        LogcatUtil.d(stackTraceElements[1].getClassName() + "," + stackTraceElements[1].getMethodName()
                + "：\n" + stackTraceElements[1].getLineNumber() + "," + msg.getClass().getName());
        if (msg instanceof BaseSignal) {
            BaseSignal signal = (BaseSignal) msg;
            LogcatUtil.d(StringUtil.bytesToHexString(signal.getSignal()));
        }
        try {
            if (serviceMessenger != null) {
                // what is 0, since MyService routes by the type of obj alone.
                serviceMessenger.send(Message.obtain(null, 0, msg));
            } else {
                LogcatUtil.d("连接断开，请重新连接设备！");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
