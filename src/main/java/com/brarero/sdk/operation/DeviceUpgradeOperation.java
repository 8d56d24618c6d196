/*
 * Drives a device firmware upgrade over Bluetooth as a process-wide singleton. openUpgradeMode
 * asks the device to enter its download mode, and startUpgrade checks a .bin path and hands it to
 * BluetoothEngine.updateFirmWare on a worker thread. Replies reach handler, which is registered
 * with ServiceEngine when the instance is built and removed by close. commandType holds the
 * current step and isUpgrade marks a running transfer; both steer how handler and the
 * timeoutHandler retry loop treat each reply. openUpgradeMode must run before replies arrive,
 * because several branches call enterUpgradeCallBack without a null check.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.ByteManager;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.reply.UpgradeFirmwareReply;
import com.brarero.sdk.service.command.signal.UpgradeFirmwareSignal;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.io.File;

public class DeviceUpgradeOperation {

    /**
     * Created lazily by getInstance and cleared by close, so the next getInstance builds and
     * registers a fresh handler.
     */
    private static DeviceUpgradeOperation deviceUpgradeOperation = null;
    private EnterUpgradeCallBack enterUpgradeCallBack ;
    private ExitUpgradeCallBack exitUpgradeCallBack;
    private StartUpgradeCallBack startUpgradeCallBack;
    /**
     * 0 idle, 1 waiting to enter download mode, 2 and 3 steps whose outcome goes to
     * exitUpgradeCallBack; it picks both the reply branch in handler and the action of
     * timeoutHandler.
     */
    private int commandType = 0;
    /**
     * Counts timeoutHandler firings since openUpgradeMode; the entry request is resent while it is
     * below 3.
     */
    private int timeoutCount = 0;
    /**
     * True from the transfer's startConnect until sendFinish or onFail; while set, step-1 text
     * replies are ignored and a disconnect goes to startUpgradeCallBack.
     */
    private boolean isUpgrade = false;

    public static DeviceUpgradeOperation getInstance (){
        if(deviceUpgradeOperation == null){
            deviceUpgradeOperation = new DeviceUpgradeOperation();
        }

        return deviceUpgradeOperation;
    }

    private DeviceUpgradeOperation(){
        // The handler field initializer runs before this constructor body, so handler already
        // exists although it is declared further down; its no-argument Handler binds to the looper
        // of the thread that first calls getInstance.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void openUpgradeMode(final EnterUpgradeCallBack enterUpgradeCallBack){
        this.enterUpgradeCallBack = enterUpgradeCallBack;
        // Reset so each new entry attempt gets its full three retries.
        timeoutCount = 0;

        commandType = 1;
        // The entry request is followed 100 ms later by the text "a"; the no-argument Handler used
        // for that delay needs the calling thread to have a Looper.
        BluetoothEngine.getBluetoothEngine().sendData(new UpgradeFirmwareSignal(),true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().sendData("a", true);
            }
        },100);

        // Arms the first 1 s wait; without a matching reply timeoutHandler resends the request and
        // finally reports failure.
        handler.postDelayed(timeoutHandler,1000);

    }

    /**
     * Failures found before the transfer are reported on the caller's thread: -2 for an empty or
     * missing path, -3 when the path lacks ".bin". That is a substring test, so "fw.bin.bak" also
     * passes.
     */
    public void startUpgrade(final String filePath, final StartUpgradeCallBack startUpgradeCallBack) {
        this.startUpgradeCallBack = startUpgradeCallBack;
        if(filePath == null || "".equals(filePath)){
            startUpgradeCallBack.onFail(-2,"file does not exist");
            return;
        }
        File file = new File(filePath);
        if(!file.exists()){
            startUpgradeCallBack.onFail(-2,"file does not exist");
            return;
        }

        if(!filePath.contains(".bin")){
            startUpgradeCallBack.onFail(-3,"the file must be a .bin file");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each callback below first updates the shared flags, then posts the user callback
                // to the main looper, so StartUpgradeCallBack methods always run on the main
                // thread.
                BluetoothEngine.getBluetoothEngine().updateFirmWare(filePath, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        // Marks the transfer as running so handler stops treating device text as
                        // step-1 replies.
                        isUpgrade = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.startConnect();
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.startSend();
                            }
                        });
                    }

                    @Override
                    public void sendProgress(final int progress) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.progress(progress);
                            }
                        });
                    }

                    @Override
                    public void sendFinish() {
                        // Back to idle, so a later disconnect is reported through
                        // startUpgradeCallBack.onFail(-1) rather than the entry callback.
                        commandType = 0;
                        isUpgrade = false;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(final String errorMsg) {
                        isUpgrade = false;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Known error texts map to -99 through -95, tested in this order,
                                // and anything else to -100; a null message produces no callback
                                // at all.
                                if(errorMsg != null){
                                    if(errorMsg.contains("Timeout waiting for bootload")){
                                        startUpgradeCallBack.onFail(-99,errorMsg);
                                    }
                                    else if(errorMsg.contains("Timeout waiting for receiver")){
                                        startUpgradeCallBack.onFail(-98,errorMsg);
                                    }
                                    else if(errorMsg.contains("Transmission terminated")){
                                        startUpgradeCallBack.onFail(-97,errorMsg);
                                    }
                                    else if(errorMsg.contains("Too many errors caught, abandoning transfer")){
                                        startUpgradeCallBack.onFail(-96,errorMsg);
                                    }
                                    else if(errorMsg.contains("Waiting for response timed out")){
                                        startUpgradeCallBack.onFail(-95,errorMsg);
                                    }
                                    else{
                                        startUpgradeCallBack.onFail(-100,errorMsg);
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }
                });
            }
        }).start();


    }

    /**
     * onFaile codes used here: 1 when the entry retries run out, 2 when the device's
     * UpgradeFirmwareReply result is nonzero.
     */
    public interface EnterUpgradeCallBack{
        void  onSuccess();
        void onFaile(int code,String errorMsg);
        void bluetoothDisconnect();
    }

    public interface ExitUpgradeCallBack{
        void  onSuccess();
        void  onFaile();
        void bluetoothDisconnect();
    }

    /**
     * onFail codes used here: -1 Bluetooth disconnect, -2 missing file, -3 path without ".bin",
     * -95 to -99 recognised transfer errors, -100 any other error.
     */
    public interface StartUpgradeCallBack{
        void  startConnect();
        void  startSend();
        void progress(int progress);
        void finish();
        void onFail(int code,String errorMsg);
    }

    /**
     * Cancels every pending timeout and message, unregisters from ServiceEngine and drops the
     * singleton; a later getInstance starts again with a new handler and no callbacks.
     */
    public void close(){
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if(deviceUpgradeOperation != null){
            deviceUpgradeOperation = null;
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //蓝牙模式
            if(msg.obj instanceof StringReply){
                StringReply reply = (StringReply) msg.obj;
                // Data starting with the character '0' followed by the byte value 1 is treated as
                // framed binary rather than console text. It is appended to ByteManager's buffer
                // and parsed until paseData returns null, so one chunk can yield several replies.
                if(reply.getData().length > 1 && reply.getData()[0] == '0'  && reply.getData()[1] == 1 ){
                    ByteManager.getByteManager().putData(reply.getData());
                    BaseReply baseReply;
                    while (true){
                        baseReply = ByteManager.getByteManager().paseData();
                        if(baseReply == null){
                            break;
                        }

                        if(baseReply instanceof UpgradeFirmwareReply){

                            // A framed upgrade reply ends the entry wait, so the pending retry is
                            // cancelled before the result is reported.
                            handler.removeCallbacks(timeoutHandler);
                            if(((UpgradeFirmwareReply) baseReply).getResult() == 0 ){
                                enterUpgradeCallBack.onSuccess();
                            }
                            else{
                                enterUpgradeCallBack.onFaile(2,"未插USB，无法进行固件升级");
                            }
                        }
                    }
                    // Framed data never reaches the text checks below.
                    return;
                }
                String res = new String(reply.getData());

                LogcatUtil.e(">>>>>>"+res);

                if(commandType == 1){
                    // Any text reply cancels the pending timeout and only a "C" reply arms it
                    // again, so other text leaves no timeout running.
                    handler.removeCallbacks(timeoutHandler);
                    // While a transfer runs, the device text belongs to updateFirmWare and is
                    // ignored here.
                    if(isUpgrade){
                        return;
                    }
                    if(reply.getData() == null){
                        return;
                    }

                    // The download prompt is tested before "C" because contains("C") matches any
                    // text with a capital C; on "C" the device is sent "a" again and the 1 s wait
                    // restarts.
                    if(res.contains("Download Image To the Flash Enter")){

                        if(enterUpgradeCallBack != null){
                            enterUpgradeCallBack.onSuccess();
                        }
                    }
                    else if(res.contains("C")){
                        BluetoothEngine.getBluetoothEngine().sendData("a",true);
                        handler.postDelayed(timeoutHandler,1000);
                    }


                }
                else if(commandType == 2){
                    handler.removeCallbacks(timeoutHandler);
                    // In step 2 the download prompt moves to step 3 and answers "3", "Execute
                    // user" reports exit success, and "C" also moves to step 3 after answering
                    // "a".
                    if(res.contains("Download Image To the Flash Enter")){
                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("3",true);
                        handler.postDelayed(timeoutHandler,1000);
                    }
                    else if(res.contains("Execute user") ){

                        if(exitUpgradeCallBack != null){
                            exitUpgradeCallBack.onSuccess();
                        }
                    }
                    else if(res.contains("C")){
                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("a",true);
                        handler.postDelayed(timeoutHandler,1000);

                    }
                }
                else if(commandType == 3) {
                    handler.removeCallbacks(timeoutHandler);
                    // Step 3 repeats "3" on each download prompt and re-arms the 1 s wait until
                    // "Execute user" arrives or a timeout reports failure.
                    if(res.contains("Download Image To the Flash Enter")){
                        BluetoothEngine.getBluetoothEngine().sendData("3",true);
                        handler.postDelayed(timeoutHandler,1000);
                    }
                    else if(res.contains("Execute user") ){

                        if(exitUpgradeCallBack != null){
                            exitUpgradeCallBack.onSuccess();
                        }
                    }
                    else if(res.contains("C")){

                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("a",true);
                        handler.postDelayed(timeoutHandler,1000);
                    }
                }
            }
            //服务器模式
            else if(msg.obj instanceof UpgradeFirmwareReply){
                // Here the reply arrives already parsed and is handled the same way as the framed
                // path above.
                handler.removeCallbacks(timeoutHandler);
                if(((UpgradeFirmwareReply)msg.obj).getResult() == 0 ){
                    enterUpgradeCallBack.onSuccess();
                }
                else{
                    enterUpgradeCallBack.onFaile(2,"未插USB，无法进行固件升级");
                }
            }
            else if(msg.obj instanceof DisConnectSendMsg){

                // A disconnect goes to the callback of the current step. Steps 0 and 3, and a
                // running transfer, report onFail(-1) through startUpgradeCallBack.
                if(commandType == 1 && !isUpgrade){
                    if(enterUpgradeCallBack != null){
                        enterUpgradeCallBack.bluetoothDisconnect();
                    }
                }
                else if(commandType == 2){
                    if(exitUpgradeCallBack != null){
                        exitUpgradeCallBack.bluetoothDisconnect();
                    }
                }
                else{
                    if(startUpgradeCallBack != null){
                        startUpgradeCallBack.onFail(-1,"bluetooth is disconnected");
                    }
                }
            }
        }
    };

    /**
     * Fires 1 s after each request that got no matching reply, on handler's looper.
     */
    Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            // In step 2 a timeout counts as a successful exit, in step 3 as a failure; neither
            // step posts the timeout again.
            if(commandType == 2){
                if(exitUpgradeCallBack != null){
                    exitUpgradeCallBack.onSuccess();
                }

            }
            if(commandType == 3){
                if(exitUpgradeCallBack != null){
                    exitUpgradeCallBack.onFaile();
                }
            }

            // timeoutCount rises on every firing whatever the step. In step 1, opened at 0 s, the
            // request is resent at 1, 2 and 3 s and onFaile(1) is reported at 4 s, once the count
            // has reached 3.
            if(timeoutCount < 3){

                if(commandType == 1){
                    // The retry sends only the request, through the single-argument sendData,
                    // without the "a" that openUpgradeMode sends after it.
                    BluetoothEngine.getBluetoothEngine().sendData(new UpgradeFirmwareSignal());
                    handler.postDelayed(timeoutHandler,1000);
                }
                timeoutCount ++;
                return;
            }

            if(commandType == 1){
                if(enterUpgradeCallBack != null){
                    enterUpgradeCallBack.onFaile(1,"设备响应超时");
                }

            }


        }
    };

}
