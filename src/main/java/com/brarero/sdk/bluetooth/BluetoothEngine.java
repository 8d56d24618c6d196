/*
 * Runs one Bluetooth Classic serial link as a lazily created singleton that registers itself with
 * BTManager for read and state events. Incoming chunks go into the shared ByteManager buffer, and
 * each parsed reply is posted to the Handler given to init, then passed to ModelManager; with
 * notHandle set, raw chunks skip parsing as StringReply objects. Writes happen only while
 * isConnect is true and no upgrade runs; when not connected the service gets a disconnect message
 * instead. updateFirmWare hands the connection's streams to YModem, and isUpdrade makes every
 * sendData overload skip its write until the transfer ends.
 */
package com.brarero.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.wandersnail.bluetooth.BTManager;
import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;
import cn.wandersnail.bluetooth.WriteCallback;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.model.ModelManager;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.servicesend.BTDisconnectSendMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;
import com.brarero.upgrade.ymodem.YModem;
import com.brarero.upgrade.ymodem.YModemUpgradeCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BluetoothEngine implements EventObserver {


    /**
     * The one live connection, replaced by each connectBluetooth call and null until the first;
     * every sendData overload checks it before writing.
     */
    private Connection connection;

    /**
     * Receives YModem progress relayed by updateFirmWare, and bluetoothDisconnect when the link
     * drops or is released while a callback is stored.
     */
    public interface UpgradeCallBack {
        void startConnect();

        void startSend();

        void sendProgress(int progress);

        void sendFinish();

        void onFail(String msg);

        void bluetoothDisconnect();
    }

    public interface ConnectBluetoothListener {
        // 连接成功
        void connectSuccess();

        // 连接失败
        void connectFail();

        // 断开连接
        void disConnect();

        // 可读数据
        void readMsg(BaseReply replyBean);

        void readMsg(byte[] msgBytes);
    }

    /**
     * Request code openBluetooth passes to startActivityForResult, so the calling Activity can
     * match the enable result.
     */
    public final static int OPEN_BLUETOOTH = 0x0A;

    public static int ITEM_HEADER = 1;
    public static int ITEM_CONTENT = 2;

    /**
     * Set true only by a successful connect and cleared on failure, drop, release or
     * disConnectBluetooth; sendData and updateFirmWare write nothing while it is false.
     */
    private boolean isConnect = false;
    /**
     * True while YModem owns the connection streams; each sendData overload then skips its write
     * and sends no message either.
     */
    private boolean isUpdrade = false;
    /**
     * When true, onRead forwards raw chunks as StringReply instead of parsing frames; the sendData
     * overloads set it, so a mode lasts until the next send that changes it.
     */
    private boolean notHandle = false;

    private ModelManager modelManager;

    /**
     * readMsg and sendMsg both post with what 0, so the receiver tells parsed replies from status
     * notices by the object's type; both are discarded until init supplies the Handler.
     */
    private Handler mServiceHandler;//向服务发信息的 Handler，由服务进行分发

    public ModelManager getModelManager() {
        return modelManager;
    }

    // 单例模式获取蓝牙引擎
    private static BluetoothEngine bluetoothEngine;

    private static void syncEngine() {
        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
    }


    /**
     * Fetching the adapter here also registers the engine with BTManager, which is what makes
     * onRead and onConnectionStateChanged fire at all.
     */
    private BluetoothEngine() {
        getBluetoothAdapter();
        modelManager = new ModelManager();
    }

    public static BluetoothEngine getBluetoothEngine() {
        if (bluetoothEngine == null) {
            syncEngine();
        }
        return bluetoothEngine;
    }

    /**
     * Must run before connecting for replies and status messages to reach the service.
     */
    public void init(Handler mServiceHandler) {
        this.mServiceHandler = mServiceHandler;
    }

    // ######################################### 连接相关接口 start

    private BluetoothAdapter bluetoothAdapter;

    /**
     * 获取 BluetoothAdapter 并注册蓝牙事件观察者
     *
     * @return
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // Registration sits inside the null check, so it happens with the adapter fetch rather
        // than on every call.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BTManager.getInstance().registerObserver(this);
        }
        return bluetoothAdapter;
    }

    /**
     * 蓝牙是否打开
     *
     * @return
     */
    public boolean isOpen() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is reported here as
        // closed.
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 获取配对设备
     *
     * @return
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * 去打开蓝牙
     *
     * @param activity
     */
    public void openBluetooth(Activity activity) {
        // The system enable dialog starts only when Bluetooth is off; its outcome returns to the
        // activity under OPEN_BLUETOOTH.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
        }
    }

    /**
     * 取消搜索
     */
    public void cancelDiscovery() {
        BTManager.getInstance().stopDiscovery();
    }

    /**
     * 开始搜索
     */
    public void startDiscovery() {
        BTManager.getInstance().startDiscovery();
    }

    /**
     * 连接设备
     *
     * @param deviceDTO
     */
    public void connectBluetooth(final BluetoothDeviceDTO deviceDTO) {
        // Each call builds a fresh connection for the DTO's device and overwrites the field, so
        // later writes and upgrades use the newest one.
        connection = BTManager.getInstance().createConnection(deviceDTO.bluetoothDevice, null);
        // The standard Serial Port Profile UUID, so the link is an RFCOMM serial stream.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        connection.connect(uuid, new ConnectCallback() {
            @Override
            public void onSuccess() {
                LogcatUtil.d("连接成功");
                sendMsg(new ConnectSuccessSendMsg());
                isConnect = true;
            }

            @Override
            public void onFail(String s, Throwable throwable) {
                // A failed attempt leaves the new connection in the field but isConnect false,
                // which keeps every write blocked.
                LogcatUtil.d("连接失败");
                sendMsg(new ConnectFailSendMsg());
                isConnect = false;
            }
        });
    }

    @Override
    public void onRead(BluetoothDevice device, final byte[] value) {
        // In raw mode each chunk reaches the service as one StringReply and never touches
        // ByteManager or ModelManager.
        if (notHandle) {
            readMsg(new StringReply(value));
        } else {
            // 数据先放入缓存，再循环解析出完整的报文
            byte[] temp = new byte[value.length];
            System.arraycopy(value, 0, temp, 0, value.length);
            // Chunks may split or join frames, so bytes are queued and the loop pulls complete
            // frames until paseData returns null. Example: one chunk with two whole frames gives
            // two replies; a chunk ending mid-frame leaves its tail queued for the next read. A
            // null also follows a bad length, ending this pass with later bytes left for the next
            // chunk.
            ByteManager.getByteManager().putData(temp);
            while (true) {
                BaseReply reply = ByteManager.getByteManager().paseData();
                if (reply == null) {
                    break;
                }
                // FailReply results are printed here and still go to the service and ModelManager
                // like any other reply.
                if (reply instanceof FailReply) {
                    FailReply fail = (FailReply) reply;
                    System.out.println(">>>>>>" + fail.msg);
                }
                readMsg(reply);//打印信息
                modelManager.readData(reply);//处理信息
            }
        }
    }

    private void readMsg(final BaseReply msg) {
        if (mServiceHandler != null) {
            Message msgObject = Message.obtain(null, 0, msg);
            mServiceHandler.sendMessage(msgObject);
        }
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        // Only states 0 and 5 are handled. On 0 the service gets DisConnect, BTDisconnect, then a
        // second DisConnect from disConnectBluetooth, which also drops every BTManager connection
        // and closes ModelManager; on 5 ModelManager stays open.
        switch (state) {
            case 0: // 断开
                LogcatUtil.e(">>>>>>蓝牙断开");
                sendMsg(new DisConnectSendMsg());
                sendMsg(new BTDisconnectSendMsg());
                disConnectBluetooth();
                if (callBack != null) {
                    callBack.bluetoothDisconnect();
                }
                isConnect = false;
                break;
            case 5: // 连接被释放
                LogcatUtil.e(">>>>>>蓝牙连接被释放");
                sendMsg(new DisConnectSendMsg());
                sendMsg(new BTDisconnectSendMsg());
                if (callBack != null) {
                    callBack.bluetoothDisconnect();
                }
                isConnect = false;
                break;
        }
    }

    private void sendMsg(IServiceSendMsg msg) {
        if (mServiceHandler != null) {
            Message msgObject = Message.obtain(null, 0, msg);
            mServiceHandler.sendMessage(msgObject);
        }
    }

    /**
     * 发送数据接口
     *
     * @param baseSignal
     */
    public void sendData(BaseSignal baseSignal) {
        // Switches back to frame parsing for the replies to this signal, even when the write below
        // is skipped.
        notHandle = false;
        if (!isUpdrade) {
            LogUtils.d("BTSd>>>>>>" + StringUtil.bytesToHexString(baseSignal.getSignal()));
            // Writes use the fixed tag "1" and an empty callback, so write failures are not
            // reported; not being connected is reported to the service as DisConnect.
            if (connection != null && isConnect) {
                connection.write("1", baseSignal.getSignal(), new WriteCallback() {
                    @Override
                    public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                    }
                });
            } else {
                sendMsg(new DisConnectSendMsg());
            }
        }
    }

    /**
     * Same as the BaseSignal overload, without the hex log.
     */
    public void sendData(IBaseSignal baseSignal) {
        notHandle = false;
        if (!isUpdrade) {
            if (connection != null && isConnect) {
                connection.write("1", baseSignal.getSignal(), new WriteCallback() {
                    @Override
                    public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                    }
                });
            } else {
                sendMsg(new DisConnectSendMsg());
            }
        }
    }

    public void sendData(BaseSignal iBaseSignal, boolean notHandle) {
        // The mode is stored before the upgrade and connection checks, so it changes even when
        // nothing is written.
        this.notHandle = notHandle;
        if (!isUpdrade) {
            LogUtils.d("BTSd>>>>>>" + StringUtil.bytesToHexString(iBaseSignal.getSignal()));
            if (connection != null && isConnect) {
                connection.write("1", iBaseSignal.getSignal(), new WriteCallback() {
                    @Override
                    public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                    }
                });
            } else {
                sendMsg(new DisConnectSendMsg());
            }
        }
    }

    /**
     * Unlike the other overloads, this one changes notHandle only when it actually writes; the
     * text is encoded with the platform default charset.
     */
    public void sendData(String iBaseSignal, boolean notHandle) {
        if (!isUpdrade) {
            LogUtils.d("BTSd>>>>>>" + iBaseSignal);
            if (connection != null && isConnect) {
                this.notHandle = notHandle;
                connection.write("tag", iBaseSignal.getBytes(), new WriteCallback() {
                    @Override
                    public void onWrite(BluetoothDevice device, String tag, byte[] value, boolean success) {

                    }
                });
            } else {
                sendMsg(new DisConnectSendMsg());
            }
        }
    }

    public void sendDataTest() {
    }

    /**
     * Kept after the transfer ends, so onConnectionStateChanged still reports drops to the last
     * upgrade caller.
     */
    private UpgradeCallBack callBack;

    /**
     * 升级固件
     *
     * @param filePath
     * @param callBack
     */
    public void updateFirmWare(String filePath, final UpgradeCallBack callBack) {
        // Stored before the connection check, so even a refused upgrade replaces the callback used
        // for disconnect reports.
        this.callBack = callBack;
        if (connection != null && isConnect) {
            // The connection's update mode and isUpdrade are both raised before YModem starts, so
            // sendData skips its writes while YModem uses the streams.
            connection.setUpdateFirmware(true);
            isUpdrade = true;
            // 升级
            File file = new File(filePath);
            // The adapter forwards each YModem event to the caller; the finish and fail paths
            // restore normal mode before notifying, so the caller can send commands from inside
            // its callback.
            YModem modem = new YModem(connection.getBTInputStream(), connection.getBTOutputStream(), new YModemUpgradeCallBack() {
                @Override
                public void startConnect() {
                    callBack.startConnect();
                }

                @Override
                public void startSend() {
                    callBack.startSend();
                }

                @Override
                public void sendProgress(int progress) {
                    callBack.sendProgress(progress);
                }

                @Override
                public void sendFinish() {
                    connection.setUpdateFirmware(false);
                    isUpdrade = false;
                    callBack.sendFinish();
                }

                @Override
                public void onFail(String msg) {
                    LogcatUtil.e(">>>>>>" + msg);
                    connection.setUpdateFirmware(false);
                    isUpdrade = false;
                    callBack.onFail(msg);
                }
            });
            try {
                modem.send(file);
            } catch (IOException e) {
                e.printStackTrace();
                // onFail may already have ended the upgrade before the exception.
                if (isUpdrade) {
                    connection.setUpdateFirmware(false);
                    isUpdrade = false;
                    callBack.onFail(String.valueOf(e.getMessage()));
                }
            }
        } else {
            // Not connected: the service gets DisConnect and the caller gets onFail at once, with
            // neither upgrade flag touched.
            sendMsg(new DisConnectSendMsg());
            callBack.onFail("Bluetooth is not connected");
        }
    }

    public boolean getConnectStatus() {
        return this.isConnect;
    }

    public void clearAllOnu() {
        if (modelManager != null) {
            modelManager.clearAllOnu();
        }
    }

    /**
     * 断开连接
     */
    public void disConnectBluetooth() {
        // Closes every BTManager connection, not only this engine's, and clears isConnect; the
        // connection field keeps its old object, but the flag alone blocks writes.
        LogcatUtil.d("断开蓝牙");
        sendMsg(new DisConnectSendMsg());
        isConnect = false;
        BTManager.getInstance().disconnectAllConnections();
        if (modelManager != null) {
            modelManager.close();
        }
    }

    /**
     * Closes ModelManager without touching the link or isConnect.
     */
    public void modelManagerClose() {
        if (modelManager != null) {
            modelManager.close();
        }
    }

    /**
     * 模式切换
     *
     * @param funType 要切换的到的模式
     */
    public void switchModel(FunctionEnum funType) {
        modelManager.switchModel(funType);
    }

    // ######################################### 连接相关接口 end

}
